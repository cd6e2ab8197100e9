package com.evsator.tiles;

import java.io.IOException;
import java.io.InputStream;

/**
 * An InputStream over another one that keeps what it has read, so that seek() can move to any
 * byte offset from the start, backwards as well as forwards. A null stream reads as empty.
 */
public final class PagedStream extends InputStream {

    private InputStream in;
    private byte[] buffer;
    private int filled = 0;
    private int pos = 0;
    private int markPos = 0;
    private boolean ended;

    public PagedStream(InputStream in) {
        this(in, 4096);
    }

    public PagedStream(InputStream in, int size) {
        this.in = in;
        this.ended = in == null;
        this.buffer = new byte[size > 0 ? size : 4096];
    }

    /** Reads from the source until the buffer holds the byte at index need, or the source ends. */
    private boolean fillTo(int need) throws IOException {
        while (filled <= need && !ended) {
            if (filled == buffer.length) {
                byte[] grown = new byte[buffer.length * 2];
                System.arraycopy(buffer, 0, grown, 0, filled);
                buffer = grown;
            }
            int n = in.read(buffer, filled, buffer.length - filled);
            if (n < 0) {
                ended = true;
            } else {
                filled += n;
            }
        }
        return need < filled;
    }

    public final int read() throws IOException {
        if (!fillTo(pos)) {
            return -1;
        }
        return buffer[pos++] & 0xFF;
    }

    public final int read(byte[] b, int off, int len) throws IOException {
        if (len == 0) {
            return 0;
        }
        if (!fillTo(pos)) {
            return -1;
        }
        fillTo(pos + len - 1);
        int n = Math.min(len, filled - pos);
        System.arraycopy(buffer, pos, b, off, n);
        pos += n;
        return n;
    }

    public final int available() throws IOException {
        return filled - pos + (in != null && !ended ? in.available() : 0);
    }

    public final boolean markSupported() {
        return true;
    }

    public final synchronized void mark(int readLimit) {
        markPos = pos;
    }

    public final synchronized void reset() {
        pos = markPos;
    }

    /** Moves to a byte offset from the start of the stream. */
    public final void seek(int offset) {
        pos = offset;
    }

    public final void close() throws IOException {
        if (in != null) {
            in.close();
        }
        ended = true;
    }
}
