package com.rentavan.charts;

import java.util.ArrayList;
import java.util.List;

/**
 * An animation whose progress is forwarded to every child animation.
 */
public class AnimationSet<T> extends Animation<T> {

    private final List<Animation<? extends T>> v = new ArrayList<Animation<? extends T>>();

    private Animation<? extends T>[] z;

    public AnimationSet() {
        super(new FlatAnimationCurve(), new et());
    }

    public void add(Animation<? extends T> animation) {
        if (animation == null) {
            throw new IllegalArgumentException("Cannot add a null Animation.");
        }
        v.add(animation);
    }

    public void remove(Animation<? extends T> animation) {
        v.remove(animation);
    }

    @Override
    public void setProgress(float progress) {
        final int size = v.size();
        a(size);
        // z has exactly size slots, so toArray fills it in place instead of allocating a new array
        // each frame.
        Animation<? extends T>[] internal = v.toArray(z);
        for (int i = 0; i < size; i++) {
            internal[i].setProgress(progress);
        }
        // Children are updated before this set's own listeners are notified.
        super.setProgress(progress);
    }

    private void a(int size) {
        if (z == null || z.length != size) {
            z = new Animation[size];
        }
    }

    public int size() {
        return v.size();
    }

    @Override
    @Deprecated
    public float getDuration() {
        // Returns the longest child duration, or 0 when the set is empty.
        float duration = 0;
        final int size = v.size();
        a(size);
        Animation<? extends T>[] internal = v.toArray(z);
        for (int i = 0; i < size; i++) {
            duration = Math.max(duration, internal[i].getDuration());
        }
        return duration;
    }

    @Override
    @Deprecated
    public void setDuration(float duration) {}

}
