package com.evsator.config;

import com.evsator.translation.Translation;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * A settings form: Save (text 0) stores the fields through AppConfig.save() and goes back, Back
 * (text 1) goes back unchanged.
 */
abstract class SettingsForm implements Screen, CommandListener {

    private Display display;
    private NavController navigator;
    private Form form;
    private Command saveCommand;
    private Command backCommand;

    /** The form's title text number. */
    abstract int title();

    /** Appends the fields, filled from AppConfig. */
    abstract void fill(Form form);

    /** Copies the fields into AppConfig. */
    abstract void store();

    public final void setUp(Display display, NavController navigator) {
        this.display = display;
        this.navigator = navigator;
        form = new Form(Translation.get(title()));
        fill(form);
        saveCommand = new Command(Translation.get(0), Command.OK, 1);
        backCommand = new Command(Translation.get(1), Command.BACK, 2);
        form.addCommand(saveCommand);
        form.addCommand(backCommand);
        form.setCommandListener(this);
    }

    public final void reset() {
    }

    public final void run() {
        display.setCurrent(form);
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == saveCommand) {
            store();
            AppConfig.save();
            navigator.goBack();
        } else if (command == backCommand) {
            navigator.goBack();
        }
    }
}
