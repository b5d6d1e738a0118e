/*
 * An Animation that passes one progress value to a list of child animations. It first sets each
 * child's progress in the order the children were added, then stores the value on itself and
 * notifies its own listeners through the superclass. Its own curve and evaluator are a
 * FlatAnimationCurve and an EmptyEvaluator. getDuration reports the largest child duration, and
 * setDuration ignores its argument.
 */
package com.rentavan.charts;

import java.util.ArrayList;
import java.util.List;

public class AnimationSet<T> extends Animation<T> {

    private final List<Animation<? extends T>> animations = new ArrayList<Animation<? extends T>>();

    /**
     * A reusable array that is reallocated only when the number of children changes.
     */
    private Animation<? extends T>[] buffer;

    public AnimationSet() {
        super(new FlatAnimationCurve(), new EmptyEvaluator());
    }

    public void add(Animation<? extends T> animation) {
        if (animation == null) {
            throw new IllegalArgumentException("Cannot add a null Animation.");
        }
        animations.add(animation);
    }

    public void remove(Animation<? extends T> animation) {
        animations.remove(animation);
    }

    @Override
    public void setProgress(float progress) {
        // The loop runs over an array copy of the list, so a child that changes the list during
        // its own callbacks does not disturb this pass.
        final int size = animations.size();
        ensureBufferSize(size);
        // buffer has exactly size slots, so toArray fills it in place instead of allocating a new
        // array each frame.
        Animation<? extends T>[] internal = animations.toArray(buffer);
        for (int i = 0; i < size; i++) {
            internal[i].setProgress(progress);
        }
        // Children get the value as passed in and apply their own setProgress to it. Only the
        // set's own stored progress is clamped here by the superclass.
        super.setProgress(progress);
    }

    private void ensureBufferSize(int size) {
        if (buffer == null || buffer.length != size) {
            // The length must match the size exactly. For example, if one of three children is
            // removed, a new array of length 2 is made, so toArray fills it in place and the loop
            // sees no stale or null slot.
            buffer = new Animation[size];
        }
    }

    public int size() {
        return animations.size();
    }

    @Override
    @Deprecated
    public float getDuration() {
        // Starting at 0 means an empty set reports a duration of 0.
        float duration = 0;
        final int size = animations.size();
        ensureBufferSize(size);
        Animation<? extends T>[] internal = animations.toArray(buffer);
        for (int i = 0; i < size; i++) {
            duration = Math.max(duration, internal[i].getDuration());
        }
        return duration;
    }

    @Override
    @Deprecated
    public void setDuration(float duration) {}

}
