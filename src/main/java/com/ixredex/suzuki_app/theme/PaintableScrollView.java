/*
 * A ScrollView that tints its background with the helper's background colour, following the same
 * pattern as PaintableRelativeLayout. The helper is initialised after the super constructor, and
 * every background setter calls setColor after the framework has applied the drawable. A new
 * background is therefore tinted immediately, and Painter can repaint it later. setPaintable is a
 * no-op, so isPaintable always returns true.
 */
package com.ixredex.suzuki_app.theme;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class PaintableScrollView extends ScrollView implements Paintable {
    /**
     * Still null while the ScrollView constructor runs, so any setColor call made from there falls
     * through the null check below.
     */
    private PaintableHelper paintableHelper = new PaintableHelper();

    public PaintableScrollView(Context context) {
        super(context);
        paintableHelper.init(context, null, this);
    }

    public PaintableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paintableHelper.init(context, attrs, this);
    }

    public PaintableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paintableHelper.init(context, attrs, this);
    }

    @Override
    public void setColor() {
        // Nothing is tinted until a background exists. With MULTIPLY, a white drawable ends up the
        // exact helper colour and darker areas stay darker.
        if (paintableHelper != null && getBackground() != null) {
            Drawable mDrawable = getBackground();
            mDrawable.setColorFilter(paintableHelper.getBackgroundColor(getContext()), PorterDuff.Mode.MULTIPLY);
        }
    }

    @Override
    public void setBackground(Drawable background) {
        super.setBackground(background);
        setColor();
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
