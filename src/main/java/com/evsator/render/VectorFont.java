package com.evsator.render;

import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The font of an overlay. "System:small", "System:medium" and "System:large" are device fonts of
 * that size; any other format names a glyph strip (name.png and name.dat) in the resource folder.
 */
public final class VectorFont {

    /** Strips loaded so far by name: overlays make a new VectorFont on every draw. */
    private static final Hashtable strips = new Hashtable();
    private Font font;
    private BitmapFont strip;
    private int color;

    public VectorFont(String format) {
        if (format.startsWith("System:")) {
            String size = format.substring(7);
            int s = size.equals("large") ? Font.SIZE_LARGE
                    : size.equals("medium") ? Font.SIZE_MEDIUM : Font.SIZE_SMALL;
            font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, s);
        } else {
            strip = (BitmapFont) strips.get(format);
            if (strip == null) {
                strip = new BitmapFont(this, format);
                strips.put(format, strip);
            }
        }
    }

    public final int getHeight() {
        return strip != null ? BitmapFont.getHeight(strip) : font.getHeight();
    }

    public final int stringWidth(String s) {
        if (strip == null) {
            return font.stringWidth(s);
        }
        int w = 0;
        for (int i = 0; i < s.length(); i++) {
            int g = BitmapFont.getCharset(strip).indexOf(s.charAt(i));
            if (g >= 0) {
                w += BitmapFont.getWidths(strip)[g];
            }
        }
        return w;
    }

    public final void setColor(int color) {
        this.color = color;
    }

    public final void drawString(Graphics g, String s, int x, int y) {
        if (strip == null) {
            g.setColor(color);
            g.setFont(font);
            g.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
            return;
        }
        int total = stringWidth(s);
        if (total == 0) {
            return;
        }
        String charset = BitmapFont.getCharset(strip);
        int[] widths = BitmapFont.getWidths(strip);
        int[] offsets = BitmapFont.getOffsets(strip);
        int[] pixels = BitmapFont.getPixels(strip);
        int imageWidth = BitmapFont.getImageWidth(strip);
        int height = BitmapFont.getHeight(strip);
        int rgb = color & 0xFFFFFF;
        int[] out = new int[total * height];
        int left = 0;
        for (int i = 0; i < s.length(); i++) {
            int glyph = charset.indexOf(s.charAt(i));
            if (glyph < 0) {
                continue;
            }
            for (int row = 0; row < height; row++) {
                for (int col = 0; col < widths[glyph]; col++) {
                    int p = pixels[row * imageWidth + offsets[glyph] + col];
                    // dark strip pixels take the text colour; light ones stay clear
                    int alpha = 255 - ((((p >> 16) & 0xFF) + ((p >> 8) & 0xFF) + (p & 0xFF)) / 3);
                    out[row * total + left + col] = ((p >>> 24) == 0 ? 0 : alpha << 24) | rgb;
                }
            }
            left += widths[glyph];
        }
        // an image keeps the clip, translation and alpha blending that drawRGB skips in some hosts
        g.drawImage(Image.createRGBImage(out, total, height, true), x, y, Graphics.TOP | Graphics.LEFT);
    }
}
