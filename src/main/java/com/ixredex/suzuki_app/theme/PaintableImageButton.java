/*
 * Image button whose image is tinted with the theme color of its type. Replacing the image by
 * resource or toggling the paintable flag applies the tint again, and clearing the flag removes
 * the filter.
 */
package com.ixredex.suzuki_app.theme;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

public class PaintableImageButton extends AppCompatImageButton implements Paintable
{
	private PaintableHelper paintableHelper = new PaintableHelper();
	private boolean paintable = true;

	public PaintableImageButton(Context context)
	{
		super(context);
		paintableHelper.init(context, null, this);
	}

	public PaintableImageButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		paintableHelper.init(context, attrs, this);
	}

	public PaintableImageButton(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		paintableHelper.init(context, attrs, this);
	}

	@Override
	public void setColor()
	{
		if (isPaintable() && paintableHelper != null)
		{
			// MULTIPLY scales each image channel by the color, so white pixels take the color and
			// transparent pixels stay transparent.
			setColorFilter(paintableHelper.getColor(getContext()), PorterDuff.Mode.MULTIPLY);
		}
		else
		{
			setColorFilter(null);
		}
	}

	@Override
	public void setImageResource(int resId)
	{
		super.setImageResource(resId);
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
		this.paintable = paintable;
		setColor();
	}

	@Override
	public void setPaintableType(int type)
	{
		// The new type takes effect only at the next setColor call, for example through
		// setPaintable or setImageResource.
		paintableHelper.setPaintableType(type);
	}

	@Override
	public void setPaintableBackgroundType(int type)
	{
		paintableHelper.setPaintableBackgroundType(type);
	}
}
