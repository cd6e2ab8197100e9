/*
 * Checks that latToY and yToLat invert each other over ±2.5e7 within a mostly relative tolerance.
 * It also checks that the latitude limit derived from exp(2π) is the Mercator limit of about
 * 85.0511 degrees.
 */
package com.evsator.raster;

import static org.junit.Assert.assertEquals;

import codec.DoubleCodec;

import org.junit.Test;

import util.math.MathOps;

public class MercatorProjectionTest {

    @Test
    public void latToYInvertsYToLatAndTheScaleLimitIsTheMercatorLimit() {
        for (double y = -2.5e7; y <= 2.5e7; y += 1.0e6 + 0.5) {
            double back = MercatorProjection.latToY(MercatorProjection.yToLat(y));
            // The absolute 1e-6 term keeps values near zero from needing an exact match.
            assertEquals(y, back, Math.abs(y) * 1e-6 + 1e-6);
        }
        // as RasterMap.initScales works out its latitude limit
        double e = MathOps.exp(2 * Math.PI);
        // (e−1)/(e+1) with e = exp(2π) is tanh(π), and asin(tanh(π)) is about 85.0511 degrees once
        // converted.
        DoubleCodec codec = new DoubleCodec(Double.toString((e - 1) / (e + 1)));
        codec.asin();
        assertEquals(85.0511, Double.longBitsToDouble(codec.toLongBits()) * 180.0 / Math.PI, 1e-4);
    }
}
