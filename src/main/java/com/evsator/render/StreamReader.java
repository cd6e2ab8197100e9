package com.evsator.render;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the strings of a glyph strip's .dat file: each is one line of UTF-8 text, ended by a
 * line feed or the end of the file; a carriage return before the line feed is dropped.
 */
final class StreamReader {

    private StreamReader() {
    }

    static String readString(InputStream in) throws IOException {
        if (in == null) {
            throw new IOException("no font data");
        }
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        int b;
        while ((b = in.read()) >= 0 && b != '\n') {
            if (b != '\r') {
                bytes.write(b);
            }
        }
        return new String(bytes.toByteArray(), "UTF-8");
    }
}
