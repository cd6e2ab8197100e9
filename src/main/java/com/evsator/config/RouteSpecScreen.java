/*
 * Lists the non-empty fields of spec under consecutive text labels and offers commands for what it
 * holds. Call and Open website hand a URL to the platform through the MIDlet. As destination
 * advances the route flow, and Back returns.
 */
package com.evsator.config;

import com.evsator.nav.RouteSpec;
import com.evsator.tiles.Logger;
import com.evsator.translation.Translation;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

/** One POI's details, with Call and Open website when it has them, and As destination. */
public final class RouteSpecScreen implements Screen, CommandListener {

    /**
     * Must be set before setUp. Every text field must be non-null, and an empty string means the
     * value is absent.
     */
    public RouteSpec spec;

    private static final Command destinationCommand = new Command(Translation.get(126), Command.OK, 1);
    private static final Command callCommand = new Command(Translation.get(75), Command.ITEM, 2);
    private static final Command websiteCommand = new Command(Translation.get(76), Command.ITEM, 3);
    private static final Command backCommand = new Command(Translation.get(1), Command.BACK, 2);

    private Display display;
    private NavController navigator;
    private Form form;

    public final void setUp(Display display, NavController navigator) {
        this.display = display;
        this.navigator = navigator;
        form = new Form(spec.name);
        String[] values = {spec.name, spec.description, spec.hours, spec.operator, spec.phone,
            spec.score, spec.website, spec.source};
        for (int i = 0; i < values.length; i++) {
            if (values[i].length() > 0) {
                // The label number is 83 plus the field's position in values, so the array order
                // fixes which label each field gets.
                form.append(new StringItem(Translation.get(83 + i), values[i]));
            }
        }
        form.addCommand(destinationCommand);
        // Call and Open website are offered only when their field is non-empty.
        if (spec.phone.length() > 0) {
            form.addCommand(callCommand);
        }
        if (spec.website.length() > 0) {
            form.addCommand(websiteCommand);
        }
        form.addCommand(backCommand);
        form.setCommandListener(this);
    }

    public final void reset() {
    }

    public final void run() {
        display.setCurrent(form);
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == destinationCommand) {
            navigator.advanceRouteFlow();
        }
        if (command == callCommand || command == websiteCommand) {
            // A phone number becomes a tel: URL, e.g. 5551234 gives tel:5551234; the website is
            // passed as stored.
            String url = command == callCommand ? "tel:" + spec.phone : spec.website;
            try {
                navigator.midlet.platformRequest(url);
            } catch (Exception e) {
                Logger.log("Failed opening " + url + " : " + e.getMessage());
            }
        }
        if (command == backCommand) {
            navigator.goBack();
        }
    }
}
