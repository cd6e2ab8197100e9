/*
 * Builds a list of POIs sorted by distance from a starting point and lets the user page through
 * and filter it. run builds the form once. fill rebuilds the visible page from sorted and keeps
 * shown index-for-index with the choice group. chosen maps the selection back to a RouteSpec.
 * Detail and As destination store that RouteSpec in navigator.routeSpec before moving on.
 */
package com.evsator.config;

import com.evsator.nav.PoiLoader;
import com.evsator.nav.Position;
import com.evsator.nav.RouteSpec;
import com.evsator.tiles.ConfigStore;
import com.evsator.translation.Translation;

import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * The POIs of group category and type ids options nearest reference (the map centre without
 * one), a page at a time, their names narrowed by the search text. Detail shows the chosen one,
 * As destination routes to it.
 */
public final class RouteDetailsScreen implements Screen, CommandListener {

    /**
     * category, options and reference are read only on the first run, so they must be set before
     * it; later changes have no effect.
     */
    public int category;
    public String options;
    public Position reference;

    private static final int PAGE = 10;

    private static final Command detailCommand = new Command(Translation.get(124), Command.ITEM, 1);
    private static final Command destinationCommand = new Command(Translation.get(126), Command.OK, 1);
    private static final Command moreCommand = new Command(Translation.get(125), Command.SCREEN, 2);
    private static final Command searchCommand = new Command(Translation.get(136), Command.SCREEN, 2);
    private static final Command backCommand = new Command(Translation.get(1), Command.BACK, 2);

    private Display display;
    private NavController navigator;
    private Form form;
    private TextField search;
    private ChoiceGroup list;
    private RouteSpec[] sorted;
    /**
     * Parallel to list: element i is the RouteSpec behind choice i.
     */
    private final Vector shown = new Vector();
    /**
     * The point that distances are measured from, fixed at the first run.
     */
    private Position from;
    /**
     * How many matches fill shows; More grows it by PAGE.
     */
    private int count = PAGE;

    /** With use, the chosen POI becomes the one the flow goes on with. */
    public final void confirm(boolean use) {
        if (use) {
            navigator.routeSpec = chosen();
        }
    }

    public final void setUp(Display display, NavController navigator) {
        this.display = display;
        this.navigator = navigator;
    }

    public final void reset() {
    }

    /** The list is made on the first run, once reference is set. */
    public final void run() {
        if (form == null) {
            // Without a reference, the map centre at that moment is used.
            from = reference != null ? reference : navigator.getRootScreen().getCenter();
            sorted = PoiLoader.read(category, options).byDistance(from);
            form = new Form(Translation.get(128));
            search = new TextField(Translation.get(129), "", 32, TextField.ANY);
            list = new ChoiceGroup(null, Choice.EXCLUSIVE);
            form.append(search);
            form.append(list);
            form.addCommand(detailCommand);
            form.addCommand(destinationCommand);
            form.addCommand(moreCommand);
            form.addCommand(searchCommand);
            form.addCommand(backCommand);
            form.setCommandListener(this);
            fill();
        }
        display.setCurrent(form);
    }

    private void fill() {
        list.deleteAll();
        shown.removeAllElements();
        // Matching is a case-insensitive substring test, so an empty search text matches every
        // POI.
        String text = search.getString().toLowerCase();
        // Stops after count matches, e.g. with count 20 and 35 matches only the nearest 20 are
        // listed.
        for (int i = 0; i < sorted.length && shown.size() < count; i++) {
            if (sorted[i].name.toLowerCase().indexOf(text) >= 0) {
                shown.addElement(sorted[i]);
                list.append(sorted[i].name + " "
                        + ConfigStore.distanceText(from.distanceTo(sorted[i].position)), null);
            }
        }
    }

    private RouteSpec chosen() {
        int i = list.getSelectedIndex();
        // An index of -1, as with an empty list, gives null.
        return i < 0 ? null : (RouteSpec) shown.elementAt(i);
    }

    public final void commandAction(Command command, Displayable displayable) {
        if ((command == detailCommand || command == destinationCommand) && chosen() != null) {
            confirm(true);
            if (command == detailCommand) {
                navigator.showPoiDetails(true);
            } else {
                navigator.advanceRouteFlow();
            }
        }
        if (command == moreCommand || command == searchCommand) {
            // More adds a page and keeps the text. Search restarts at one page with the current
            // text, e.g. count 30 after two More presses drops back to 10.
            count = command == moreCommand ? count + PAGE : PAGE;
            fill();
        }
        if (command == backCommand) {
            navigator.goBack();
        }
    }
}
