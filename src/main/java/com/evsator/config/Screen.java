/*
 * Lifecycle shared by screens: setUp supplies the Display and NavController that run later needs.
 */
package com.evsator.config;

import javax.microedition.lcdui.Display;

public interface Screen extends Runnable
{

	  void setUp(Display display, NavController navigator);
		
	   void reset();
}
