/*
 * Drives the "gps" menu flow for each GPS type and checks what the overlay then shows. Bluetooth
 * (type 0) and COM (type 3) connect to a local socket that serves an NMEA feed; internal GPS (1)
 * reads fixes from the file named by location.file; no GPS (2) takes the centre of the chosen
 * area. The results are read through TextOverlay.expandTemplate and the controller's lastState,
 * lastLocation and root screen.
 */
package com.evsator.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.evsator.gps.GpsCallback;
import com.evsator.nav.Area;
import com.evsator.render.TextOverlay;

import java.io.File;
import java.io.FileWriter;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.Test;

import testutil.Emulator;

public class GpsFlowTest {

    /**
     * One fix as GGA, GSA, GSV and RMC sentences. 33°26.934' S is -33.4489 degrees, and 20.0 knots
     * times 1.852 is 37.04 km/h, which gives the 37 expected below; 08 satellites and 545.4 m of
     * altitude come from the GGA line.
     */
    static final String FIX = "$GPGGA,123519,3326.934,S,07040.158,W,1,08,0.9,545.4,M,46.9,M,,*4F\n"
            + "$GPGSA,A,3,04,05,,09,12,,,24,,,,,2.5,1.3,2.1*39\n"
            + "$GPGSV,2,1,08,01,40,083,46,02,17,308,41,12,07,344,39,14,22,228,45*75\n"
            + "$GPRMC,123519,A,3326.934,S,07040.158,W,020.0,084.4,230394,003.1,W*64\n";
    /**
     * Latitude, speed in km/h, GPS status, satellite count and altitude in metres, separated by
     * spaces, so a single string comparison checks all five.
     */
    static final String TOKENS = "{pos.lats} {curspd.pkmh} {gpsstatus} {satcount} {alt.m}";

    NavController nav;

    /**
     * Every test starts the emulator again and works on the controller it creates.
     */
    @Before
    public void start() throws Exception {
        Emulator.start();
        nav = Emulator.nav;
    }

    /** From the menu's "gps" label, chooses the GPS type and returns the next screen of the flow. */
    Screen choose(int type) throws Exception {
        // The main menu is shown first so that the "gps" label is dispatched from the same
        // starting state on each call.
        nav.showMainMenu(0);
        nav.handleMenuAction("gps");
        // The "gps" action leaves a StreamReader as the current screen; its list holds the GPS
        // types by index.
        StreamReader reader = (StreamReader) nav.currentScreen;
        List list = (List) Emulator.field(reader, "list");
        // The list must be on the display before it is selected, otherwise the selection could
        // land on a list that is not shown yet.
        assertSame(list, Emulator.waitForScreen(List.class));
        list.setSelectedIndex(type, true);
        // SELECT_COMMAND stands in for tapping the chosen list item.
        reader.commandAction(List.SELECT_COMMAND, list);
        return nav.currentScreen;
    }

    /**
     * Types the address into the screen's address field and presses its OK command, with no source
     * Displayable.
     */
    void enter(Screen screen, String address) throws Exception {
        ((TextField) Emulator.field(screen, "address")).setString(address);
        ((CommandListener) screen).commandAction((Command) Emulator.field(screen, "okCommand"), null);
    }

    /**
     * Polls the overlay text every 20 ms, up to 500 times (about ten seconds). The last text is
     * returned even on a timeout, so the caller's assertEquals shows what was actually displayed.
     */
    String await(String expected) throws Exception {
        String shown = null;
        for (int i = 0; i < 500 && !expected.equals(shown); i++) {
            Thread.sleep(20);
            shown = TextOverlay.expandTemplate(TOKENS, nav);
        }
        return shown;
    }

