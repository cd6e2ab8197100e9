package com.evsator.config;

import com.evsator.translation.Translation;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * The screen of NavController.showMessage: the message with OK, which goes back, or ends the
 * MIDlet when exitAfter is set. With a resource (a record store name), OK shows only once a
 * DeferredCall has stored that record.
 */
public final class DataLoader implements Screen, CommandListener {

    public String message;
    public boolean exitAfter;
    public String resource;

    /** The resource is stored: the message says so and OK appears. */
    static void onLoaded(DataLoader source, String resource) {
        source.form.append(Translation.get(56));
        source.form.addCommand(source.okCommand);
    }

    private Display display;
    private NavController navigator;
    private Form form;
    private Command okCommand;

    public final void setUp(Display display, NavController navigator) {
        this.display = display;
        this.navigator = navigator;
        form = new Form(Translation.get(165));
        if (message != null) {
            form.append(message);
        }
        okCommand = new Command(Translation.get(0), Command.OK, 1);
        form.setCommandListener(this);
        if (resource == null) {
            form.addCommand(okCommand);
        } else {
            DeferredCall call = new DeferredCall(this);
            call.target = this;
            new Thread(call).start();
        }
    }

    public final void reset() {
    }

    public final void run() {
        display.setCurrent(form);
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command != okCommand) {
            return;
        }
        if (exitAfter) {
            navigator.handleMenuAction("exit");
        } else {
            navigator.goBack();
        }
    }
}
