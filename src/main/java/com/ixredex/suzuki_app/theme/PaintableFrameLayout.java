/*
 * Frame layout whose background drawable is tinted with the theme color of its background type.
 * All four background setters are overridden to apply the tint again after the drawable changes.
 * The layout is always paintable, so setPaintable has no effect.
 */
package com.ixredex.suzuki_app.theme;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class PaintableFrameLayout extends FrameLayout implements Paintable
{
	private PaintableHelper paintableHelper = new PaintableHelper();

	public PaintableFrameLayout(Context context)
	{
		super(context);
		paintableHelper.init(context, null, this);
	}

	public PaintableFrameLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		paintableHelper.init(context, attrs, this);
	}

	public PaintableFrameLayout(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		paintableHelper.init(context, attrs, this);
	}

	@Override
	public void setColor()
	{
		// If the super constructor sets a background through these setters, the helper field is
		// still null at that point; the constructor's init call paints it afterwards.
		if (paintableHelper != null && getBackground() != null)
		{
			// MULTIPLY multiplies channels, so a white background takes the theme color exactly
			// and black stays black. For example, a channel of 0x80 under a theme channel of 0xFF
			// stays 0x80.
			getBackground().setColorFilter(paintableHelper.getBackgroundColor(getContext()), PorterDuff.Mode.MULTIPLY);
		}
	}

	@Override
	public void setBackground(Drawable background)
	{
		super.setBackground(background);
		setColor();
	}

	@Override
	public void setBackgroundColor(int color)
	{
		super.setBackgroundColor(color);
		setColor();
	}

	@Override
	public void setBackgroundDrawable(Drawable background)
	{
		super.setBackgroundDrawable(background);
		setColor();
	}

	@Override
	public void setBackgroundResource(int resid)
	{
		super.setBackgroundResource(resid);
		setColor();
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

	@Override
	public boolean isPaintable()
	{
		return true;
	}

	@Override
	public void setPaintable(boolean paintable)
	{
	}
}
