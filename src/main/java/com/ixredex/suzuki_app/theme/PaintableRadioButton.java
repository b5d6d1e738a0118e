/*
 * Radio button that changes its text color to a half-transparent theme color while pressed. The
 * view registers itself as its own checked-change listener. It routes release, cancel and check
 * changes to setColor, which does nothing here.
 */
package com.ixredex.suzuki_app.theme;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.CompoundButton;

import androidx.appcompat.widget.AppCompatRadioButton;

public class PaintableRadioButton extends AppCompatRadioButton implements Paintable, CompoundButton.OnCheckedChangeListener
{
	private PaintableHelper paintableHelper = new PaintableHelper();
	private boolean paintable = true;

	public PaintableRadioButton(Context context)
	{
		super(context);
		paintableHelper.init(context, null, this);
		// The listener is registered after init, so a later setOnCheckedChangeListener call from
		// outside replaces it and onCheckedChanged stops being called.
		setOnCheckedChangeListener(this);
	}

	public PaintableRadioButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		paintableHelper.init(context, attrs, this);
		setOnCheckedChangeListener(this);
	}

	public PaintableRadioButton(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		paintableHelper.init(context, attrs, this);
		setOnCheckedChangeListener(this);
	}

	@Override
	public void setColor()
	{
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
	public boolean onTouchEvent(MotionEvent event)
	{
		// Disabled buttons skip the recoloring, and every event still goes to the super handler
		// below, which performs the normal press and check handling.
		if (isEnabled())
		{
			switch (event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
				{
					// Sets the text through super.setTextColor, using the type color that the
					// helper returns with alpha 0.5.
					super.setTextColor(paintableHelper.getColor(getContext(), 0.5f));
					break;
				}
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
				{
					setColor();
					break;
				}
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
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
}
