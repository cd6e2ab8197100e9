/*
 * Lets the user edit the GPS connection string kept in AppConfig.btAddress, shown above a COM port
 * example and a socket example. setUp() must run before run(), because it builds the form that
 * run() shows. OK trims and stores the text and moves the route flow on; Back goes back and leaves
 * the address unchanged.
 */
package com.evsator.config;

import com.evsator.translation.Translation;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * The COM port and HGE-100 step of the GPS flow: the connection string, kept in
 * AppConfig.btAddress, with the standard COM and socket values as examples. "Skip GPS init"
 * returns and leaves the GPS as it was.
 */
public final class ChoiceScreen implements Screen, CommandListener {

    /**
     * Static, so the labels come from Translation when the class is first initialised and do not
     * follow a later change of language.
     */
    private static final Command backCommand = new Command(Translation.get(111), Command.BACK, 2);
    private static final Command okCommand = new Command(Translation.get(0), Command.OK, 1);

    private Display display;
    private NavController navigator;
    private Form form;
    private TextField address;

    public final void setUp(Display display, NavController navigator) {
        this.display = display;
        this.navigator = navigator;
        form = new Form(Translation.get(112));
        // Starts from the current address and accepts up to 256 characters.
        address = new TextField(Translation.get(113), AppConfig.btAddress, 256, TextField.ANY);
        form.append(address);
        form.append(new StringItem(Translation.get(114), null));
        form.append(new StringItem(Translation.get(224), "comm:COM1;baudrate=4800"));
        form.append(new StringItem(Translation.get(225), "socket://localhost:5000"));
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
        } else if (command == okCommand) {
            // Only the value in memory changes; nothing here calls AppConfig.save.
            AppConfig.btAddress = address.getString().trim();
            navigator.advanceRouteFlow();
        }
    }
}
