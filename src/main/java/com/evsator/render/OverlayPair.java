/*
 * Holds two overlay references, both null until assigned.
 */
package com.evsator.render;

public final class OverlayPair
{
  public Overlay first = null;
  public Overlay second = null;
}
