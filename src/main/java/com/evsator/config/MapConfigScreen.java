package com.evsator.config;

import com.evsator.translation.Translation;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * mapconfig: the raster map's name, source folder URL, tile size, zoom levels and tile storage.
 */
public final class MapConfigScreen implements Screen, CommandListener {

    private static final Command saveCommand = new Command(Translation.get(0), Command.OK, 1);
    private static final Command backCommand = new Command(Translation.get(1), Command.BACK, 2);

    private Display display;
    private NavController navigator;
    private Form form;
    private TextField name;
    private TextField source;
    private TextField tileSize;
    private TextField levels;
    private ChoiceGroup mode;

    public final void setUp(Display display, NavController navigator) {
        this.display = display;
        this.navigator = navigator;
        form = new Form(Translation.get(208));
        name = new TextField(Translation.get(83), AppConfig.mapName, 64, TextField.ANY);
        source = new TextField(Translation.get(90), AppConfig.mapSource, 256, TextField.URL);
        tileSize = new TextField("Tile size", "" + AppConfig.mapTileSize, 4, TextField.NUMERIC);
        levels = new TextField("Levels", "" + AppConfig.mapLevels, 2, TextField.NUMERIC);
        mode = new ChoiceGroup("Tiles", ChoiceGroup.EXCLUSIVE,
                new String[] {"PNG files", ".wtin/.wtar"}, null);
        mode.setSelectedIndex(AppConfig.mapMode == 1 ? 1 : 0, true);
        form.append(name);
        form.append(source);
        form.append(tileSize);
        form.append(levels);
        form.append(mode);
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
            AppConfig.mapName = name.getString().trim();
            AppConfig.mapSource = source.getString().trim();
            AppConfig.mapTileSize = number(tileSize, AppConfig.mapTileSize);
            AppConfig.mapLevels = number(levels, AppConfig.mapLevels);
            AppConfig.mapMode = mode.getSelectedIndex();
            AppConfig.save();
            MapScreen.rootMap = null;
        }
        navigator.goBack();
    }

    private static int number(TextField field, int old) {
        try {
            return Integer.parseInt(field.getString());
        } catch (NumberFormatException e) {
            return old;
        }
    }
}
