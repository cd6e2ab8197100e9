/*
 * Writes a bitmap font (a 10x8 strip plus its data file) and two skins. It then sets
 * AppConfig.skin and restarts the controller each time. A valid skin must replace the layout and
 * paint with the font, a malformed skin must leave an empty layout, and a missing skin must fall
 * back to the default overlays.
 */
package com.evsator.render;

import static com.evsator.render.LayoutTest.paint;
import static com.evsator.render.LayoutTest.shown;
import static org.junit.Assert.*;

import com.evsator.config.AppConfig;
import com.evsator.gps.GpsCallback;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;

import testutil.Emulator;

public class SkinTest {

    @Test
    public void chosenSkinReplacesTheLayoutAndDrawsWithItsGlyphStrip() throws Exception {
        BufferedImage strip = new BufferedImage(10, 8, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 10; x++) {
            for (int y = 0; y < 8; y++) {
                // Columns 0 to 5 are black and 6 to 9 are white.
                strip.setRGB(x, y, x < 6 ? 0 : 0xFFFFFF); // A: solid 6 wide, B: blank
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(strip, "png", png);
        Emulator.write("Resources/font1.png", png.toByteArray());
        Emulator.write("Resources/font1.dat", "AB\n64\n");
        Emulator.write("Skins/big/layout.xml", "<layout><main><text text=\"BA\" format=\"font1\""
                + " x=\"10\" y=\"10\" anchor=\"20\" color=\"#FF0000\"/></main><menu/></layout>");
        Emulator.write("Skins/bad/layout.xml", "<layout><main><text text=\"x\"/>");
        Emulator.start();
        GpsCallback root = (GpsCallback) Emulator.waitForScreen(GpsCallback.class);

        AppConfig.skin = "big";
        Emulator.nav.restart();
        assertEquals("BA|", shown(root));
        int[] px = new int[12 * 12];
        // Reads the 12x12 block whose corner is at the text's x,y of 10,10.
        paint(root).getRGB(px, 0, 12, 10, 10, 12, 12);
        for (int y = 0; y < 12; y++) {
            for (int x = 0; x < 12; x++) {
                // Of "BA", only A's solid part shows, drawn in red at columns 4 to 9 and rows 2 to
                // 9; every other pixel stays white.
                boolean glyph = x >= 4 && x < 10 && y >= 2 && y < 10;
                assertEquals(x + "," + y, glyph ? 0xFF0000 : 0xFFFFFF, px[y * 12 + x] & 0xFFFFFF);
            }
        }

        AppConfig.skin = "bad";
        Emulator.nav.restart();
        assertNotNull(Emulator.nav.layout);
        // The unclosed XML still leaves a layout, but one with no overlays.
        assertNull(Emulator.nav.layout.first);

        AppConfig.skin = "missing"; // no layout file: the default layout
        Emulator.nav.restart();
        // The default layout is recognised by its GPS overlay.
        assertTrue(shown(root), shown(root).contains("|GPS "));
    }
}
