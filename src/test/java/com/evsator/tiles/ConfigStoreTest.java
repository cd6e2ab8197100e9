/*
 * Covers Logger writing to log.txt only while AppConfig.logging is on, and the advanced-flags hex
 * string with its effect on unit texts. It also covers the file lister and angle normalisation.
 * AppConfig is static, so the flags test puts advancedFlags back at the end.
 */
package com.evsator.tiles;

import static org.junit.Assert.*;

import com.evsator.config.AppConfig;

import java.io.File;
import java.util.Scanner;

import org.junit.Test;

import testutil.Emulator;

public class ConfigStoreTest {

    @Test
    public void logLinesReachTheLogFileOnlyWithLoggingOn() throws Exception {
        Emulator.start();
        File log = Emulator.file("log.txt");
        Logger.log("quiet line");
        // A line logged with logging off never creates the file.
        assertFalse(log.exists());
        AppConfig.logging = true;
        Logger.log("loud line");
        AppConfig.logging = false;
        Logger.debug("quiet again");
        String text = new Scanner(log, "UTF-8").useDelimiter("\\A").next();
        // The debug line, logged after logging went off again, is not appended.
        assertTrue(text, text.endsWith(" loud line\n"));
    }

    @Test
    public void flagsUnitsFileListAndAngles() throws Exception {
        Emulator.start();
        // Read as hex, 0x00803FF has bits 0 to 9 and bit 19 set, but not bit 23.
        assertTrue(ConfigStore.isFlagSet("00803FF", 19));
        assertFalse(ConfigStore.isFlagSet("00803FF", 23));
        assertEquals("1.5 km", ConfigStore.distanceText(1500));
        assertEquals("36 km/h", ConfigStore.speedText(10L << 16));
        // Setting bit 23 gives 0x08803FF and switches to imperial units: 1500 m becomes 1640 yd,
        // and 10 m/s becomes 22 mph.
        AppConfig.advancedFlags = ConfigStore.setFlag("00803FF", (short) 23, true);
        assertEquals("08803FF", AppConfig.advancedFlags);
        assertEquals("1640 yd", ConfigStore.distanceText(1500));
        assertEquals("22 mph", ConfigStore.speedText(10L << 16));
        AppConfig.advancedFlags = "00803FF";

        Emulator.write("Skins/a/layout.xml", "");
        Emulator.write("Skins/b/layout.xml", "");
        assertArrayEquals(new String[] {"b", "", "a"},
                ConfigStore.listFiles("file:" + AppConfig.rootPath + "/Skins", 1, "b", ""));

        // Angles wrap into 0..359: −90 becomes 270, 360 becomes 0 and 725 becomes 5.
        assertEquals(270, ConfigStore.normalizeAngle(-90));
        assertEquals(0, ConfigStore.normalizeAngle(360));
        assertEquals(5, ConfigStore.normalizeAngle(725));
    }
}
