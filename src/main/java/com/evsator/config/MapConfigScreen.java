/*
 * Edits the raster map settings in a form and writes them back to AppConfig in store(). It then
 * drops the cached root map, so the next configuredMap() call builds the map from the new values.
 */
package com.evsator.config;

import com.evsator.translation.Translation;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * mapconfig: the raster map's name, source folder URL, tile size, zoom levels and tile storage.
 */
public final class MapConfigScreen extends SettingsForm {

    private TextField name;
    private TextField source;
    private TextField tileSize;
    private TextField levels;
    private ChoiceGroup mode;

    final int title() {
        return 208;
    }

    final void fill(Form form) {
        name = new TextField(Translation.get(83), AppConfig.mapName, 64, TextField.ANY);
        source = new TextField(Translation.get(90), AppConfig.mapSource, 256, TextField.URL);
        tileSize = new TextField("Tile size", "" + AppConfig.mapTileSize, 4, TextField.NUMERIC);
        levels = new TextField("Levels", "" + AppConfig.mapLevels, 2, TextField.NUMERIC);
        mode = new ChoiceGroup("Tiles", ChoiceGroup.EXCLUSIVE,
                new String[] {"PNG files", ".wtin/.wtar"}, null);
        // Any mapMode other than 1 shows as the first choice, so store() writes 0 for it.
        mode.setSelectedIndex(AppConfig.mapMode == 1 ? 1 : 0, true);
        form.append(name);
        form.append(source);
        form.append(tileSize);
        form.append(levels);
        form.append(mode);
    }

    final void store() {
        AppConfig.mapName = name.getString().trim();
        AppConfig.mapSource = source.getString().trim();
        // An empty or non-numeric field keeps the old number, through number().
        AppConfig.mapTileSize = number(tileSize, AppConfig.mapTileSize);
        AppConfig.mapLevels = number(levels, AppConfig.mapLevels);
        AppConfig.mapMode = mode.getSelectedIndex();
        MapScreen.rootMap = null;
    }

    /**
     * Returns old when Integer.parseInt fails, as on an empty field. Any value that parses is
     * taken, zero or negative included.
     */
    private static int number(TextField field, int old) {
        try {
            return Integer.parseInt(field.getString());
        } catch (NumberFormatException e) {
            return old;
        }
    }
}
