package util.math.fixed;

/**
 * Fixed point arithmetic on longs with 16 fraction bits, for CLDC code that avoids floating
 * point in its hot paths.
 */
public final class FixedMath {

    private static final int BITS = 16;
    private static final long ONE = 1L << BITS;
    private static final long MASK = ONE - 1;

    private FixedMath() {
    }

    public static long toFixed(long value) {
        return value << BITS;
    }

    /**
     * Rounds to the nearest whole number, halves up.
     */
    public static long toInt(long fixed) {
        return (fixed + (ONE >> 1)) >> BITS;
    }

    public static long multiply(long a, long b) {
        return (a >> BITS) * b + (((a & MASK) * b) >> BITS);
    }

    /**
     * The quotient is built from its whole part and its remainder, so large operands do not
     * overflow the shift.
     */
    public static long divide(long a, long b) {
        long whole = a / b;
        long rest = a % b;
        return (whole << BITS) + (rest << BITS) / b;
    }

    public static long subtract(long a, long b) {
        return a - b;
    }

    /**
     * Decimal text with up to six decimals and no trailing zeros, such as "0.5" or "-12.25".
     */
    public static String format(long fixed) {
        StringBuffer sb = new StringBuffer();
        if (fixed < 0) {
            sb.append('-');
            fixed = -fixed;
        }
        long micros = ((fixed & MASK) * 1000000L + (ONE >> 1)) >> BITS;
        long whole = fixed >> BITS;
        if (micros >= 1000000L) {
            whole++;
            micros -= 1000000L;
        }
        sb.append(whole).append('.');
        String digits = Long.toString(1000000L + micros).substring(1);
        int end = digits.length();
        while (end > 1 && digits.charAt(end - 1) == '0') {
            end--;
        }
        return sb.append(digits.substring(0, end)).toString();
    }
}
