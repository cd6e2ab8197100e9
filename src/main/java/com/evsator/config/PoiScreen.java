/*
 * Lists the POI groups from PoiLoader.groups() as an exclusive choice and preselects the saved
 * AppConfig.poiType. On Ok it records the chosen index in selectedPoi before advancing the route
 * flow.
 */
package com.evsator.config;

import com.evsator.nav.PoiLoader;
import com.evsator.translation.Translation;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/** The first step of the POI flows: a POI group, whose number Ok leaves in selectedPoi. */
public final class PoiScreen implements Screen, CommandListener {

    /**
     * Index into the groups list; it is meaningful only after an Ok.
     */
    public int selectedPoi;

    private static final Command okCommand = new Command(Translation.get(0), Command.OK, 1);
    private static final Command backCommand = new Command(Translation.get(1), Command.BACK, 2);

    private Display display;
    private NavController navigator;
    private Form form;
    private ChoiceGroup groups;

    public final void setUp(Display display, NavController navigator) {
        this.display = display;
        this.navigator = navigator;
        form = new Form(Translation.get(132));
        groups = new ChoiceGroup(Translation.get(81), Choice.EXCLUSIVE, PoiLoader.groups(), null);
        // A saved type outside the current group list is ignored, which leaves the choice group's
        // default selection.
        if (AppConfig.poiType >= 0 && AppConfig.poiType < groups.size()) {
            groups.setSelectedIndex(AppConfig.poiType, true);
        }
        form.append(groups);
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
        // Ok does nothing when PoiLoader supplied no groups, so selectedPoi keeps its earlier
        // value.
        if (command == okCommand && groups.size() > 0) {
            selectedPoi = groups.getSelectedIndex();
            navigator.advanceRouteFlow();
        }
        // Back is checked separately, and it returns whether or not any groups exist.
        if (command == backCommand) {
            navigator.goBack();
        }
    }
}
