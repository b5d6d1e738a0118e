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

    private final Animation<T> animation;

    private final List<Listener<T>> listeners = new ArrayList<Listener<T>>();

    private final Handler handler;
    private final Runnable frame;

    private final long duration;
    private long startTime;

    @Deprecated
    private final boolean reversed;

    private boolean running = false;
    private long frameTime;

    AnimationRunner(Animation<T> animation, long duration, Clamper clamper, boolean reversed) {
        if (animation == null) {
            throw new IllegalArgumentException("Animation cannot be null.");
        }
        this.animation = animation;
        // Duration is in milliseconds and is passed to clamper.clamp with bounds 0 and
        // Long.MAX_VALUE.
        this.duration = clamper.clamp(duration, 0L, Long.MAX_VALUE);
        this.reversed = reversed;
        handler = new Handler(Looper.getMainLooper());
        frame = new Runnable() {
            @Override
            public void run() {
                update();
            }
        };
    }

    public AnimationRunner(Animation<T> animation, long duration) {
        this(animation, duration, Clamper.INSTANCE, false);
    }

    @Deprecated
    AnimationRunner(Animation<T> animation, float duration, boolean reversed) {
        // Converts seconds to milliseconds, so 1.5 becomes 1500.
        this(animation, (long)(duration * 1000), Clamper.INSTANCE, reversed);
    }

    public Animation<T> getAnimation() {
        return animation;
    }

    public void addListener(Listener<T> listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener must not be null.");
        }
        listeners.add(listener);
    }

    public void removeListener(Listener<T> listener) {
        listeners.remove(listener);
    }

    public void start() {
        // Backdating the start by 17 ms means the first update already shows progress. With a
        // duration of 1000, the first frame gets about 0.017.
        startTime = SystemClock.uptimeMillis()-17;
        for (Listener<T> listener : listeners) {
            listener.onAnimationStart(animation);
        }
        animation.notifyInitiated();
        running = true;
        update();
    }

    public void cancel() {
        // The pending frame is removed first. update() also returns early once running is false,
        // so a late post does nothing.
        handler.removeCallbacks(frame);
        if (running) {
            running = false;
            for (Listener<T> listener: listeners) {
                listener.onAnimationCancel(animation);
            }
        }
    }

    void update() {
        if (!running) {
            return;
        }

        frameTime = SystemClock.uptimeMillis();
        float proportion;
        // A zero duration jumps straight to full progress. It finishes on the first update,
        // because the elapsed time is at least 17.
        if (duration == 0) {
            proportion = 1;
        } else {
            // May exceed 1 on the last frame. Animation.setProgress passes it through its bounds
            // of 0 and 1.
            proportion = (float)(frameTime - startTime)/duration;
        }
        if (reversed) {
            proportion = 1 - proportion;
        }
        animation.setProgress(proportion);

        if (isFinished()) {
            running = false;
            // This is called even when the runner is reversed.
            animation.notifyTerminatedWithProgressOne();
            for (Listener<T> listener: listeners) {
                listener.onAnimationEnd(animation);
            }
        } else {
            // Schedules the next frame on the main thread until the elapsed time passes the
            // duration.
            handler.post(frame);
        }
    }

    boolean isFinished() {
        return frameTime - startTime > duration;
    }
}
