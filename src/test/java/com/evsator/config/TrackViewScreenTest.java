/*
 * Opens the View_Track screen twice. With no trace file it shows one no-track text; with a
 * two-segment GPX it shows the figures the loaded Track computes. Trip figures cover the whole
 * file, while track figures cover only the last segment. The pt helper builds one point on a fixed
 * date with a given elevation and time.
 */
package com.evsator.config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.evsator.nav.Track;
import com.evsator.translation.Translation;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

import testutil.Emulator;

public class TrackViewScreenTest {

    /**
     * Longitude is fixed at 4.0, so distances come from latitude steps alone.
     */
    private static String pt(String lat, int ele, String time) {
        return "<trkpt lat=\"" + lat + "\" lon=\"4.0\"><ele>" + ele + "</ele><time>2024-05-01T" + time + "</time></trkpt>";
    }

    private static Form viewTrack() throws Exception {
        return (Form) Flow.shown(Flow.menu("View_Track"), "form");
    }

    @Test
    public void trackScreenShowsGpxGpxFiguresOrNoTrack() throws Exception {
        Emulator.start();
        Form form = viewTrack();
        assertEquals(Translation.get(157), ((StringItem) form.get(0)).getText());
        // Goes back so that the next viewTrack builds the screen anew and reads the file written
        // below.
        Emulator.nav.goBack();

        // trip: the file, track: its last segment
        Emulator.write("CurrentTraces/gpx.gpx", "<gpx version=\"1.1\"><trk><name>t</name><trkseg>"
                + pt("50.000", 100, "10:00:00Z") + pt("50.001", 110, "10:01:00Z")
                + "</trkseg><trkseg>" + pt("50.002", 110, "10:10:00Z")
                + pt("50.003", 105, "10:10:10Z") + pt("50.004", 120, "11:10:20.5+01:00")
                + "</trkseg></trk></gpx>");
        form = viewTrack();
        // Worked figures: trip distance 333 is three in-segment steps of 111 m (the gap between
        // segments is not counted), and track distance 222 is two steps. The last time,
        // 11:10:20.5+01:00, is 10:10:20.5Z, so the trip lasts 620500 ms and the track 20500 ms.
        // Max speed is 111 m in 10 s, so 1110 cm/s. Climb is 10 + 15 and descent is 5.
        Track t = Emulator.nav.loadedTrack;
        // 0.001 degree of latitude is 111 m; speeds are cm/s
        assertArrayEquals(new long[] {333, 222, 620500, 20500, 53, 1082, 1110, 100, 120, 25, 5},
                new long[] {t.tripDistance(), t.trackDistance(), t.tripTime(), t.trackTime(), t.averageTripSpeed(),
                    t.averageTrackSpeed(), t.maxSpeed(), t.minAltitude(), t.maxAltitude(), t.climb(), t.descent()});
        // Item 3 is the track distance; item 0 is the trip time, 620.5 s cut to 0:10:20.
        StringItem trackDistance = (StringItem) form.get(3);
        assertEquals(Translation.get(149), trackDistance.getLabel());
        assertEquals("222 m", trackDistance.getText());
        assertEquals("0:10:20", ((StringItem) form.get(0)).getText());
        // The template expands the climb and descent with units dropped.
        assertEquals("25 5", Emulator.nav.getAttributeValue("{climb.m} {descent.m}"));
    }
}
