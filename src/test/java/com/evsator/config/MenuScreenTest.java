/*
 * Tests menus built from menu files. They check that the default menu names every label that
 * NavController dispatches, that labels lead to the expected screens and saved settings, that a
 * menu file can open URLs and plug-in screens, and that a Dutch language and a custom menu chosen
 * in the advanced settings are used once they are saved. Menu items are chosen the way a user
 * does, by moving the cursor and pressing FIRE.
 */
package com.evsator.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.evsator.gps.GpsCallback;
import com.evsator.tiles.ConfigStore;
import com.evsator.translation.Translation;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Scanner;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

import testutil.Emulator;
import wt.api.WtScreen;

public class MenuScreenTest {

    /** A plug-in screen, as a menu file may name one. */
    public static class Plugin extends Form implements WtScreen {
        /**
         * Set by init; run uses it, so init must come first.
         */
        private Display display;

        /**
         * A menu file names the class, which is then built through this no-argument constructor.
         */
        public Plugin() {
            super("plug-in");
        }

        /**
         * Only the display is kept; the controller is not needed to show the form.
         */
        public void init(Display display, NavController nav) {
            this.display = display;
        }

        /**
         * Running the plug-in makes its own form the current screen.
         */
        public void run() {
            display.setCurrent(this);
        }
    }

