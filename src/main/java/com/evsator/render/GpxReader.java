/*
 * Parses a GPX stream through a SaxHandler and returns the overlay pair it built.
 */
package com.evsator.render;

import com.evsator.config.AppConfig;

import java.io.InputStream;

public final class GpxReader
{
  public static OverlayPair parse(InputStream stream)
  {
    SaxHandler handler = new SaxHandler(new GpxReader());
    try {
      SaxHandler.getParser(handler).parse(stream, handler, 1024);
    } catch (Exception e) {
      if (AppConfig.debug)
        System.out.println("Exception parsing gpx file : " + e.getMessage());
    }
    return handler.result;
  }
}
