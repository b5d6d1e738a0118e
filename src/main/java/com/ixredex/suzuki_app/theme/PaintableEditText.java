/*
 * Edit text whose text color is forced to the theme color of its type while it is paintable. Both
 * setTextColor overloads apply the theme color after the requested one, so neither callers nor
 * styles can keep another color while the flag is set.
 */
package com.ixredex.suzuki_app.theme;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class PaintableEditText extends AppCompatEditText implements Paintable
{
	private PaintableHelper paintableHelper = new PaintableHelper();
	private boolean paintable = true;

	public PaintableEditText(Context context)
	{
		super(context);
		paintableHelper.init(context, null, this);
	}

	public PaintableEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		paintableHelper.init(context, attrs, this);
	}

	public PaintableEditText(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		paintableHelper.init(context, attrs, this);
	}

	@Override
	public void setColor()
	{
		// the helper is still null while the super constructor sets the text color
		if (isPaintable() && paintableHelper != null)
		{
			// Calls the super setter directly, because going through the overridden setTextColor
			// would call setColor again and recurse without end.
			super.setTextColor(paintableHelper.getColor(getContext()));
		}
	}

	@Override
	public void setTextColor(int color)
	{
		super.setTextColor(color);
		setColor();
	}

	@Override
	public void setTextColor(ColorStateList color)
	{
		super.setTextColor(color);
		setColor();
	}

	@Override
	public boolean isPaintable()
	{
		return paintable;
	}

	@Override
	public void setPaintable(boolean paintable)
	{
		// Clearing the flag does not restore a color; after that, the next setTextColor call keeps
		// the color it is given.
		this.paintable = paintable;
	}

	@Override
	public void setPaintableType(int type)
	{
		paintableHelper.setPaintableType(type);
	}

	@Override
	public void setPaintableBackgroundType(int type)
	{
		paintableHelper.setPaintableBackgroundType(type);
	}
}
