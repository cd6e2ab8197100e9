/*
 * Checks FixedMath formatting of fixed-point values with 16 fraction bits, and that the location
 * listener's private toFixedPoint, reached by reflection, turns degrees into that format.
 */
package util.math.fixed;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;

import org.junit.Test;

public class FixedMathTest {

    @Test
    public void formatAndTheLocationListenersConversion() throws Exception {
        assertEquals("0.5", FixedMath.format(FixedMath.divide(FixedMath.toFixed(1), FixedMath.toFixed(2))));
        // 49 << 14 is 802816, and 802816 / 65536 = 12.25, so negating it must print "-12.25".
        assertEquals("-12.25", FixedMath.format(-(49L << 14)));
        Method toFixedPoint = Class.forName("app.gps.JsrLocationListener")
                .getDeclaredMethod("toFixedPoint", double.class);
        toFixedPoint.setAccessible(true);
        double[] values = {180, -180, 90, -90, 51.0595, -0.5, 0};
        for (int i = 0; i < values.length; i++) {
            long fixed = ((Long) toFixedPoint.invoke(null, values[i])).longValue();
            // The tolerance is one fixed-point unit, 1/65536, so rounding in either direction
            // passes.
            assertEquals(values[i], fixed / 65536.0, 1.0 / 65536);
        }
    }
}
