/*
 * Loads a font's glyph strip image and its .dat table into arrays for drawing text. The
 * constructor copies the image's ARGB pixels, then reads two strings from the table: the
 * characters, and one base-62 width code per character. Widths become running offsets that give
 * each glyph's first column in the strip. Static accessors hand these arrays to the rest of the
 * package.
 */
package com.evsator.render;

import com.evsator.config.AppConfig;
import com.evsator.tiles.ConfigStore;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

final class BitmapFont {
  private String charset;
  private int[] widths;
  private int[] offsets;
  private int imageWidth;
  private int height;
  private int referenceWidth;
  private int[] pixels;

  public BitmapFont(VectorFont owner, String name) {
    InputStream stream = null;
    Image image = null;
    String dataName = null;
    try
    {
      image = ImageCache.loadImage(name + ".png", AppConfig.getResourceDir());
      this.height = image.getHeight();
      this.pixels = new int[this.height * image.getWidth()];
      this.imageWidth = image.getWidth();
      this.referenceWidth = 320;
      // Scan length equals the image width, so pixel (x, y) lands at index y * imageWidth + x.
      image.getRGB(this.pixels, 0, image.getWidth(), 0, 0, image.getWidth(), this.height);
      // opaque white becomes fully transparent
      for (int i = 0; i < this.pixels.length; i++) {
        if (this.pixels[i] == -1) {
          this.pixels[i] = 65793;
        }
      }

      dataName = name + ".dat";
      stream = ConfigStore.openStream(AppConfig.getResourceDir() + 
        "/" + name + ".dat");
      this.charset = StreamReader.readString(stream);
      String widthCodes = StreamReader.readString(stream);
      this.widths = new int[widthCodes.length()];
      this.offsets = new int[this.widths.length];
      int offset = 0;

      // each glyph width is one base-62 digit: 0-9, A-Z, a-z
      for (int j = 0; j < this.widths.length; j++) {
        char ch = widthCodes.charAt(j);
        // Any other character leaves the width at 0, so that glyph takes no columns. For example,
        // codes "3A2" give widths 3, 10, 2 and offsets 0, 3, 13.
        if ((ch >= '0') && (ch <= '9'))
          this.widths[j] = (widthCodes.charAt(j) - '0');
        else if ((ch >= 'A') && (ch <= 'Z'))
          this.widths[j] = (widthCodes.charAt(j) - 'A' + 10);
        else if ((ch >= 'a') && (ch <= 'z'))
          this.widths[j] = (widthCodes.charAt(j) - 'a' + 10 + 26);
        this.offsets[j] = offset;
        offset += this.widths[j];
      }
    } catch (IOException e) {
      // An I/O failure while reading the table is rethrown unchecked with the .dat name.
      throw new RuntimeException("can't get font data: " + dataName);
    } finally {
      if (stream != null)
        try {
          // A failure to close is ignored so it cannot replace the load's own outcome.
          stream.close();
        }
        catch (IOException closeError) {
        }
    }
  }

  /**
   * The accessors return the fields themselves, so writing into a returned array changes this
   * font's data.
   */
  static int[] getPixels(BitmapFont font) {
    return font.pixels;
  }

  static int getReferenceWidth(BitmapFont font) {
    return font.referenceWidth;
  }

  static int getHeight(BitmapFont font) {
    return font.height;
  }

  static String getCharset(BitmapFont font) {
    return font.charset;
  }

  static int[] getWidths(BitmapFont font) {
    return font.widths;
  }

  static int[] getOffsets(BitmapFont font) {
    return font.offsets;
  }

  static int getImageWidth(BitmapFont font) {
    return font.imageWidth;
  }
}
