package codec;

import util.math.MathOps;

/**
 * Takes a number as decimal text and hands back a function of it as raw double bits:
 * log() the natural logarithm (the Mercator y of a half-angle tangent), asin() the arc sine in
 * radians.
 */
public final class DoubleCodec {

    private final double value;
    private double result;

    public DoubleCodec(String text) {
        value = Double.parseDouble(text.trim());
        result = value;
    }

    public final void log() {
        result = MathOps.log(value);
    }

    public final void asin() {
        // asin x = atan(x / sqrt(1 - x^2))
        if (value >= 1.0 || value <= -1.0) {
            result = value > 0 ? Math.PI / 2.0 : -Math.PI / 2.0;
        } else {
            result = MathOps.atan(value / Math.sqrt(1.0 - value * value));
        }
    }

    public final long toLongBits() {
        return Double.doubleToLongBits(result);
    }
}
