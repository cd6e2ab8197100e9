/*
 * Builds a world map of single-colour 256 pixel PNG tiles and checks, through the map
 * configuration form and the map screen, which tile ends up in the centre slot while the view pans
 * and zooms. One test stores tiles as plain z/x/y.png files; the other packs them into index and
 * archive pairs and adds a damaged zoom level 1. Both use viewPanZoom, which saves the
 * configuration, opens View_Map, and waits with centre() for the tile layer's middle slot to
 * settle.
 */
package com.evsator.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.evsator.nav.Position;
import com.evsator.raster.MercatorProjection;
import com.evsator.raster.RasterMap;
import com.evsator.raster.TileLayer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

import testutil.Emulator;

public class MapScreenTest {

    /**
     * The emulator is started once for both tests of the class.
     */
    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
    }

    /**
     * Puts zoom, x and y into the red, green and blue channels, so one pixel names its tile. For
     * example (3, 5, 3) gives 120, 150 and 90, which is 0x78965A; the largest value, x = 7, gives
     * 210 and still fits in a channel.
     */
    private static int colour(int z, int x, int y) {
        return (z * 40) << 16 | (x * 30) << 8 | y * 30;
    }

    /**
     * A 256 by 256 PNG filled with one colour, encoded in memory.
     */
    private static byte[] png(int rgb) throws Exception {
        BufferedImage img = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 256 * 256; i++) {
            img.setRGB(i % 256, i / 256, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    @Test
    public void tileFilesShowAroundThePositionAndFollowPanAndZoom() throws Exception {
        for (int z = 2; z <= 3; z++) {
            // Zoom z has 2^z by 2^z tiles, which makes 4^z in all.
            for (int i = 0; i < 1 << (2 * z); i++) {
                // The high z bits of i give x and the low z bits give y; for example at z = 3, i =
                // 43 (binary 101011) gives x = 5 and y = 3.
                int x = i >> z, y = i & ((1 << z) - 1);
                Emulator.write("Tiles/" + z + "/" + x + "/" + y + ".png", png(colour(z, x, y)));
            }
        }
        viewPanZoom("file:///c/nav/Tiles/", 0);
    }

    /** Same tiles in archives: zoom 2 in archive 0, zoom 3 in archive 51 (folder tile1). */
    @Test
    public void archivedTilesShowTheSame() throws Exception {
        for (int z = 2; z <= 3; z++) {
            // Zoom 2 goes in archive 0 and zoom 3 in archive 51, which lies in folder tile1
            // because 51 / 50 is 1.
            int n = 1 << z, archive = z == 2 ? 0 : 51;
            ByteArrayOutputStream index = new ByteArrayOutputStream(), data = new ByteArrayOutputStream();
            DataOutputStream entries = new DataOutputStream(index);
            // The data file starts with seven padding bytes, so the first tile's offset is 7
            // rather than 0.
            data.write(new byte[7]);
            // The entries go row by row, y outer and x inner, and each holds three ints: the
            // tile's offset in the data file, its length and its archive number.
            for (int y = 0; y < n; y++) {
                for (int x = 0; x < n; x++) {
                    byte[] tile = png(colour(z, x, y));
                    entries.writeInt(data.size());
                    entries.writeInt(tile.length);
                    entries.writeInt(archive);
                    data.write(tile);
                }
            }
            // The index is named world-0z-001.wtin under Packed/z/, and the data lives in
            // tile<archive/50>/world-0z-001_<archive>.wtar.
            String base = "Packed/" + z + "/";
            Emulator.write(base + "world-0" + z + "-001.wtin", index.toByteArray());
            Emulator.write(base + "tile" + archive / 50 + "/world-0" + z + "-001_" + archive + ".wtar",
                    data.toByteArray());
        }
        // zoom 1: a damaged index gives every tile an impossible length; they show no data
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream damaged = new DataOutputStream(bytes);
        // Zoom 1 has four tiles; each entry claims Integer.MAX_VALUE bytes at offset 0, while the
        // archive holds only 16 bytes.
        for (int i = 0; i < 4; i++) {
            damaged.writeInt(0);
            damaged.writeInt(Integer.MAX_VALUE);
            damaged.writeInt(0);
        }
        Emulator.write("Packed/1/world-01-001.wtin", bytes.toByteArray());
        Emulator.write("Packed/1/tile0/world-01-001_0.wtar", new byte[16]);
        // Mode 1 reads the packed archives; this source has no trailing slash, unlike the
        // plain-files one.
        viewPanZoom("file:///c/nav/Packed", 1);
    }

    /**
     * Saves a map named "world" with four levels and the given source and mode through the
     * mapconfig form, then checks the centre tile at zoom 3, after a pan, and at zooms 2 and 1,
     * and finally on the map rebuilt from the saved configuration.
     */
    private void viewPanZoom(String source, int mode) throws Exception {
        NavController nav = Emulator.nav;
        nav.showMainMenu(0);
        nav.handleMenuAction("mapconfig");
        Emulator.waitForScreen(javax.microedition.lcdui.Form.class);
        // mapconfig leaves a MapConfigScreen as the controller's current screen.
        MapConfigScreen config = (MapConfigScreen) Emulator.field(nav, "currentScreen");
        ((TextField) Emulator.field(config, "name")).setString("world");
        ((TextField) Emulator.field(config, "source")).setString(source);
        ((TextField) Emulator.field(config, "levels")).setString("4");
        ((javax.microedition.lcdui.ChoiceGroup) Emulator.field(config, "mode")).setSelectedIndex(mode, true);
        // saveCommand is declared in SettingsForm, so it is read through that class.
        java.lang.reflect.Field save = SettingsForm.class.getDeclaredField("saveCommand");
        save.setAccessible(true);
        config.commandAction((Command) save.get(config), Emulator.current());
        assertEquals(mode, AppConfig.mapMode);

        // the map opens at its deepest zoom, 3: pixel (1312, 800), inside tile (5, 3)
        double half = MercatorProjection.lonToMetres(180);
        // 50.625 degrees east lies (50.625 + 180) / 360 = 0.640625 of the way across, which is
        // pixel 1312 of the 2048 at zoom 3. A Mercator y of 7/32 of the half width lies 25/64 of
        // the way down, which is pixel 800.
        nav.getRootScreen().setCenter(new Position(50625000,
                (int) (MercatorProjection.yToLat(half * 7 / 32) * 1000000), (byte) 0));
        nav.showMainMenu(0);
        nav.handleMenuAction("View_Map");
        MapScreen screen = (MapScreen) Emulator.waitForScreen(MapScreen.class);
        RasterMap map = (RasterMap) Emulator.field(screen, "map");
        // 1312 / 256 and 800 / 256 fall in tile (5, 3).
        assertEquals(colour(3, 5, 3), centre(map, 3, 5, 3));

        // Eight presses of 30 pixels move 240 pixels east: 1312 + 240 = 1552, which is in tile 6.
        for (int i = 0; i < 8; i++) {
            screen.keyPressed(screen.getKeyCode(Canvas.RIGHT)); // 30 pixels each
        }
        assertEquals(colour(3, 6, 3), centre(map, 3, 6, 3));
        Command zoomOut = (Command) Emulator.field(screen, "zoomOutCommand");
        screen.commandAction(zoomOut, screen);
        // Zooming out halves the pixel: (776, 400) is in tile (3, 1) at zoom 2.
        assertEquals(colour(2, 3, 1), centre(map, 2, 3, 1));
        screen.commandAction(zoomOut, screen);
        // At zoom 1 the pixel (388, 200) is in tile (1, 0), whose damaged entry leaves the slot in
        // state 1, hence -1.
        assertEquals(-1, centre(map, 1, 1, 0));
        // The damaged tile yields the shared no-data image, not a decoded one.
        assertSame(TileLayer.getNoDataImage(), map.tileLayer.getTile(4, nav.getRootScreen(), mode));
        assertEquals(1, map.tileLayer.getState(3)); // above the map's top edge: never loaded
        screen.commandAction((Command) Emulator.field(screen, "backCommand"), screen);
        Emulator.waitForScreen(com.evsator.gps.GpsCallback.class);
        // The map built from the saved configuration opens at zoom 3 on tile (5, 3) again, not at
        // the zoom the view was left at.
        assertEquals(colour(3, 5, 3), centre(MapScreen.configuredMap(), 3, 5, 3));
    }

    /** Waits for the centre tile (z, x, y) to settle; its colour, or -1 for state 1. */
    private static int centre(RasterMap map, int z, int x, int y) throws Exception {
        // Waits at most ten seconds for the layer to settle.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            TileLayer layer = map.tileLayer;
            // Slot 4 holds the centre tile; tileX and tileY store tile origins in pixels, so tile
            // x sits at x * 256.
            if (layer.zoomLevel == z && field(layer, "tileX")[4] == x * 256 && field(layer, "tileY")[4] == y * 256) {
                // State 0 with a real image means the tile has loaded; pixel (10, 10) is read and
                // the alpha byte masked off.
                if (layer.getState(4) == 0 && layer.tiles[4] != TileLayer.getNoDataImage()) {
                    int[] rgb = new int[1];
                    layer.tiles[4].getRGB(rgb, 0, 1, 10, 10, 1, 1);
                    return rgb[0] & 0xFFFFFF;
                }
                // State 1 is reported as -1, the value expected for tiles with no data.
                if (layer.getState(4) == 1) {
                    return -1;
                }
            }
            Thread.sleep(20);
        }
        // The failure names the tile that never reached state 0 or 1 at that position.
        throw new AssertionError("tile " + z + "/" + x + "/" + y + " never settled");
    }

    /**
     * Reads an int array field by name, such as tileX.
     */
    private static int[] field(Object o, String name) throws Exception {
        return (int[]) Emulator.field(o, name);
    }
}
