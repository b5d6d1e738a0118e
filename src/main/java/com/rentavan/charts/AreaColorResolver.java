/*
 * Reads the area fill colours of an AreaColorStyle, and three shared resolvers decide which of
 * them are used. NONE reports no colour at all. FULL passes through all four of the item's
 * colours. SOLID_ONLY passes through only the solid colours and reuses them in place of the
 * gradient ones. Every hasAreaColor implementation treats 0 as meaning no colour.
 */
package com.rentavan.charts;

interface AreaColorResolver {
    int getAreaColor(AreaColorStyle item);
    int getAreaColorGradient(AreaColorStyle item);
    int getAreaColorBelowBaseline(AreaColorStyle item);
    int getAreaColorGradientBelowBaseline(AreaColorStyle item);
    /**
     * Each implementation here returns true only if at least one of the colours it resolves is
     * non-zero.
     */
    boolean hasAreaColor(AreaColorStyle item);

    /** Resolves no area colours. */
    AreaColorResolver NONE = new AreaColorResolver() {

        @Override
        public int getAreaColor(AreaColorStyle item) {
            return 0;
        }

        @Override
        public int getAreaColorGradient(AreaColorStyle item) {
            return 0;
        }

        @Override
        public int getAreaColorBelowBaseline(AreaColorStyle item) {
            return 0;
        }

        @Override
        public int getAreaColorGradientBelowBaseline(AreaColorStyle item) {
            return 0;
        }

        @Override
        public boolean hasAreaColor(AreaColorStyle item) {
            // This agrees with the getters above: they all return 0, so there is never a colour to
            // report.
            return false;
        }
    };

    /**
     * Resolves both the solid and the gradient area colours.
     */
    AreaColorResolver FULL = new AreaColorResolver() {

        @Override
        public int getAreaColor(AreaColorStyle item) {
            return item.getAreaColor();
        }

        @Override
        public int getAreaColorGradient(AreaColorStyle item) {
            return item.getAreaColorGradient();
        }

        @Override
        public int getAreaColorBelowBaseline(AreaColorStyle item) {
            return item.getAreaColorBelowBaseline();
        }

        @Override
        public int getAreaColorGradientBelowBaseline(AreaColorStyle item) {
            return item.getAreaColorGradientBelowBaseline();
        }

        @Override
        public boolean hasAreaColor(AreaColorStyle item) {
            // All four colours count, so a gradient colour alone is enough: areaColor 0 with a
            // non-zero gradient gives true.
            return getAreaColor(item) != 0 ||
                    getAreaColorBelowBaseline(item) != 0 ||
                    getAreaColorGradient(item) != 0 ||
                    getAreaColorGradientBelowBaseline(item) != 0;
        }
    };

    /**
     * Resolves only the solid area colours; the gradient colours are the solid ones.
     */
    AreaColorResolver SOLID_ONLY = new AreaColorResolver() {

        @Override
        public int getAreaColor(AreaColorStyle item) {
            return item.getAreaColor();
        }

        @Override
        public int getAreaColorGradient(AreaColorStyle item) {
            // The gradient end is the solid colour itself, so a gradient from getAreaColor to
            // getAreaColorGradient collapses to a single colour.
            return item.getAreaColor();
        }

        @Override
        public int getAreaColorBelowBaseline(AreaColorStyle item) {
            return item.getAreaColorBelowBaseline();
        }

        @Override
        public int getAreaColorGradientBelowBaseline(AreaColorStyle item) {
            return item.getAreaColorBelowBaseline();
        }

        @Override
        public boolean hasAreaColor(AreaColorStyle item) {
            // Only the solid colours are checked, because the gradient getters return those same
            // values. An item whose solid colours are both 0 gives false even if its own gradient
            // colours are non-zero.
            return getAreaColor(item) != 0 ||
                    getAreaColorBelowBaseline(item) != 0;
        }
    };

}
