/*
 * Reads a menu text file, keeps the items of one numbered section, and draws them as a scrolling
 * list with a highlighted cursor. showMenu() loads and parses the file. shownItems() is rebuilt on
 * every paint and key press: it translates "@N" prefixes, drops items whose tokens have no value
 * and clamps cursor into range. Up and Down wrap around the shown items, and Fire or the select
 * command runs activate(), which either flips a setting or passes a label to
 * NavController.handleMenuAction. setUp() must run first, since shownItems() uses navigator.
 */
package com.evsator.config;

import com.evsator.render.TextOverlay;
import com.evsator.tiles.ConfigStore;
import com.evsator.translation.Translation;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * One menu of the menu file (AppConfig.menu in Menus/ under the root, else the default Menus/menu.txt),
 * with a cursor over its shown items. "[N]" starts menu N; each line after it is an item
 * "text|label|setting": the text may start with "@N" for Translation.get(N) and may hold {tokens}
 * (the item is hidden while one has no value), the label is handed to handleMenuAction, and a
 * setting names a toggle of NavController.
 */
public final class MenuScreen extends Canvas implements Screen, CommandListener {

    private static final String DEFAULT_MENU = "menu.txt";

    /**
     * Indexes the shown items, not items. select() sets it without a check, and shownItems() pulls
     * it back into range.
     */
    public int cursor;
    /**
     * Index of the first item drawn; paint() moves it so that the cursor stays visible.
     */
    private int top;
    /** The items of the shown menu: {text, label, setting}, label and setting null when absent. */
    private Vector items = new Vector();

    private Display display;
    private NavController navigator;
    private Command selectCommand;
    private Command backCommand;

    public final void showMenu(int menu) {
        String base = AppConfig.rootPath + "Menus/";
        String text = null;
        if (AppConfig.menu != null && AppConfig.menu.length() > 0) {
            // A missing or unreadable custom file gives null and falls through to the default
            // file. If both fail, parse() gets null and the menu is empty.
            text = read(base + AppConfig.menu);
        }
        if (text == null) {
            text = read(base + DEFAULT_MENU);
        }
        items = parse(text, menu);
        repaint();
    }

    public final void select(int index) {
        cursor = index;
        repaint();
    }

