/*
 * Checks that Translation.init puts the chosen language first in the available list, that Dutch
 * text replaces English, that an id with no Dutch text still gives English, and that id 999 gives
 * "N/A".
 */
package com.evsator.translation;

import static org.junit.Assert.*;

import org.junit.Test;

public class TranslationTest {

    @Test
    public void currentLanguageFirstAndDutchFallsBackToEnglish() {
        Translation.init("");
        assertArrayEquals(new String[] {"Default", "NL"}, Translation.getAvailableList());
        assertEquals("Yes", Translation.get(31));
        Translation.init("NL");
        assertArrayEquals(new String[] {"NL", "Default"}, Translation.getAvailableList());
        assertEquals("Ja", Translation.get(31));
        assertEquals("Import track settings", Translation.get(204));
        assertEquals("N/A", Translation.get(999));
    }
}
