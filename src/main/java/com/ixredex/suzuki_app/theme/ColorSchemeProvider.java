/*
 * Lets a context supply the theme that paintable views take their colors from.
 */
package com.ixredex.suzuki_app.theme;

import com.ixredex.suzuki_app.model.Theme;

public interface ColorSchemeProvider
{
	Theme getSelectedColorScheme();
}
