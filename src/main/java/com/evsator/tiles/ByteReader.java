package com.evsator.tiles;

import java.io.IOException;

/**
 * Big-endian reads from a block of bytes taken from a stream with fill().
 */
public final class ByteReader {

    private byte[] data = new byte[0];
    private int pos = 0;

    /** Reads the next n bytes of the stream into this reader, from its start. */
    public final void fill(PagedStream stream, int n) throws IOException {
        data = new byte[n];
        int got = 0;
        while (got < n) {
            int r = stream.read(data, got, n - got);
            if (r < 0) {
                throw new IOException("index page ends early");
            }
            got += r;
        }
        pos = 0;
    }

    public final int readUnsignedShort() {
        int v = ((data[pos] & 0xFF) << 8) | (data[pos + 1] & 0xFF);
        pos += 2;
        return v;
    }

    public final short readShort() {
        return (short) readUnsignedShort();
    }

    public final int readInt() {
        return (readUnsignedShort() << 16) | readUnsignedShort();
    }

    public final byte[] readBytes(short n) {
        byte[] out = new byte[n];
        System.arraycopy(data, pos, out, 0, n);
        pos += n;
        return out;
    }
}
