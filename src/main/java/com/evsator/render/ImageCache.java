/*
 * Loads images from a resource directory and caches them in a static table keyed only by file
 * name, so a later request with the same name but another directory returns the first image.
 */
package com.evsator.render;

import com.evsator.tiles.ConfigStore;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class ImageCache {
  private static Hashtable cache = new Hashtable();

  private ImageCache() {
  }

  public static Image loadImage(String name, String dir) {
    Image image = (Image)cache.get(name);
    if (image == null) {
      InputStream stream = null;
      try {
        stream = ConfigStore.openStream(dir + "/" + name);
        image = Image.createImage(stream);
        System.out.println("cache.put " + image);
        cache.put(name, image);
        if (image == null)
          throw new RuntimeException("can't find image: " + name);
        stream.close();
      }
      catch (IOException e) {
        e.printStackTrace();
        try {
          if (stream != null)
            stream.close();
        }
        catch (IOException ignored) {
        }
        // On an I/O error the stream is closed and null is returned.
        return null;
      }
    }
    return image;
  }
}