    @Test
    public void bluetoothAndComReadAnNmeaFeedAndDropABadChecksum() throws Exception {
        // The step of 3 runs only types 0 and 3, Bluetooth and COM, which both read a socket URL.
        for (int type = 0; type <= 3; type += 3) {
            // An ephemeral port with backlog 1 on loopback, so each pass gets its own free port.
            ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
            // Without the ten second accept timeout, a source that never connects would hang the
            // test instead of failing it.
            server.setSoTimeout(10000);
            enter(choose(type), "socket://127.0.0.1:" + server.getLocalPort());
            assertEquals(type, AppConfig.gpsMode);
            // Blocks until the GPS source opens the socket URL that was entered.
            Socket client = server.accept();
            OutputStream out = client.getOutputStream();
            out.write(FIX.getBytes());
            out.flush();
            assertEquals("-33.448898 37 2 08 545", await("-33.448898 37 2 08 545"));
            // The GSV sentence is kept as received, so its prefix still shows page 1 of 2 and 08
            // satellites.
            assertTrue(nav.getGsvSentence().startsWith("$GPGSV,2,1,08"));
            // a wrong checksum is dropped; the end of the feed is a failed source
            out.write("$GPRMC,123520,A,5000.000,N,00400.000,E,000.0,000.0,230394,,*00\n".getBytes());
            // Closing the socket ends the feed, which the source treats as a failure.
            client.close();
            server.close();
            // The latitude stays at the first fix, because the bad RMC line was dropped, while the
            // status turns from 2 to 3.
            assertEquals("-33.448898 37 3 08 545", await("-33.448898 37 3 08 545"));
        }
    }

    /**
     * An empty Bluetooth address must leave lastState at 3 with no GPS provider attached to the
     * root screen.
     */
    @Test
    public void emptyBluetoothAddressFailsWithNoSource() throws Exception {
        enter(choose(0), "");
        // Waits up to about five seconds for the source to report state 3.
        for (int i = 0; i < 250 && nav.lastState != 3; i++) {
            Thread.sleep(20);
        }
        assertEquals(3, nav.lastState);
        assertNull(nav.getRootScreen().gpsProvider);
    }

    @Test
    public void internalGpsFollowsThePositionsFile() throws Exception {
        System.clearProperty("location.file"); // no provider: a failed source
        choose(1);
        // The first choice, made with no location file, has to reach state 3 before the file is
        // written and type 1 is chosen again.
        for (int i = 0; i < 250 && nav.lastState != 3; i++) {
            Thread.sleep(20);
        }
        assertEquals(3, nav.lastState);
        // Each line is latitude, longitude, altitude and a speed; 12.5 times 3.6 is the 45 km/h
        // expected, and the last line's latitude 52.002 and altitude 12 are the values the overlay
        // ends on.
        File fixes = File.createTempFile("fixes", ".txt");
        FileWriter w = new FileWriter(fixes);
        w.write("52.0,5.0,10,12.5\n52.001,5.001,11,12.5\n52.002,5.002,12,12.5\n");
        w.close();
        System.setProperty("location.file", fixes.getPath());
        // Fixes are replayed every 100 ms, so all three lines are read well within await's ten
        // seconds.
        System.setProperty("location.interval", "100");
        choose(1);
        assertEquals(1, AppConfig.gpsMode);
        // The internal source gives no satellite count, so that token expands to "null".
        assertEquals("52.001984 45 2 null 12", await("52.001984 45 2 null 12"));
    }

    @Test
    public void noGpsReportsTheCentreOfTheChosenCity() throws Exception {
        choose(2);
        // The area spans 4.0 to 4.2 E and 50.0 to 50.4 N in microdegrees, so its centre is
        // (4100000, 50200000).
        nav.routeSource = new Area(4000000, 50000000, 4200000, 50400000);
        // Two steps of the route flow take the area as the chosen city, after which the root
        // screen uses its mock source.
        nav.advanceRouteFlow();
        nav.advanceRouteFlow();
        GpsCallback root = nav.getRootScreen();
        assertSame(root.mockSource, root.gpsProvider);
        assertEquals(2, AppConfig.gpsMode);
        assertEquals(4100000, root.getCenter().x);
        assertEquals(50200000, root.getCenter().y);
        // A tolerance of 16 units is allowed on the reported location.
        assertEquals(4100000, nav.lastLocation.x, 16);
        assertEquals(50200000, nav.lastLocation.y, 16);
    }
}
