/*
 * A lazily created single instance that walks a view tree depth-first. It calls setColor on each
 * Paintable whose isPaintable returns true. The Activity overload starts at the window's content
 * view, which is the parent of the layout set with setContentView. Views that are not Paintable
 * are skipped, but their children are still visited.
 */
package com.ixredex.suzuki_app.theme;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class Painter {

    private static Painter instance;

    private interface PaintableAction {
        void apply(Paintable paintable);
    }

    private Painter() {
    }

    public static Painter getInstance() {
        if (instance == null) {
            instance = new Painter();
        }
        return instance;
    }

    /**
     * paint whole layout
     */
    public void paintLayout(Activity activity) {
        // android.R.id.content is the container that holds the activity's own layout, so window
        // decorations are not walked.
        paintLayout(activity.getWindow().getDecorView().findViewById(android.R.id.content));
    }

    /**
     * paint layout of given view
     */
    public void paintLayout(View view) {
        handleView(view, paintable -> {
            if (paintable.isPaintable()) {
                paintable.setColor();
            }
        });
    }

    /**
     * A parent is handled before its children. A Paintable that is also a ViewGroup, such as
     * PaintableRelativeLayout, is both painted and descended into.
     */
    private void handleView(View view, PaintableAction action) {
        if (view instanceof Paintable) {
            action.apply((Paintable) view);
        }
        if (view instanceof ViewGroup) {
            traverse((ViewGroup) view, action);
        }
    }

    private void traverse(ViewGroup viewGroup, PaintableAction action) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            handleView(viewGroup.getChildAt(i), action);
        }
    }
}
