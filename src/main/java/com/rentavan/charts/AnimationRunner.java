package com.rentavan.charts;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

public class AnimationRunner<T> {

    public interface Listener<T> {
        void onAnimationStart(Animation<T> animation);
        void onAnimationEnd(Animation<T> animation);
        void onAnimationCancel(Animation<T> animation);
    }

    private final Animation<T> l;

    private final List<Listener<T>> m = new ArrayList<Listener<T>>();

    private final Handler n;
    private final Runnable r;

    private final long s;
    private long o;

    @Deprecated
    private final boolean t;

    private boolean q = false;
    private long p;

    AnimationRunner(Animation<T> animation, long duration, iw clamper, boolean reversed) {
        if (animation == null) {
            throw new IllegalArgumentException("Animation cannot be null.");
        }
        this.l = animation;
        // Duration is in milliseconds and is passed to clamper.a with bounds 0 and Long.MAX_VALUE.
        this.s = clamper.a(duration, 0L, Long.MAX_VALUE);
        this.t = reversed;
        n = new Handler(Looper.getMainLooper());
        r = new Runnable() {
            @Override
            public void run() {
                update();
            }
        };
    }

    public AnimationRunner(Animation<T> animation, long duration) {
        this(animation, duration, iw.wf, false);
    }

    @Deprecated
    AnimationRunner(Animation<T> animation, float duration, boolean reversed) {
        // Converts seconds to milliseconds, so 1.5 becomes 1500.
        this(animation, (long)(duration * 1000), iw.wf, reversed);
    }

    public Animation<T> getAnimation() {
        return l;
    }

    public void addListener(Listener<T> listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener must not be null.");
        }
        m.add(listener);
    }

    public void removeListener(Listener<T> listener) {
        m.remove(listener);
    }

    public void start() {
        // Backdating the start by 17 ms means the first update already shows progress. With s =
        // 1000, the first frame gets about 0.017.
        o = SystemClock.uptimeMillis()-17;
        for (Listener<T> listener : m) {
            listener.onAnimationStart(l);
        }
        l.notifyInitiated();
        q = true;
        update();
    }

    public void cancel() {
        // The pending frame is removed first. update() also returns early once q is false, so a
        // late post does nothing.
        n.removeCallbacks(r);
        if (q) {
            q = false;
            for (Listener<T> listener: m) {
                listener.onAnimationCancel(l);
            }
        }
    }

    void update() {
        if (!q) {
            return;
        }

        p = SystemClock.uptimeMillis();
        float proportion;
        // A zero duration jumps straight to full progress. It finishes on the first update,
        // because p − o is at least 17.
        if (s == 0) {
            proportion = 1;
        } else {
            // May exceed 1 on the last frame. Animation.setProgress passes it through its bounds
            // of 0 and 1.
            proportion = (float)(p - o)/s;
        }
        if (t) {
            proportion = 1 - proportion;
        }
        l.setProgress(proportion);

        if (isFinished()) {
            q = false;
            // This is called even when the runner is reversed.
            l.notifyTerminatedWithProgressOne();
            for (Listener<T> listener: m) {
                listener.onAnimationEnd(l);
            }
        } else {
            // Schedules the next frame on the main thread until the elapsed time passes s.
            n.post(r);
        }
    }

    boolean isFinished() {
        return p - o > s;
    }
}
