/*
 * A two-tab toggle view that shows which of its left and right tabs is selected. It inflates a
 * layout holding, for each tab, a PaintableImageView background and a TextView label, and keeps
 * the selection in leftTabSelected. Every selection change goes through update(), which repaints
 * both tabs. update() reads MainActivity.activity for the theme color, and init() calls it, so
 * that static must be non-null before any constructor runs.
 */
package com.ixredex.suzuki_app.utility.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixredex.suzuki_app.R;
import com.ixredex.suzuki_app.activites.MainActivity;
import com.ixredex.suzuki_app.theme.PaintableImageView;

public class PaintableButtonSwitch extends LinearLayout {

    public interface OnButtonSelectedListener {
        void onLeftTabSelected();

        void onRightTabSelected();
    }

    private OnButtonSelectedListener onButtonSelectedListener;

    /**
     * Starts true, so the first update() in init() paints the left tab as selected.
     */
    private boolean leftTabSelected = true;

    private PaintableImageView leftTabPaintableImageView;
    private TextView leftTabPaintableTextView;

    private PaintableImageView rightTabPaintableImageView;
    private TextView rightTabPaintableTextView;

    public PaintableButtonSwitch(Context context) {
        super(context);
        init();
    }

    public PaintableButtonSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PaintableButtonSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public PaintableButtonSwitch(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * All four constructors call this. The layout is inflated with this view as its root, so each
     * findViewById below searches this view's own children.
     */
    private void init() {
        View rootView = inflate(getContext(), R.layout.view_paintable_buttonswitch, this);
        View leftTab = rootView.findViewById(R.id.lefttab);
        leftTabPaintableImageView = rootView.findViewById(R.id.lefttab_bg);
        leftTabPaintableTextView = rootView.findViewById(R.id.lefttab_text);
        View rightTab = rootView.findViewById(R.id.righttab);
        rightTabPaintableImageView = rootView.findViewById(R.id.righttab_bg);
        rightTabPaintableTextView = rootView.findViewById(R.id.righttab_text);

        // With no listener set, a tap does nothing, not even a visual change.
        leftTab.setOnClickListener((v) -> {
            if(onButtonSelectedListener != null) {
                // The selection is applied before the callback, so both tabs are already repainted
                // when the listener runs.
                setLeftTabSelected(true);
                onButtonSelectedListener.onLeftTabSelected();
            }
        });

        rightTab.setOnClickListener((v) -> {
            if(onButtonSelectedListener != null) {
                setLeftTabSelected(false);
                onButtonSelectedListener.onRightTabSelected();
            }
        });

        update();
    }

    public void setOnButtonSelectedListener(OnButtonSelectedListener onButtonSelectedListener) {
        this.onButtonSelectedListener = onButtonSelectedListener;
    }


    /**
     * Repaints the tabs without calling the listener, so it suits selection set from code.
     */
    public void setLeftTabSelected(boolean leftTabSelected) {
        this.leftTabSelected = leftTabSelected;
        update();
    }


    /**
     * Takes string resource IDs. It creates a new Typeface from the asset file on each call rather
     * than going through TypefaceHandler.
     */
    public void setText(int leftText, int rightText) {
        leftTabPaintableTextView.setText(leftText);
        rightTabPaintableTextView.setText(rightText);
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/SuzukiPROHeadline.otf");
        leftTabPaintableTextView.setTypeface(typeface);
        rightTabPaintableTextView.setTypeface(typeface);
    }


    /**
     * The selected tab gets a painted background and white text. The other tab gets an unpainted
     * background and text in the current theme color.
     */
    private void update() {
        if(leftTabSelected) {
            leftTabPaintableImageView.setPaintable(true);
            leftTabPaintableTextView.setTextColor(getResources().getColor(android.R.color.white));
            rightTabPaintableImageView.setPaintable(false);
            rightTabPaintableTextView.setTextColor(MainActivity.activity.getCurrentTheme());
        } else {
            leftTabPaintableImageView.setPaintable(false);
            leftTabPaintableTextView.setTextColor(MainActivity.activity.getCurrentTheme());
            rightTabPaintableImageView.setPaintable(true);
            rightTabPaintableTextView.setTextColor(getResources().getColor(android.R.color.white));
        }
    }

}
