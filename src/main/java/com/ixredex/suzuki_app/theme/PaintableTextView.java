/*
 * A text view that recolours both its text and its background from a PaintableHelper unless
 * setPaintable(false) has been called. When the view or any ancestor has a click listener, the
 * text gets a selector built from the full helper colour and a 0.5f variant. Otherwise it gets a
 * single colour. Because both setTextColor overloads end in setColor, a colour set from outside is
 * replaced by the helper colour while painting is on.
 */
package com.ixredex.suzuki_app.theme;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.ixredex.suzuki_app.utility.LayoutUtility;

public class PaintableTextView extends AppCompatTextView implements Paintable {
    private PaintableHelper paintableHelper = new PaintableHelper();
    /**
     * Starts true and only setPaintable changes it. While it is false, setColor and Painter both
     * leave the view's colours untouched.
     */
    private boolean paintable = true;

    public PaintableTextView(Context context) {
        super(context);
        paintableHelper.init(context, null, this);
    }

    public PaintableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paintableHelper.init(context, attrs, this);
    }

    public PaintableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paintableHelper.init(context, attrs, this);
    }

    @Override
    public void setColor() {
        if (isPaintable() && paintableHelper != null) {
            // Evaluated on every call, so a click listener added after the first painting only
            // takes effect at the next setColor.
            boolean hasClickListeners = parentHasClickListeners(this);

            if (hasClickListeners) {
                // Goes to super.setTextColor because this class's own override calls setColor,
                // which would recurse without end.
                super.setTextColor(LayoutUtility.getTextColorSelector(paintableHelper.getColor(
                        getContext()), paintableHelper.getColor(getContext(), 0.5f)));
            } else {
                super.setTextColor(paintableHelper.getColor(getContext()));
            }
            if (getBackground() != null) {
                getBackground().setColorFilter(paintableHelper.getBackgroundColor(getContext()), PorterDuff.Mode.MULTIPLY);
            }
        }
    }

    /**
     * Climbs the parent chain until a view with a listener is found or the parent is not a View,
     * as at the view root. A text view inside a clickable row therefore counts as clickable.
     */
    private boolean parentHasClickListeners(View view) {
        if (view.hasOnClickListeners()) {
            return true;
        } else if (view.getParent() instanceof View) {
            return parentHasClickListeners((View) view.getParent());
        }
        return false;
    }

    @Override
    public void setTextColor(int color) {
        // The given colour is applied, then immediately overwritten by setColor if painting is on.
        // With painting off, it stays as given.
        super.setTextColor(color);
        setColor();
    }

    @Override
    public void setTextColor(ColorStateList colors) {
        super.setTextColor(colors);
        setColor();
    }

    @Override
    public boolean isPaintable() {
        return paintable;
    }

    @Override
    public void setPaintable(boolean paintable) {
        this.paintable = paintable;
    }

    @Override
    public void setPaintableType(int type) {
        paintableHelper.setPaintableType(type);
    }

    @Override
    public void setPaintableBackgroundType(int type) {
        paintableHelper.setPaintableBackgroundType(type);
    }
}
