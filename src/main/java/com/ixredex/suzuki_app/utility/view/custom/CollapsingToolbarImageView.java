/*
 * An image view that expands or collapses a linked AppBarLayout depending on whether it currently
 * shows an image. The drawable, resource and URI setters report whether content is present.
 * setAppBarLayout links the bar and scroll view and re-checks the current drawable. Until that
 * call, appBarLayout is null, so every check, including those in the constructors, has no effect.
 */
package com.ixredex.suzuki_app.utility.view.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.appbar.AppBarLayout;

public class CollapsingToolbarImageView extends AppCompatImageView {

    private AppBarLayout appBarLayout;
    private NestedScrollView nestedScrollView;

    public CollapsingToolbarImageView(Context context) {
        super(context);
        updateViewBasedOnContent();
    }

    public CollapsingToolbarImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        updateViewBasedOnContent();
    }

    public CollapsingToolbarImageView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        updateViewBasedOnContent();
    }

    /**
     * Adds nothing beyond the superclass call, and it does not call setContentValid itself.
     */
    @Override
    public void setImageBitmap(Bitmap bm){
        super.setImageBitmap(bm);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        setContentValid(!(drawable == null));
    }

    @Override
    public void setImageResource(int resourceId) {
        super.setImageResource(resourceId);
        // A resource ID of 0 counts as no content.
        setContentValid(resourceId != 0);
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        setContentValid(!(uri == null));
    }

    /**
     * nestedScrollView must be non-null whenever appBarLayout is, because setContentValid uses it
     * without a check.
     */
    public void setAppBarLayout(AppBarLayout appBarLayout, NestedScrollView nestedScrollView) {
        this.appBarLayout = appBarLayout;
        this.nestedScrollView = nestedScrollView;
        updateViewBasedOnContent();
    }

    private void updateViewBasedOnContent() {
        setContentValid(getDrawable() != null);
    }

    /**
     * With no content, the app bar collapses and nested scrolling is turned off, so scrolling
     * cannot expand the bar again. In both cases the scroll view returns to the top.
     */
    private void setContentValid(boolean isValid) {
        if(appBarLayout != null) {
            appBarLayout.setExpanded(isValid);
            ViewCompat.setNestedScrollingEnabled(nestedScrollView, isValid);
            nestedScrollView.scrollTo(0,0);
        }
    }
}
