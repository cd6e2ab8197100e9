/*
 * Searches the place index in two presses. The first Ok runs Destination.search on the typed text
 * and lists up to MAX_HITS matching keys. A second Ok on the same text turns the selected hit into
 * an Area stored as navigator.routeSource. In street mode the search key is prefixed with the
 * current city's name, and that prefix is cut from the keys shown.
 */
package com.evsator.config;

import com.evsator.index.Query;
import com.evsator.nav.Area;
import com.evsator.nav.Destination;
import com.evsator.nav.PoiStore;
import com.evsator.nav.Position;
import com.evsator.translation.Translation;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Asks a city name (or, for RouteCalcScreen, a street of the city in nav.routeSource) and lists
 * the index keys it matches; Ok on an unchanged name takes the chosen one as nav.routeSource.
 */
public final class RouteScreen implements Screen, CommandListener {

    private static final Command backCommand = new Command(Translation.get(1), Command.BACK, 2);
    private static final Command okCommand = new Command(Translation.get(0), Command.OK, 1);
    private static final int MAX_HITS = 20;

    private final boolean street;
    private Display display;
    private NavController navigator;
    private Form form;
    private TextField nameField;
    private ChoiceGroup hitChoice;
    /**
     * Null until the first search; the comparison with searched keeps it from being read before
     * then.
     */
    private Query hits;
    /**
     * The normalised text of the last search.
     */
    private String searched;

    public RouteScreen() {
        this(false);
    }

    RouteScreen(boolean street) {
        this.street = street;
    }

    public final void setUp(Display display, NavController navigator) {
        this.display = display;
        this.navigator = navigator;
        form = new Form(Translation.get(street ? 109 : 106));
        nameField = new TextField(Translation.get(street ? 110 : 107), "", 40, TextField.ANY);
        hitChoice = new ChoiceGroup("", Choice.EXCLUSIVE);
        form.append(nameField);
        form.append(hitChoice);
        form.addCommand(okCommand);
        form.addCommand(backCommand);
        form.setCommandListener(this);
    }

    public final void reset() {
    }

    public final void run() {
        display.setCurrent(form);
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == backCommand) {
            navigator.goBack();
            return;
        }
        // Trimmed and lower-cased, so " Main " and "main" count as the same search.
        String text = nameField.getString().trim().toLowerCase();
        // In street mode the city name keeps its case, e.g. city Town and text main query
        // "Town/main".
        String prefix = street ? navigator.routeSource.name + "/" : "";
        // The no-hit placeholder is never chosen, because a second Ok needs at least one real hit;
        // otherwise it searches again.
        if (text.equals(searched) && hits.results.size() > 0) {
            choose(prefix);
            return;
        }
        // an empty name asks again
        if (text.length() == 0) {
            return;
        }
        searched = text;
        hits = Destination.search(street ? Destination.STREETS : Destination.CITIES, prefix + text, MAX_HITS);
        hitChoice.deleteAll();
        for (int i = 0; i < hits.results.size(); i++) {
            hitChoice.append(keyAt(i).substring(prefix.length()), null);
        }
        if (hits.results.size() == 0) {
            hitChoice.append(Translation.get(108), null);
        }
    }

    private String keyAt(int i) {
        // hits.keys maps each result's integer key to its index string.
        return (String) hits.keys.get(new Integer(hits.results.keyAt(i)));
    }

    private void choose(String prefix) {
        int i = hitChoice.getSelectedIndex();
        int[] ids = (int[]) hits.results.valueAt(i);
        // ids[1] to ids[4] give the area's bounds; ids[0] is not used here.
        Area area = new Area(ids[1], ids[2], ids[3], ids[4]);
        // A street area is named "street, city", e.g. "main, Town", while a city keeps its full
        // key.
        area.name = street ? keyAt(i).substring(prefix.length()) + ", " + navigator.routeSource.name : keyAt(i);
        // the POIci flow (flowState 3) searches POIs around the city
        if (navigator.flowState == 3) {
            if (navigator.pointStore == null) {
                navigator.pointStore = new PoiStore();
            }
            // The integer midpoint of the bounds, e.g. minX 100 and maxX 301 give 200.
            navigator.pointStore.center = new Position((area.minX + area.maxX) / 2, (area.minY + area.maxY) / 2, (byte) 0);
        }
        navigator.routeSource = area;
        navigator.advanceRouteFlow();
    }
}
