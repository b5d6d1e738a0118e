package com.rentavan.charts;

public abstract class AnimationCurve {

    public abstract float proportionAtProgress(float progress);

    @Deprecated
    public abstract float valueAtTime(float elapsed);

    /**
     * FREQUENCY_FACTOR = sqrt(0.75) ≈ 0.866, and PHASE = atan(FREQUENCY_FACTOR/0.5) = atan(1.732)
     * ≈ 1.047.
     */
    static final float FREQUENCY_FACTOR = (float) Math.sqrt(0.75);
    static final float PHASE = (float) Math.atan(FREQUENCY_FACTOR/0.5f);

    protected AnimationCurve() {};

    /**
     * A damped sine that starts at 0: with elapsed 0, sin(PHASE) = FREQUENCY_FACTOR, so the result
     * is 0. It settles toward 1 as the exponential decays.
     */
    final float dampedSpring(float elapsed) {
        return 1 - 1/FREQUENCY_FACTOR * (float) Math.exp(-4.8368f * elapsed) * (float) Math.sin(FREQUENCY_FACTOR * 9.6736f * elapsed + PHASE);
    }

    public AnimationCurve reverse() {
        return new ReversedCurve(this);
    }

    private static class ReversedCurve extends AnimationCurve {

        private final AnimationCurve curve;

        ReversedCurve(AnimationCurve curve) {
            this.curve = curve;
        }

        @Override
        public float valueAtTime(float elapsed) {
            return proportionAtProgress(elapsed);
        }

        @Override
        public float proportionAtProgress(float progress) {
            return 1 - curve.proportionAtProgress(1 - progress);
        }
    }

}
