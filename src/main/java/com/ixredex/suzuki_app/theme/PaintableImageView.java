/*
 * Image view that tints both its image and its background from the theme: the image by its type
 * and the background by its background type. setImageResource and setPaintable repaint at once,
 * and turning paintable off clears both filters.
 */
package com.ixredex.suzuki_app.theme;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class PaintableImageView extends AppCompatImageView implements Paintable
{
	private PaintableHelper paintableHelper = new PaintableHelper();
	private boolean paintable = true;

	public PaintableImageView(Context context)
	{
		super(context);
		paintableHelper.init(context, null, this);
	}

	public PaintableImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		paintableHelper.init(context, attrs, this);
	}

	public PaintableImageView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		paintableHelper.init(context, attrs, this);
	}

	@Override
	public void setColor()
	{
		// If setColor runs during the super constructor, the helper is still null and the
		// paintable field is still false, so both filters are cleared; init repaints afterwards.
		if (isPaintable() && paintableHelper != null)
		{
			// SRC_IN keeps only the image's alpha shape and fills it with the color. With the white
			// fallback, the icon turns solid white.
			setColorFilter(paintableHelper.getColor(getContext()), PorterDuff.Mode.SRC_IN);
			if (getBackground() != null)
			{
				getBackground().setColorFilter(paintableHelper.getBackgroundColor(getContext()), PorterDuff.Mode.MULTIPLY);
			}
		}
		else
		{
			setColorFilter(null);
			if (getBackground() != null)
			{
				getBackground().setColorFilter(null);
			}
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
		// Type changes are only stored; call setColor or setPaintable to apply them.
		paintableHelper.setPaintableType(type);
	}

	@Override
	public void setPaintableBackgroundType(int type)
	{
		paintableHelper.setPaintableBackgroundType(type);
	}
}
