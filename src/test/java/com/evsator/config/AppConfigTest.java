/*
 * Checks that settings written by AppConfig.save come back after the config store is closed and
 * reopened. The fields are blanked in between, so the asserts can only pass on values that
 * AppConfig.startup reads back from the store.
 */
package com.evsator.config;

import static org.junit.Assert.assertEquals;

import com.evsator.tiles.ConfigStore;
import com.evsator.translation.Translation;

import org.junit.Test;

import testutil.Emulator;

public class AppConfigTest {

    @Test
    public void savedSettingsAreBackAfterTheStoreReopens() throws Exception {
        Emulator.start();
        AppConfig.btAddress = "socket://127.0.0.1:5000";
        AppConfig.travelMode = 2;
        AppConfig.language = "NL";
        AppConfig.save();
        ConfigStore.close();
        // Blanking the fields means a startup that reads nothing would leave "" and 0, and the
        // asserts below would then fail.
        AppConfig.btAddress = "";
        AppConfig.travelMode = 0;
        AppConfig.language = "";
        ConfigStore.open();
        AppConfig.startup();
        assertEquals("socket://127.0.0.1:5000", AppConfig.btAddress);
        assertEquals(2, AppConfig.travelMode);
        // The language field is not compared directly; the text of translation entry 31 being
        // Dutch shows that "NL" was both saved and applied at startup.
        assertEquals("Ja", Translation.get(31));
    }
}
