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
     * Callbacks must not add or remove listeners. The ArrayList iterator would throw
     * ConcurrentModificationException.
     */
    private final List<Listener<T>> g = new ArrayList<Listener<T>>();

    private float d = 0;

    private final AnimationCurve e;

    @Deprecated
    private float i;

    final Evaluator<T> h;

    private final iw f;

    public Animation(AnimationCurve curve, Evaluator<T> evaluator) {
        this(curve, evaluator, iw.wf);
    }

    Animation(AnimationCurve curve, Evaluator<T> evaluator, iw clamper) {
        this.f = clamper;
        this.e = curve;
        this.h = evaluator;
    }

    /**
     * Null listeners are rejected here, so the notify loops never need a null check.
     */
    public void addListener(Animation.Listener<T> listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener must not be null");
        }
        g.add(listener);
    }

    public void removeListener(Listener<T> listener) {
        g.remove(listener);
    }

    public float getProgress() {
        return d;
    }

    public void setProgress(float progress) {
        // Every call notifies all listeners, even when the stored progress does not change. The
        // value is passed to f.c with bounds 0 and 1.
        this.d = f.c(progress, 0.0F, 1.0F);
        for (Listener<T> listener : g) {
            listener.onProgressChanged(this);
        }
    }

    public T getAnimatedValue() {
        // Progress is first mapped through the curve, and the result goes to the evaluator.
        float proportion = e.proportionAtProgress(d);
        return h.evaluate(proportion);
    }

    /**
     * Sets progress to 0 without notifying any listener.
     */
    void reset() {
        d = 0;
    }

    public void notifyInitiated() {
        for (Listener<T> listener : g) {
            listener.onInitiated(this);
        }
    }

    public void notifyTerminatedWithProgressZero() {
        for (Listener<T> listener : g) {
            listener.onTerminatedWithProgressZero(this);
        }
    }

    public void notifyTerminatedWithProgressOne() {
        for (Listener<T> listener : g) {
            listener.onTerminatedWithProgressOne(this);
        }
    }

    @Deprecated
    public float getDuration() {
        return i;
    }

    @Deprecated
    public void setDuration(float duration) {
        this.i = duration;
    }
}
