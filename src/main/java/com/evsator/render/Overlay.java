/*
 * Overlays draw with the navigation state and chain to a next overlay.
 */
package com.evsator.render;

import com.evsator.config.NavController;

import javax.microedition.lcdui.Graphics;

public abstract interface Overlay
{
  public abstract void draw(Graphics graphics, NavController nav);

  public abstract void setNext(Overlay next);
}
