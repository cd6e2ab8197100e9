/*
 * Shows one waypoint's label, description and coordinates, and Go passes it on as target before
 * advancing the route flow. The form's text is built in setUp, so waypoint must be set before
 * setUp for it to appear. Without a waypoint the form is empty and Go does nothing.
 */
package com.evsator.config;

import com.evsator.translation.Translation;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public final class RouteResultScreen implements Screen, CommandListener {

    /**
     * Read only once, in setUp.
     */
    public com.evsator.nav.Waypoint waypoint;
    /**
     * Set only by Go; Back leaves it as it was.
     */
    public com.evsator.nav.Waypoint target;

    private static final Command backCommand = new Command(Translation.get(1), Command.BACK, 2);
    private static final Command goCommand = new Command(Translation.get(162), Command.OK, 1);

    private Display display;
    private NavController navigator;
    private Form form;

    public final void setUp(Display display, NavController navigator) {
        this.display = display;
        this.navigator = navigator;
        form = new Form(Translation.get(141));
        form.addCommand(backCommand);
        form.addCommand(goCommand);
        form.setCommandListener(this);
        if (waypoint != null) {
            form.append(new StringItem(null, waypoint.label()));
            // A null description adds no line.
            if (waypoint.desc != null) {
                form.append(new StringItem(null, waypoint.desc));
            }
            form.append(new StringItem(null, waypoint.coords()));
        }
    }

    public final void reset() {
    }

    public final void run() {
        display.setCurrent(form);
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == backCommand) {
            navigator.goBack();
        } else if (command == goCommand && waypoint != null) {
            target = waypoint;
            navigator.advanceRouteFlow();
        }
    }
}