    private static String read(String path) {
        // Returns null when the stream cannot be opened or when reading or the UTF-8 decoding
        // throws.
        InputStream in = ConfigStore.openStream(path);
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[512];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), "UTF-8");
        } catch (Exception e) {
            return null;
        } finally {
            try {
                in.close();
            } catch (Exception e) {
            }
        }
    }

    private static Vector parse(String text, int menu) {
        Vector result = new Vector();
        boolean inMenu = false;
        int start = 0;
        while (text != null && start < text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            String line = text.substring(start, end).trim();
            start = end + 1;
            if (line.length() == 0 || line.charAt(0) == '#') {
                continue;
            }
            if (line.charAt(0) == '[' && line.endsWith("]")) {
                // The number between the brackets is compared as text after trimming, so "[ 3 ]"
                // opens menu 3 but "[03]" does not. A later section with the same number adds its
                // items too, and lines before any header are ignored.
                inMenu = line.substring(1, line.length() - 1).trim().equals("" + menu);
            } else if (inMenu) {
                String[] item = new String[3];
                // Example: "@12 Map|map|" gives "@12 Map", then "map", then an empty third part
                // that is stored as null. The third part takes the rest of the line, bars
                // included, because bar is only searched for the first two parts.
                for (int i = 0; i < 3; i++) {
                    int bar = i < 2 ? line.indexOf('|') : -1;
                    String part = bar < 0 ? line : line.substring(0, bar);
                    item[i] = part.length() > 0 ? part : null;
                    line = bar < 0 ? "" : line.substring(bar + 1);
                }
                result.addElement(item);
            }
        }
        return result;
    }

    /** The items shown now: {shown text, label, setting}. */
    private Vector shownItems() {
        Vector shown = new Vector();
        for (int i = 0; i < items.size(); i++) {
            String[] item = (String[]) items.elementAt(i);
            String text = item[0] == null ? "" : item[0];
            int end = 1;
            // end stops at the first non-digit after index 1. For "@12 Map" it is 3, so the text
            // becomes Translation.get(12) plus " Map"; a lone "@" or "@x" leaves end at 1 and the
            // text unchanged.
            while (end < text.length() && Character.isDigit(text.charAt(end))) {
                end++;
            }
            if (text.startsWith("@") && end > 1) {
                // "@N" and what follows it
                text = Translation.get(Integer.parseInt(text.substring(1, end))) + text.substring(end);
            }
            // A null result hides the item for this call only; the next call checks it again.
            text = navigator.getAttributeValue(text);
            if (text != null) {
                shown.addElement(new String[] {text, item[1], item[2]});
            }
        }
        // Keeps cursor inside the list. With no items shown it ends at 0, and activate() guards
        // that case by checking the size.
        if (cursor >= shown.size()) {
            cursor = shown.size() - 1;
        }
        if (cursor < 0) {
            cursor = 0;
        }
        return shown;
    }

    public final void setUp(Display display, NavController navigator) {
        this.display = display;
        this.navigator = navigator;
        setTitle(Translation.get(164));
        selectCommand = new Command(Translation.get(0), Command.OK, 1);
        backCommand = new Command(Translation.get(167), Command.BACK, 2);
        addCommand(selectCommand);
        addCommand(backCommand);
        setCommandListener(this);
    }

    public final void reset() {
    }

    public final void run() {
        display.setCurrent(this);
        repaint();
    }

    /** A toggle flips its setting; any other item runs its label, and the menu stays on true. */
    private void activate() {
        Vector shown = shownItems();
        if (shown.size() == 0) {
            return;
        }
        // cursor is in range here because shownItems() has just clamped it against this same list.
        String[] item = (String[]) shown.elementAt(cursor);
        if (item[2] != null) {
            navigator.toggleSetting(item[2]);
            repaint();
        } else if (navigator.handleMenuAction(item[1])) {
            repaint();
        }
    }

    protected final void keyPressed(int keyCode) {
        int action = 0;
        try {
            // getGameAction throws IllegalArgumentException for a key code that is not valid, and
            // such a key is ignored.
            action = getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
            return;
        }
        int count = shownItems().size();
        if (action == UP && count > 0) {
            // Adding count before the modulo keeps the result non-negative: with four items, Up
            // from 0 gives (0 + 4 - 1) % 4 = 3.
            select((cursor + count - 1) % count);
        } else if (action == DOWN && count > 0) {
            select((cursor + 1) % count);
        } else if (action == FIRE) {
            activate();
        }
    }

    protected final void paint(Graphics g) {
        int width = getWidth();
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, width, getHeight());
        // Before setUp() there is no navigator, so only the blank background is drawn.
        if (navigator == null) {
            return;
        }
        TextOverlay.updateTimes(navigator);
        Font font = Font.getDefaultFont();
        g.setFont(font);
        int row = font.getHeight() + 4;
        Vector shown = shownItems();
        // At least one row, even on a very short canvas.
        int rows = Math.max(1, getHeight() / row);
        // Scrolls just enough to show the cursor: with a 200-pixel canvas and 20-pixel rows, rows
        // is 10, and cursor 12 with top 0 moves top to 3, so items 3 to 12 are drawn.
        if (cursor < top) {
            top = cursor;
        } else if (cursor >= top + rows) {
            top = cursor - rows + 1;
        }
        for (int i = top; i < shown.size() && i < top + rows; i++) {
            String[] item = (String[]) shown.elementAt(i);
            int y = (i - top) * row;
            if (i == cursor) {
                g.setColor(0x3060C0);
                g.fillRect(0, y, width, row);
            }
            g.setColor(i == cursor ? 0xFFFFFF : 0x000000);
            int x = 4;
            // A toggle item gets a square box, filled while NavController reports the setting on,
            // and its text moves right past the box.
            if (item[2] != null) {
                int box = font.getHeight() - 4;
                g.drawRect(x, y + 4, box, box);
                if (NavController.isSettingEnabled(item[2])) {
                    g.fillRect(x + 2, y + 6, box - 3, box - 3);
                }
                x += box + 6;
            }
            g.drawString(item[0], x, y + 2, Graphics.TOP | Graphics.LEFT);
        }
        // Drawn last, on top of the list.
        if (navigator.layout != null && navigator.layout.second != null) {
            navigator.layout.second.draw(g, navigator);
        }
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == selectCommand) {
            activate();
        } else if (command == backCommand) {
            navigator.goBack();
        }
    }
}