    /**
     * Reads a field declared on owner, so an inherited field such as SettingsForm's saveCommand
     * can be named through the class that declares it.
     */
    private static Object get(Class<?> owner, Object o, String name) throws Exception {
        Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * Starts the emulator, waits for the root screen, and then shows the main menu; the menu
     * screen that appears is returned.
     */
    private static MenuScreen openMenu() throws Exception {
        Emulator.start();
        Emulator.waitForScreen(GpsCallback.class);
        Emulator.nav.showMainMenu(0);
        return (MenuScreen) Emulator.waitForScreen(MenuScreen.class);
    }

    /** Moves the cursor to the item with that label or setting and presses fire. */
    private static void choose(MenuScreen m, String label) throws Exception {
        // Each item is a String array whose index 1 is the label and index 2 the setting or
        // target.
        Vector<?> items = (Vector<?>) Emulator.field(m, "items");
        for (int i = 0; i < items.size(); i++) {
            String[] item = (String[]) items.elementAt(i);
            if (label.equals(item[1]) || label.equals(item[2])) {
                m.select(i);
                m.keyPressed(m.getKeyCode(Canvas.FIRE));
                return;
            }
        }
        // No item matched either field.
        fail("no item " + label);
    }

    /**
     * Opens the settings submenu menu_m2, chooses the entry, and returns the SettingsForm that
     * becomes the current screen once its form shows.
     */
    private static SettingsForm openSettings(String label) throws Exception {
        choose(openMenu(), "menu_m2");
        choose((MenuScreen) Emulator.current(), label);
        Emulator.waitForScreen(Form.class);
        return (SettingsForm) Emulator.nav.currentScreen;
    }

    /**
     * Presses the form's saveCommand, which is declared in SettingsForm, and waits until the root
     * screen is back.
     */
    private static void save(SettingsForm screen) throws Exception {
        screen.commandAction((Command) get(SettingsForm.class, screen, "saveCommand"), null);
        Emulator.waitForScreen(GpsCallback.class);
    }

    @Test
    public void defaultMenuNamesEveryLabelTheActionsKnow() throws Exception {
        InputStream in = getClass().getResourceAsStream("/Menus/menu.txt");
        // The "\A" delimiter makes the single token the whole stream.
        String menu = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        Set<String> named = new HashSet<String>();
        for (String line : menu.split("\n")) {
            // Fields are separated by "|"; every field after the first is a name the actions must
            // know.
            String[] f = line.split("\\|");
            for (int i = 1; i < f.length; i++) {
                named.add(f[i].trim());
                // substring(6) drops "menu_" and one more character, so "menu_m2" must have a
                // "[2]" section in the file.
                if (f[i].startsWith("menu_")) {
                    assertTrue(f[i], menu.contains("[" + f[i].substring(6).trim() + "]"));
                }
            }
        }
        // The controller source is read from the working directory, so the test must run from the
        // project root.
        String code = new String(Files.readAllBytes(
                Paths.get("src/main/java/com/evsator/config/NavController.java")), "UTF-8");
        // Collects every string compared with label.equals or id.equals, the names the controller
        // dispatches on.
        Matcher known = Pattern.compile("(label|id)\\.equals\\(\"(\\w+)\"\\)").matcher(code);
        int count = 0;
        while (known.find()) {
            assertTrue(known.group(2), named.contains(known.group(2)));
            count++;
        }
        // More than 30 matches shows the pattern still finds the dispatch code and is not passing
        // on nothing.
        assertTrue(count > 30);
        assertTrue(menu.contains("Report\n"));
    }

    @Test
    public void labelsLeadWhereTheActionsSendThem() throws Exception {
        // An empty menu name selects the default menu.
        AppConfig.menu = "";
        MenuScreen m = openMenu();
        choose(m, "menu_m2");
        choose(m, "menu_m5");
        // menu_m5 is a submenu, so the same MenuScreen stays shown with new items.
        assertSame(m, Emulator.current());
        // The height is taken before full screen is turned on, for the comparison at the end.
        int height = Emulator.nav.getRootScreen().getHeight();
        choose(m, "showfullscreen");
        assertTrue(AppConfig.fullScreen);
        // The restart must keep full screen both in AppConfig and in the stored settings text.
        Emulator.nav.restart();
        assertTrue(AppConfig.fullScreen);
        assertTrue(ConfigStore.readSettings().contains("fullScreen=true"));
        choose(m, "menu_m2");
        choose(m, "menu_m6");
        // Choosing bike mode sets travelMode to 1 and returns to the root screen.
        choose(m, "mode_bike");
        Emulator.waitForScreen(GpsCallback.class);
        assertEquals(1, AppConfig.travelMode);
        assertTrue("the root screen is shown full screen", Emulator.nav.getRootScreen().getHeight() > height);

        // the logging screen turns the log on; the comm screen keeps the GPS address
        SettingsForm logging = openSettings("logging");
        ((ChoiceGroup) Emulator.field(logging, "choices")).setSelectedIndex(1, true);
        // With choice 1 saved, logging is on, so the menu action below is written to log.txt.
        save(logging);
        SettingsForm comm = openSettings("communicationsettings");
        ((TextField) Emulator.field(comm, "addressField")).setString("socket://localhost:2947");
        save(comm);
        // The comm form's saved address field is what AppConfig.btAddress holds afterwards.
        assertEquals("socket://localhost:2947", AppConfig.btAddress);
        m = openMenu();
        choose(m, "menu_m3");
        String log = new String(Files.readAllBytes(Emulator.file("log.txt").toPath()), "UTF-8");
        // The log line shows that the menu action was recorded.
        assertTrue(log, log.contains("Menu action : menu_m3"));
        m.commandAction((Command) Emulator.field(m, "backCommand"), m);
        Emulator.waitForScreen(GpsCallback.class);

        // a message shows, and OK returns
        Emulator.nav.showMessage("Hello", false);
        // showMessage makes a DataLoader the current screen; OK is pressed only once its form
        // shows.
        DataLoader message = (DataLoader) Emulator.nav.currentScreen;
        Form form = (Form) Emulator.field(message, "form");
        while (Emulator.current() != form) {
            Thread.sleep(20);
        }
        // Without the exit flag, OK returns to the root screen instead of ending the MIDlet,
        // unlike ExitTest.
        message.commandAction((Command) Emulator.field(message, "okCommand"), form);
        Emulator.waitForScreen(GpsCallback.class);
    }

    @Test
    public void urlAndPluginLabelsOfAMenuFile() throws Exception {
        // Section [0] holds a URL containing a {gpsstatus} token, the Plugin class, and a class
        // name that does not exist.
        Emulator.write("Menus/test.txt", "[0]\nWeb|http://example.org/?gps={gpsstatus}\nPlug-in|"
                + Plugin.class.getName() + "\nHello|plug.NoSuchScreen\n");
        Emulator.start();
        final MicroEmulator host = MIDletBridge.getMicroEmulator();
        final Vector<Object> urls = new Vector<Object>();
        // The proxy records platformRequest URLs instead of opening them and forwards every other
        // call to the real emulator; returning Vector.add's boolean answers the request.
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {MicroEmulator.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("platformRequest")) {
                        return urls.add(args[0]);
                    }
                    return method.invoke(host, args);
                }));
        AppConfig.menu = "test.txt";
        try {
            MenuScreen m = openMenu();
            // The first item is selected when the menu opens, so FIRE requests its URL with the
            // token replaced by lastState.
            m.keyPressed(m.getKeyCode(Canvas.FIRE));
            assertEquals("http://example.org/?gps=" + Emulator.nav.lastState, urls.get(0));
            m.keyPressed(m.getKeyCode(Canvas.DOWN));
            m.keyPressed(m.getKeyCode(Canvas.FIRE));
            Emulator.waitForScreen(Plugin.class);
            // screenReturn leaves the plug-in and goes back to the root screen.
            Emulator.nav.screenReturn();
            Emulator.waitForScreen(GpsCallback.class);
            // requestAttention with the class name shows the plug-in without going through the
            // menu.
            Emulator.nav.requestAttention(Plugin.class.getName());
            Emulator.waitForScreen(Plugin.class);
            Emulator.nav.screenReturn();
            Emulator.waitForScreen(GpsCallback.class);
            // a misnamed class leaves the menu in place, and its Back returns to the root screen
            Emulator.nav.showMainMenu(0);
            m = (MenuScreen) Emulator.waitForScreen(MenuScreen.class);
            // The misnamed class is chosen through its setting field, since its label "Hello" is
            // not passed here.
            choose(m, "plug.NoSuchScreen");
            m.commandAction((Command) get(MenuScreen.class, m, "backCommand"), m);
            Emulator.waitForScreen(GpsCallback.class);
        } finally {
            AppConfig.menu = "";
            MIDletBridge.setMicroEmulator(host);
        }
    }

    @Test
    public void advancedSettingsSavedWithDutchShowDutchAfterTheRestart() throws Exception {
        // mine.txt has one section with a single item.
        Emulator.write("Menus/mine.txt", "[0]\n@166|exit\n");
        MenuScreen m = openMenu();
        choose(m, "menu_m2");
        choose(m, "menu_m5");
        // screendetails opens an AdvancedConfigScreen as the current screen.
        choose(m, "screendetails");
        Form form = (Form) Emulator.waitForScreen(Form.class);
        AdvancedConfigScreen screen = (AdvancedConfigScreen) Emulator.nav.currentScreen;
        // Both choice groups are checked against both names; only NL in the language group and
        // mine.txt in the menu group can match.
        for (String name : new String[] {"languageChoice", "menuChoice"}) {
            ChoiceGroup choice = (ChoiceGroup) Emulator.field(screen, name);
            for (int i = 0; i < choice.size(); i++) {
                if (choice.getString(i).equals("NL") || choice.getString(i).equals("mine.txt")) {
                    choice.setSelectedIndex(i, true);
                }
            }
        }
        try {
            screen.commandAction((Command) Emulator.field(screen, "saveCommand"), form);
            Emulator.waitForScreen(GpsCallback.class);
            // Translation entry 1 now gives the Dutch text.
            assertEquals("Annuleer", Translation.get(1));
            assertEquals("mine.txt", AppConfig.menu);
            // The menu built from mine.txt has exactly its one item.
            assertEquals(1, ((Vector<?>) Emulator.field(openMenu(), "items")).size());
            Emulator.nav.goBack();
            Emulator.waitForScreen(GpsCallback.class);
        } finally {
            AppConfig.menu = "";
        }
    }
}
