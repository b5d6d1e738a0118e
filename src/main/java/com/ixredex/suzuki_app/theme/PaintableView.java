/*
 * A plain View whose background is multiplied by the helper's main colour (getColor), not by the
 * background colour that the layout classes use. It does not override the background setters, so a
 * new background is only tinted at the next setColor, for example when Painter walks the layout.
 * isPaintable always reports true.
 */
package com.ixredex.suzuki_app.theme;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class PaintableView extends View implements Paintable {
    private PaintableHelper paintableHelper = new PaintableHelper();

    public PaintableView(Context context) {
        super(context);
        paintableHelper.init(context, null, this);
    }

    public PaintableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paintableHelper.init(context, attrs, this);
    }

    public PaintableView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paintableHelper.init(context, attrs, this);
    }

    @Override
    public void setColor() {
        // The helper is null during the View super constructor, and without a background there is
        // nothing to tint.
        if (paintableHelper != null && getBackground() != null) {
            Drawable background = getBackground();
            background.setColorFilter(paintableHelper.getColor(getContext()), PorterDuff.Mode.MULTIPLY);
        }
    }
    @Override
    public void setPaintableType(int type) {
        paintableHelper.setPaintableType(type);
    }

    @Override
    public void setPaintableBackgroundType(int type) {
        paintableHelper.setPaintableBackgroundType(type);
    }

    @Override
    public boolean isPaintable() {
        return true;
    }

    @Override
    public void setPaintable(boolean paintable) {
    }
}
