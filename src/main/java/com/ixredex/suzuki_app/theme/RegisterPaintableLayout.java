/*
 * A PaintableRelativeLayout variant that always multiplies its background by Color.LTGRAY instead
 * of a helper colour. It keeps its own PaintableHelper, separate from the private one in the
 * parent, and initialises it in every constructor, so the type setters only reach this copy.
 * Because setColor is overridden, the parent's setBackground override also ends up here through
 * dynamic dispatch.
 */
package com.ixredex.suzuki_app.theme;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

public class RegisterPaintableLayout extends PaintableRelativeLayout {
    /**
     * Null while the parent constructors run, so setColor calls made during construction reach
     * this class's setColor and skip tinting.
     */
    private PaintableHelper paintableHelper = new PaintableHelper();

    public RegisterPaintableLayout(Context context) {
        super(context);
        paintableHelper.init(context, null, this);
    }

    public RegisterPaintableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        paintableHelper.init(context, attrs, this);
    }

    public RegisterPaintableLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paintableHelper.init(context, attrs, this);
    }

    @Override
    public void setColor() {
        if (paintableHelper != null && getBackground() != null) {
            Drawable mDrawable = getBackground();
            // A fixed light grey darkens each channel by the same factor whatever the theme, and
            // no helper colour is read.
            mDrawable.setColorFilter(Color.LTGRAY, PorterDuff.Mode.MULTIPLY);
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
        setColor();
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        super.setBackgroundDrawable(background);
        setColor();
    }

    @Override
    public void setBackgroundResource(int resId) {
        super.setBackgroundResource(resId);
        setColor();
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
