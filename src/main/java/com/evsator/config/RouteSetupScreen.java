/*
 * Shows the types of one POI group as a multiple choice. When the group matches AppConfig.poiType,
 * the checks come from the saved filter. Ok joins the ids of the checked rows into filter and
 * copies poi into type. All and None set every check without leaving the screen.
 */
package com.evsator.config;

import com.evsator.nav.PoiLoader;
import com.evsator.translation.Translation;

import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * The POI types of group poi. Ok leaves the group in type and the chosen type ids, a comma list,
 * in filter; none chosen leaves it empty, which stands for the whole group.
 */
public final class RouteSetupScreen implements Screen, CommandListener {

    /**
     * Must be set before setUp, which loads the types of this group.
     */
    public int poi;
    public int type;
    public String filter;

    private static final Command okCommand = new Command(Translation.get(0), Command.OK, 1);
    private static final Command allCommand = new Command(Translation.get(130), Command.SCREEN, 2);
    private static final Command noneCommand = new Command(Translation.get(131), Command.SCREEN, 3);
    private static final Command backCommand = new Command(Translation.get(1), Command.BACK, 2);

    private Display display;
    private NavController navigator;
    private Form form;
    private ChoiceGroup choice;
    private Vector types;

    public final void setUp(Display display, NavController navigator) {
        this.display = display;
        this.navigator = navigator;
        form = new Form(Translation.get(133));
        choice = new ChoiceGroup(Translation.get(82), Choice.MULTIPLE);
        types = PoiLoader.types(poi);
        // the saved choice when this is the saved group, else every type
        String saved = poi == AppConfig.poiType && AppConfig.poiFilter.length() > 0
                ? "," + AppConfig.poiFilter + "," : null;
        for (int i = 0; i < types.size(); i++) {
            // Each row holds the type id at index 0 and the shown label at index 2.
            String[] row = (String[]) types.elementAt(i);
            choice.append(row[2], null);
            choice.setSelectedIndex(i, saved == null || saved.indexOf("," + row[0] + ",") >= 0);
        }
        form.append(choice);
        form.addCommand(okCommand);
        form.addCommand(allCommand);
        form.addCommand(noneCommand);
        form.addCommand(backCommand);
        form.setCommandListener(this);
    }

    public final void reset() {
    }

    public final void run() {
        display.setCurrent(form);
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == okCommand) {
            StringBuffer ids = new StringBuffer();
            for (int i = 0; i < types.size(); i++) {
                if (choice.isSelected(i)) {
                    // Ids are joined in row order without a trailing comma, e.g. ids 3 and 12
                    // checked give "3,12".
                    ids.append(ids.length() > 0 ? "," : "").append(((String[]) types.elementAt(i))[0]);
                }
            }
            // Neither type nor filter changes until Ok, so Back leaves both untouched.
            type = poi;
            filter = ids.toString();
            navigator.advanceRouteFlow();
        }
        if (command == allCommand || command == noneCommand) {
            for (int i = 0; i < types.size(); i++) {
                choice.setSelectedIndex(i, command == allCommand);
            }
        }
        if (command == backCommand) {
            navigator.goBack();
        }
    }
}
