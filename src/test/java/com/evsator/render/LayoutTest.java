/*
 * Checks the default overlays on the root GPS screen before and after a GPS reading, and the
 * destination-heading attributes. The shown helper walks the layout's overlay chain, expands each
 * text and joins the non-null results with '|'. The paint helper calls the private paint method
 * onto a 240x320 image. Both helpers are reused by SkinTest.
 */
package com.evsator.render;

import static org.junit.Assert.*;

import com.evsator.gps.GpsCallback;
import com.evsator.location.GpsPosition;
import com.evsator.location.GpsReading;
import com.evsator.nav.Position;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import testutil.Emulator;

public class LayoutTest {

    static String shown(GpsCallback root) throws Exception {
        StringBuffer sb = new StringBuffer();
        // Walks the overlay chain through each node's next field, read by reflection.
        for (Object o = Emulator.nav.layout.first; o != null; o = Emulator.field(o, "next")) {
            String v = TextOverlay.expandTemplate(((TextOverlay) o).text, Emulator.nav);
            // Null expansions are skipped, so they add no separator.
            if (v != null) {
                sb.append(v).append('|');
            }
        }
        return sb.toString();
    }

    static Image paint(GpsCallback root) throws Exception {
        Image image = Image.createImage(240, 320);
        // paint is not public, so it is reached by reflection.
        Method paint = GpsCallback.class.getDeclaredMethod("paint", Graphics.class);
        paint.setAccessible(true);
        paint.invoke(root, image.getGraphics());
        return image;
    }

    @Test
    public void rootScreenShowsTheDefaultOverlaysAndTheFix() throws Exception {
        Emulator.start();
        GpsCallback root = (GpsCallback) Emulator.waitForScreen(GpsCallback.class);
        String before = shown(root);
        assertTrue(before, before.matches("\\d+:\\d\\d\\|GPS \\d\\|\\d+ km/h\\|[-.\\d]+ [-.\\d]+\\|"));
        int[] px = new int[240 * 320];
        paint(root).getRGB(px, 0, 240, 0, 0, 240, 320);
        int dark = 0;
        for (int i = 0; i < px.length; i++) {
            // Counts pure black pixels with alpha masked off; more than 20 are required.
            dark += (px[i] & 0xFFFFFF) == 0 ? 1 : 0;
        }
        assertTrue(dark > 20);

        // Values are 16.16 fixed point: 51<<16 is 51.0, 3<<16 | 1<<15 is 3.5, and a speed of
        // 10<<16 is 10 m/s, shown as 36 km/h.
        root.onReading(new GpsReading(new GpsPosition(51L << 16, 3L << 16 | 1L << 15, 0, 0, 0),
                10L << 16, 0, 0, null, "5"));
        String after = shown(root);
        assertTrue(after, after.endsWith("|GPS 2|36 km/h|51.0 3.5|"));

        // the destination lies north-west of the fix
        Emulator.nav.routeEndpoint = new Position(2700000, 51500000, (byte) 0);
        try {
            assertEquals("315 NW", TextOverlay.expandTemplate("{destheading.deg} {destheading.dir}", Emulator.nav));
        } finally {
            // Cleared in finally so that later tests do not see a destination.
            Emulator.nav.routeEndpoint = null;
        }
    }
}
