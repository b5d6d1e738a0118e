/*
 * Button whose background is tinted with the theme color chosen by its background type. The helper
 * reads the XML types and then calls setColor once, from the constructor.
 */
package com.ixredex.suzuki_app.theme;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class PaintableButton extends AppCompatButton implements Paintable
{
	private PaintableHelper paintableHelper = new PaintableHelper();
	private boolean paintable = true;

	public PaintableButton(Context context)
	{
		super(context);
		paintableHelper.init(context, null, this);
	}

	public PaintableButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		paintableHelper.init(context, attrs, this);
	}

	public PaintableButton(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		paintableHelper.init(context, attrs, this);
	}

	@Override
	public void setColor()
	{
		// A button without a background gets no filter at all.
		if (getBackground() != null)
		{
			getBackground().setColorFilter(paintableHelper.getBackgroundColor(getContext()), PorterDuff.Mode.MULTIPLY);
		}
	}

	@Override
	public boolean isPaintable()
	{
		return paintable;
	}

	@Override
	public void setPaintable(boolean paintable)
	{
		this.paintable = paintable;
	}

	@Override
	public void setPaintableType(int type)
	{
		// Changing a type only stores it, so call setColor afterwards to repaint with the new
		// type.
		paintableHelper.setPaintableType(type);
	}

	@Override
	public void setPaintableBackgroundType(int type)
	{
		paintableHelper.setPaintableBackgroundType(type);
	}
}
