/*
 * Holds a progress value kept in the range 0 to 1 by the clamper and maps it to a value of type T.
 * getAnimatedValue passes the stored progress through the curve to get a proportion, then through
 * the evaluator. Listeners hear of each progress change and of start and end. The notify methods
 * are public and are called by whatever drives the animation, such as AnimationRunner. duration is
 * only stored and returned.
 */
package com.rentavan.charts;

import java.util.ArrayList;
import java.util.List;

public class Animation<T> {

    public interface Listener<T> {
        void onInitiated(Animation<T> animation);
        void onProgressChanged(Animation<T> animation);
        void onTerminatedWithProgressZero(Animation<T> animation);
        void onTerminatedWithProgressOne(Animation<T> animation);
    }

    /**
     * The notify loops iterate this list directly, so adding or removing a listener from inside a
     * callback would make the ArrayList iterator throw ConcurrentModificationException.
     */
    private final List<Listener<T>> listeners = new ArrayList<Listener<T>>();

    private float progress = 0;

    private final AnimationCurve curve;

    @Deprecated
    private float duration;

    final Evaluator<T> evaluator;

    private final Clamper clamper;

    public Animation(AnimationCurve curve, Evaluator<T> evaluator) {
        this(curve, evaluator, Clamper.INSTANCE);
    }

    /**
     * Package-private, so a different Clamper can be supplied from within the package. The public
     * constructor always uses Clamper.INSTANCE.
     */
    Animation(AnimationCurve curve, Evaluator<T> evaluator, Clamper clamper) {
        this.clamper = clamper;
        this.curve = curve;
        this.evaluator = evaluator;
    }

    public void addListener(Animation.Listener<T> listener) {
        // Rejecting null keeps the notify loops from calling a method on a null listener.
        if (listener == null) {
            throw new IllegalArgumentException("Listener must not be null");
        }
        listeners.add(listener);
    }

    public void removeListener(Listener<T> listener) {
        listeners.remove(listener);
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        // Every call notifies all listeners, even when the stored progress does not change. The
        // value is passed to clamper.clamp with bounds 0 and 1.
        this.progress = clamper.clamp(progress, 0.0F, 1.0F);
        for (Listener<T> listener : listeners) {
            listener.onProgressChanged(this);
        }
    }

    /**
     * Computed fresh on each call from the stored, already clamped progress. Nothing is cached.
     */
    public T getAnimatedValue() {
        float proportion = curve.proportionAtProgress(progress);
        return evaluator.evaluate(proportion);
    }

    /**
     * Sets progress to 0 directly, with no clamping and no listener notification, unlike
     * setProgress.
     */
    void reset() {
        progress = 0;
    }

    public void notifyInitiated() {
        for (Listener<T> listener : listeners) {
            listener.onInitiated(this);
        }
    }

    public void notifyTerminatedWithProgressZero() {
        for (Listener<T> listener : listeners) {
            listener.onTerminatedWithProgressZero(this);
        }
    }

    public void notifyTerminatedWithProgressOne() {
        for (Listener<T> listener : listeners) {
            listener.onTerminatedWithProgressOne(this);
        }
    }

    @Deprecated
    public float getDuration() {
        return duration;
    }

    @Deprecated
    public void setDuration(float duration) {
        this.duration = duration;
    }
}
