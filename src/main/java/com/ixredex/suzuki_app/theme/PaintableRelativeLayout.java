/*
 * A RelativeLayout that keeps its background tinted with the background colour from a
 * PaintableHelper. Each constructor passes its attributes to the helper. Each of the four
 * background setters lets the framework install the new drawable first and then calls setColor, so
 * a replaced background is tinted again at once. Painter reaches the same setColor when it walks a
 * layout. setPaintable does nothing here, so isPaintable always reports true.
 */
package com.ixredex.suzuki_app.theme;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class PaintableRelativeLayout extends RelativeLayout implements Paintable {
    /**
     * Field initialisers run only after the RelativeLayout constructor returns, so a background
     * setter called from inside that constructor still sees this field as null.
     */
    private PaintableHelper paintableHelper = new PaintableHelper();

    public PaintableRelativeLayout(Context context) {
        super(context);
        paintableHelper.init(context, null, this);
    }

    public PaintableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        paintableHelper.init(context, attrs, this);
    }

    public PaintableRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paintableHelper.init(context, attrs, this);
    }

    @Override
    public void setColor() {
        // The helper check covers calls made during super construction. A view without a
        // background is left alone. MULTIPLY scales each channel of the drawable by the colour, so
        // a white background takes exactly the helper colour.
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
