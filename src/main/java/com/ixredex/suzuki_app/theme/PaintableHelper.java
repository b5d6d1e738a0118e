/*
 * Per-view color state shared by the paintable widgets: each widget owns one helper that holds its
 * foreground and background color types. init reads those types from XML and then asks the widget
 * to paint itself. The getters turn a type into a color through the theme of a context that
 * implements ColorSchemeProvider.
 */
package com.ixredex.suzuki_app.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;

import com.ixredex.suzuki_app.R;
import com.ixredex.suzuki_app.model.Theme;
import com.ixredex.suzuki_app.utility.ColorUtility;

class PaintableHelper
{
	private int paintableType = Paintable.PrimaryColor;
	private int paintableTypeBackground = Paintable.PrimaryColor;

	public int getPaintableType()
	{
		return paintableType;
	}

	public void setPaintableType(int paintableType)
	{
		this.paintableType = paintableType;
	}

	public void setPaintableBackgroundType(int paintableTypeBackground)
	{
		this.paintableTypeBackground = paintableTypeBackground;
	}

	public void init(Context context, AttributeSet attrs, Paintable paintable)
	{
		// Types are read before setColor runs, so the first paint already uses the XML values.
		// Views created in code keep PrimaryColor until a type is changed.
		if (attrs != null)
		{
			readAttrs(context, attrs);
		}

		paintable.setColor();
	}

	private void readAttrs(Context context, AttributeSet attrs)
	{
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PaintableTextView);

		int N = a.getIndexCount();
		// Only attributes actually set in XML appear among these indices, so an attribute left
		// unset keeps the current field value.
		for (int i = 0; i < N; ++i)
		{
			int attr = a.getIndex(i);
			switch (attr)
			{
				case R.styleable.PaintableTextView_paintableType:
					paintableType = a.getInt(attr, Paintable.PrimaryColor);
					break;
				case R.styleable.PaintableTextView_paintableBackgroundType:
					paintableTypeBackground = a.getInt(attr, Paintable.PrimaryColor);
					break;
			}
		}

		a.recycle();
	}

	public int getBackgroundColor(Context context)
	{
		return getColor(context, paintableTypeBackground);
	}

	public int getColor(Context context)
	{
		return getColor(context, paintableType);
	}

	public int getColor(Context context, float alpha)
	{
		// The alpha is passed to ColorUtility.applyTransparency together with the foreground
		// type's color.
		return ColorUtility.applyTransparency(getColor(context, paintableType), alpha);
	}

	/**
	 * Returns opaque white when the context provides no theme or the theme is null. Under MULTIPLY
	 * that leaves a background unchanged.
	 */
	public int getColor(Context context, int paintableType)
	{
		if (context instanceof ColorSchemeProvider)
		{
			Theme theme = ((ColorSchemeProvider) context).getSelectedColorScheme();
			if (theme != null)
			{
				return theme.getColor(paintableType);
			}
		}

		return Color.WHITE;
	}

	/**
	 * Returns the same value as getBackgroundColor.
	 */
	public int getTextViewBackgroundColor(Context context)
	{
		return getColor(context, paintableTypeBackground);
	}
}
