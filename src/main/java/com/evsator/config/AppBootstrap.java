package com.evsator.config;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

import wt.WeTravelMain;

/**
 * Start-up work before the root screen exists: the saved settings are read, so that the
 * program's root is known, and its folders are made where they are missing.
 */
public final class AppBootstrap {

    private static final String[] FOLDERS = {"", "CurrentTraces/", "Maps/", "Skins/", "Menus/",
        "Resources/"};

    private WeTravelMain midlet;

    /** The MIDlet whose start this prepares. */
    public final void attach(WeTravelMain midlet) {
        this.midlet = midlet;
    }

    public final void initialize() {
        AppConfig.init();
        String root = AppConfig.rootPath.endsWith("/") ? AppConfig.rootPath : AppConfig.rootPath + "/";
        for (int i = 0; i < FOLDERS.length; i++) {
            FileConnection fc = null;
            try {
                fc = (FileConnection) Connector.open(root + FOLDERS[i], Connector.READ_WRITE);
                if (!fc.exists()) {
                    fc.mkdir();
                }
            } catch (Throwable e) {
                // no file system here: the program runs on the defaults in the jar
                System.out.println("No folder " + root + FOLDERS[i] + " : " + e.getMessage());
                return;
            } finally {
                if (fc != null) {
                    try {
                        fc.close();
                    } catch (Exception e) {
                    }
                }
            }
        }
        System.out.println("Program folders ready under " + root);
    }
}
