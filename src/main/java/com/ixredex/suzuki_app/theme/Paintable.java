/*
 * Contract for theme-colored views; PrimaryColor, zero, is the default color type.
 */
package com.ixredex.suzuki_app.theme;

public interface Paintable
{
	int PrimaryColor = 0;

	void setColor();

	boolean isPaintable();

	void setPaintable(boolean paintable);

	void setPaintableType(int type);

	void setPaintableBackgroundType(int type);
}
