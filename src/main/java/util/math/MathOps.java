/*
 * Computes exp, log, powers and arctangent with double arithmetic: each reduces its argument to a
 * small range and sums a power series there, and exp and non-integer pow build on one another.
 */
package util.math;

/**
 * The elementary functions that CLDC 1.1's Math lacks, by series and argument reduction.
 */
public final class MathOps {

    private static final double LN2 = 0.6931471805599453;

    private MathOps() {
    }

    public static double exp(double x) {
        if (x == 0.0) {
            return 1.0;
        }
        // e^x = 2^k * e^r with |r| <= ln2 / 2
        int k = (int) Math.floor(x / LN2 + 0.5);
        double r = x - k * LN2;
        double term = 1.0;
        double sum = 1.0;
        for (int i = 1; i < 30; i++) {
            term *= r / i;
            sum += term;
            if (Math.abs(term) < 1e-17 * Math.abs(sum)) {
                break;
            }
        }
        return sum * pow(2.0, k);
    }

    /**
     * Natural logarithm; NaN for negative input, -Infinity for 0.
     */
    public static double log(double x) {
        if (x < 0.0 || x != x) {
            return Double.NaN;
        }
        if (x == 0.0) {
            return Double.NEGATIVE_INFINITY;
        }
        if (x == Double.POSITIVE_INFINITY) {
            return x;
        }
        int k = 0;
        // Halving and doubling bring x into 0.75..1.5, so |s| stays at most 0.2 and the series
        // stays short; 10 becomes 1.25 with k = 3.
        while (x > 1.5) {
            x /= 2.0;
            k++;
        }
        while (x < 0.75) {
            x *= 2.0;
            k--;
        }
        // ln x = 2 atanh((x - 1) / (x + 1))
        double s = (x - 1.0) / (x + 1.0);
        double s2 = s * s;
        double term = s;
        double sum = 0.0;
        for (int i = 1; i < 200; i += 2) {
            sum += term / i;
            term *= s2;
            if (Math.abs(term) < 1e-18) {
                break;
            }
        }
        return 2.0 * sum + k * LN2;
    }

    public static double pow(double base, int exponent) {
        boolean invert = exponent < 0;
        // Widened to long so that negating Integer.MIN_VALUE does not overflow; squaring then
        // multiplies in b for each set bit, so exponent 5 (binary 101) takes b × b^4.
        long e = invert ? -(long) exponent : exponent;
        double result = 1.0;
        double b = base;
        while (e > 0) {
            if ((e & 1) != 0) {
                result *= b;
            }
            b *= b;
            e >>= 1;
        }
        return invert ? 1.0 / result : result;
    }

    public static double pow(double base, double exponent) {
        // Whole exponents that fit an int go to the integer version, which keeps negative bases
        // such as (-2)^3 = -8 defined; other exponents use exp(y ln b).
        if (exponent == Math.floor(exponent) && Math.abs(exponent) < Integer.MAX_VALUE) {
            return pow(base, (int) exponent);
        }
        if (base <= 0.0) {
            return base == 0.0 ? 0.0 : Double.NaN;
        }
        return exp(exponent * log(base));
    }

    public static double atan(double x) {
        if (x != x) {
            return x;
        }
        if (x < 0.0) {
            return -atan(-x);
        }
        if (x > 1.0) {
            return Math.PI / 2.0 - atan(1.0 / x);
        }
        // reduce below tan(pi/12) by atan x = pi/6 + atan((x sqrt3 - 1) / (x + sqrt3))
        boolean shifted = false;
        // Above tan(pi/12) the shift is applied: x = 1 maps to 0.26795, whose arctangent pi/12
        // plus pi/6 gives pi/4.
        if (x > 0.2679491924311227) {
            double sqrt3 = 1.7320508075688772;
            x = (x * sqrt3 - 1.0) / (x + sqrt3);
            shifted = true;
        }
        double x2 = x * x;
        double term = x;
        double sum = 0.0;
        for (int i = 1; i < 200; i += 2) {
            sum += term / i;
            term *= -x2;
            if (Math.abs(term) < 1e-18) {
                break;
            }
        }
        return shifted ? Math.PI / 6.0 + sum : sum;
    }
}
