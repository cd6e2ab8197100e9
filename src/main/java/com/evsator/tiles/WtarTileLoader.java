/*
 * Loads the requested tiles in two passes: it first reads each tile's index entry from the .wtin
 * file, then reads the image bytes from the archives. Both passes visit tiles in increasing file
 * position, so every stream is only skipped forward and each archive is opened once for its run of
 * tiles. Each requested tile is reported to the listener once, and tiles with no entry or a failed
 * read come out as state 1.
 */
package com.evsator.tiles;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Reads a batch of tiles of one zoom level from its archives: fileName-001.wtin holds a 12-byte
 * entry (offset, length, archive number) per 256-pixel tile, row by row; archive n is
 * tile(n/50)/fileName-001_n.wtar. Each requested tile is reported once, state 0 or 1 (no data).
 */
public final class WtarTileLoader {

    private final String basePath;
    private final String fileName;
    private final TileListener listener;

    public WtarTileLoader(String basePath, String fileName, TileListener listener) {
        this.basePath = basePath;
        this.fileName = fileName;
        this.listener = listener;
    }

    /** xs/ys: pixel coordinates of the tiles to read, -1 for those not wanted. */
    public final void loadTiles(int[] xs, int[] ys, int width) {
        int n = xs.length;
        long[] keys = new long[n];
        int[] offsets = new int[n];
        int[] lengths = new int[n];
        int[] archives = new int[n];
        for (int i = 0; i < n; i++) {
            // Tiles are numbered row by row: with width 1024 there are 4 tiles a row, so pixel
            // (512, 256) is tile 1 × 4 + 2 = 6, and its entry starts at byte 72.
            keys[i] = xs[i] < 0 || ys[i] < 0 ? -1 : (ys[i] / 256) * (long) (width / 256) + xs[i] / 256;
        }
        DataInputStream in = open(basePath + fileName + "-001.wtin");
        try {
            long pos = 0;
            int[] order = order(keys);
            for (int k = 0; in != null && k < order.length; k++) {
                int i = order[k];
                // pos is the tile number of the next entry in the stream, so the skip covers only
                // the entries in between.
                skip(in, (keys[i] - pos) * 12);
                offsets[i] = in.readInt();
                lengths[i] = in.readInt();
                archives[i] = in.readInt();
                pos = keys[i] + 1;
            }
        } catch (IOException e) {
            // entries not read stay empty: no data
        }
        close(in);
        for (int i = 0; i < n; i++) {
            // The archive goes in the high half and the offset in the low half, so sorting groups
            // tiles by archive and orders them by offset within it; tiles with no length drop out
            // here.
            keys[i] = keys[i] < 0 || lengths[i] <= 0 ? -1 : ((long) archives[i] << 32) | (offsets[i] & 0xFFFFFFFFL);
        }
        int[] order = order(keys);
        boolean[] told = new boolean[n];
        int archive = -1;
        long pos = 0;
        in = null;
        for (int k = 0; k < order.length; k++) {
            int i = order[k];
            Image img = null;
            try {
                if (archives[i] != archive) {
                    close(in);
                    archive = archives[i];
                    in = open(basePath + "tile" + (archive / 50) + "/" + fileName + "-001_" + archive + ".wtar");
                    pos = 0;
                }
                if (in != null) {
                    // Skips from where the previous tile of this archive ended; a skip past the
                    // end throws, and the tile is reported without data.
                    skip(in, offsets[i] - pos);
                    byte[] raw = new byte[lengths[i]];
                    in.readFully(raw);
                    pos = offsets[i] + (long) lengths[i];
                    img = Image.createImage(raw, 0, raw.length);
                }
            } catch (Exception e) {
                close(in);
                in = null;
            }
            listener.onTileReady(i, img, img != null ? 0 : 1);
            told[i] = true;
        }
        close(in);
        for (int i = 0; i < n; i++) {
            // Tiles the loop above never reached, such as those with a missing or empty entry, are
            // reported here as no data.
            if (xs[i] >= 0 && ys[i] >= 0 && !told[i]) {
                listener.onTileReady(i, null, 1);
            }
        }
    }

    /** The indices of the keys that are not -1, in increasing key order. */
    private static int[] order(long[] keys) {
        int count = 0;
        int[] idx = new int[keys.length];
        for (int i = 0; i < keys.length; i++) {
            if (keys[i] >= 0) {
                int j = count++;
                // Insertion sort on the key values, which keeps equal keys in their input order.
                while (j > 0 && keys[idx[j - 1]] > keys[i]) {
                    idx[j] = idx[j - 1];
                    j--;
                }
                idx[j] = i;
            }
        }
        int[] out = new int[count];
        System.arraycopy(idx, 0, out, 0, count);
        return out;
    }

    private static DataInputStream open(String path) {
        InputStream in = ConfigStore.openStream(path);
        return in == null ? null : new DataInputStream(in);
    }

    private static void skip(InputStream in, long n) throws IOException {
        while (n > 0) {
            long s = in.skip(n);
            // A skip that makes no progress ends the loop with an exception instead of spinning.
            if (s <= 0) {
                throw new IOException("past the end");
            }
            n -= s;
        }
    }

    private static void close(InputStream in) {
        try {
            if (in != null) {
                in.close();
            }
        } catch (IOException e) {
            // nothing left to read
        }
    }
}
