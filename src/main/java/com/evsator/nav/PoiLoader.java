package com.evsator.nav;

import com.evsator.config.AppConfig;
import com.evsator.tiles.ConfigStore;
import com.evsator.tiles.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

/**
 * Reads the POI files under the root. POI/types.txt has a line "id;group;type name" per POI type;
 * the groups are numbered in the order they first appear. POI/pois.txt has a line
 * "type id;name;latitude;longitude;description;opening hours;operator;phone;score;website;source"
 * per POI, in decimal degrees, the fields after the longitude optional. Empty lines, lines
 * starting with # and lines that do not read are skipped.
 */
public final class PoiLoader {

    /** The POIs of the kind saved in AppConfig.poiType and poiFilter, as reload() last read them. */
    public PoiStore store = new PoiStore();

    public final void reload() {
        store = read(AppConfig.poiType, AppConfig.poiFilter);
    }

    /** The group names, in the order they first appear in types.txt. */
    public static String[] groups() {
        Vector rows = lines("types.txt");
        String[] groups = new String[0];
        for (int i = 0; i < rows.size(); i++) {
            groups = ConfigStore.appendOption(groups, ((String[]) rows.elementAt(i))[1]);
        }
        return groups;
    }

    /** The types of the group with that number: the rows of types.txt, id, group and name. */
    public static Vector types(int group) {
        String[] groups = groups();
        Vector rows = lines("types.txt");
        Vector types = new Vector();
        for (int i = 0; i < rows.size(); i++) {
            String[] row = (String[]) rows.elementAt(i);
            if (group >= 0 && group < groups.length && groups[group].equals(row[1])) {
                types.addElement(row);
            }
        }
        return types;
    }

    /** The POIs whose type id is in the filter, a comma list of ids; an empty one means the whole group. */
    public static PoiStore read(int group, String filter) {
        String ids = ",";
        if (filter != null && filter.length() > 0) {
            ids += filter + ",";
        } else {
            Vector types = types(group);
            for (int i = 0; i < types.size(); i++) {
                ids += ((String[]) types.elementAt(i))[0] + ",";
            }
        }
        PoiStore store = new PoiStore();
        Vector rows = lines("pois.txt");
        for (int i = 0; i < rows.size(); i++) {
            String[] row = (String[]) rows.elementAt(i);
            if (ids.indexOf("," + row[0] + ",") < 0) {
                continue;
            }
            try {
                RouteSpec poi = new RouteSpec();
                poi.name = row[1];
                poi.position = new Position(micro(row[3]), micro(row[2]), (byte) 0);
                poi.description = field(row, 4);
                poi.hours = field(row, 5);
                poi.operator = field(row, 6);
                poi.phone = field(row, 7);
                poi.score = field(row, 8);
                poi.website = field(row, 9);
                poi.source = field(row, 10);
                store.pois.addElement(poi);
            } catch (RuntimeException e) {
                // a damaged line is skipped
            }
        }
        return store;
    }

    private static int micro(String degrees) {
        return (int) Math.floor(Double.parseDouble(degrees) * 1000000.0 + 0.5);
    }

    private static String field(String[] row, int i) {
        return i < row.length ? row[i] : "";
    }

    /** The lines of a file in the POI folder, each split at ';' into trimmed fields. */
    private static Vector lines(String name) {
        Vector rows = new Vector();
        InputStream in = ConfigStore.openStream(AppConfig.rootPath + "POI/" + name);
        if (in == null) {
            return rows;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
            String text = new String(bytes.toByteArray(), "UTF-8");
            int start = 0;
            while (start < text.length()) {
                int end = text.indexOf('\n', start);
                if (end < 0) {
                    end = text.length();
                }
                String line = text.substring(start, end).trim();
                if (line.length() > 0 && line.charAt(0) != '#') {
                    rows.addElement(split(line));
                }
                start = end + 1;
            }
        } catch (Exception e) {
            Logger.log("POI file " + name + " not read : " + e.getMessage());
        } finally {
            try {
                in.close();
            } catch (Exception e) {
            }
        }
        return rows;
    }

    private static String[] split(String line) {
        Vector fields = new Vector();
        int start = 0;
        int end;
        while ((end = line.indexOf(';', start)) >= 0) {
            fields.addElement(line.substring(start, end).trim());
            start = end + 1;
        }
        fields.addElement(line.substring(start).trim());
        String[] row = new String[fields.size() < 2 ? 2 : fields.size()];
        for (int i = 0; i < row.length; i++) {
            row[i] = i < fields.size() ? (String) fields.elementAt(i) : "";
        }
        return row;
    }
}
