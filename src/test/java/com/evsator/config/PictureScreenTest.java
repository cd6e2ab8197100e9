/*
 * Takes a picture through the "picture" menu action and checks that the status text names the
 * stored file, and that the file is a PNG under CurrentTraces.
 */
package com.evsator.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evsator.translation.Translation;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

import testutil.Emulator;

public class PictureScreenTest {

    @Test
    public void pictureStoresAPictureFileAndSaysSo() throws Exception {
        Emulator.start();
        Screen screen = Flow.menu("picture");
        // The take command is pressed only once the screen's form is displayed.
        Form form = (Form) Flow.shown(screen, "form");
        Flow.press(screen, "takeCommand", form);
        StringItem status = (StringItem) Emulator.field(screen, "status");
        // The status is filled in only after the picture is stored, so the test waits for any
        // text.
        Flow.until(() -> status.getText().length() > 0);
        String text = status.getText();
        // The status is translation 214 followed by the file name, which starts with "photo-".
        assertTrue(text, text.startsWith(Translation.get(214) + " photo-"));
        File picture = Emulator.file("CurrentTraces/" + text.substring(text.indexOf("photo-")));
        // Bytes 1 to 3 of a PNG file's signature read "PNG".
        assertEquals("PNG", new String(Files.readAllBytes(picture.toPath()), 1, 3, "ISO-8859-1"));
    }
}
