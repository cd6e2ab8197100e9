package wt.api;

import com.evsator.config.NavController;

import javax.microedition.lcdui.Display;

/**
 * A plug-in screen named by class in a menu file: made with its no-argument constructor, given
 * the display and controller, then run to show itself.
 */
public interface WtScreen extends Runnable {

    void init(Display display, NavController nav);
}
