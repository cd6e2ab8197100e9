/*
 * Edits the Bluetooth GPS connection URL. setUp fills a URL text field from AppConfig.btAddress,
 * run shows the form, and Ok copies the trimmed text back before advancing the route flow.
 */
package com.evsator.config;

import com.evsator.translation.Translation;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * The Bluetooth GPS step of the GPS flow: the device's connection URL, kept in AppConfig.btAddress.
 */
public final class OptionsScreen implements Screen, CommandListener {

    private static final Command backCommand = new Command(Translation.get(1), Command.BACK, 2);
    private static final Command okCommand = new Command(Translation.get(0), Command.OK, 1);

    private Display display;
    private NavController navigator;
    private Form form;
    private TextField address;

    public final void setUp(Display display, NavController navigator) {
        this.display = display;
        this.navigator = navigator;
        form = new Form(Translation.get(119));
        // Holds up to 256 characters under the URL input constraint. The field is filled only
        // here, so a later change to AppConfig.btAddress shows only after setUp runs again.
        address = new TextField(null, AppConfig.btAddress, 256, TextField.URL);
        form.append(address);
        form.append(Translation.get(105));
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
            // Back leaves AppConfig.btAddress unchanged, but the field keeps any typed text for
            // its next showing.
            navigator.goBack();
        } else if (command == okCommand) {
            // Spaces around the text are cut before it is stored, so a blank field stores an empty
            // string.
            AppConfig.btAddress = address.getString().trim();
            navigator.advanceRouteFlow();
        }
    }
}
