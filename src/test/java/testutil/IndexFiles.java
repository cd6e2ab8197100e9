package testutil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

/**
 * Writes a string-key index as the program reads it: B-tree pages of at most fan sorted keys, the
 * root at offset 0 of name-0, the pages below it by level in name-1 and name-2 in turn.
 */
public final class IndexFiles {

    private static String[] keys;
    private static int[][] ids;
    private static int fan;
    private static ByteArrayOutputStream[] segs;

    public static void write(String name, String[] k, int[][] i, int f) throws Exception {
        keys = k;
        ids = i;
        fan = f;
        segs = new ByteArrayOutputStream[3];
        for (int s = 0; s < segs.length; s++) {
            segs[s] = new ByteArrayOutputStream();
        }
        page(0, k.length, 0);
        for (int s = 0; s < segs.length; s++) {
            Emulator.write(name + "-" + s, segs[s].toByteArray());
        }
    }

    /** Writes the page of keys[lo, hi) to segment seg, after its children; its pointer. */
    private static int page(int lo, int hi, int seg) throws Exception {
        int n = hi - lo;
        int count = Math.min(n, fan);
        int[] at = new int[count + 1];
        for (int k = 0; k < count; k++) {
            at[k] = n <= fan ? lo + k : lo + (k + 1) * n / (fan + 1);
        }
        at[count] = hi;
        int[] ptr = new int[count + 1];
        for (int k = 0; n > fan && k <= count; k++) {
            int from = k == 0 ? lo : at[k - 1] + 1;
            ptr[k] = from < at[k] ? page(from, at[k], seg == 1 ? 2 : 1) : 0;
        }
        int off = segs[seg].size();
        segs[seg].write(bytes(at, ptr));
        return (seg << 24) | off;
    }

    private static byte[] bytes(int[] at, int[] ptr) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(b);
        out.writeShort(0);
        out.writeShort(ptr.length - 1);
        for (int k = 0; k < ptr.length; k++) {
            out.writeInt(ptr[k]);
        }
        for (int k = 0; k < ptr.length - 1; k++) {
            byte[] key = keys[at[k]].getBytes("UTF-8");
            out.writeShort(key.length);
            for (int i = 0; i < ids[at[k]].length; i++) {
                out.writeInt(ids[at[k]][i]);
            }
            out.write(key);
        }
        byte[] page = b.toByteArray();
        page[0] = (byte) (page.length >> 8);
        page[1] = (byte) page.length;
        return page;
    }
}
