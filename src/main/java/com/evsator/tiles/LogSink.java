package com.evsator.tiles;

import com.evsator.config.AppConfig;
import com.evsator.config.NavController;

import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * The log file, log.txt under the root. Each line is appended and the file closed again, so the
 * log survives a crash.
 */
public final class LogSink {

    private final String url;

    private LogSink(String url) {
        this.url = url;
    }

    /** Joins the logger to the controller: from now on log lines go to the file. */
    public static void attach(NavController nav) {
        Logger.sink = new LogSink(ConfigStore.toUrl(AppConfig.rootPath + "log.txt"));
    }

    final synchronized void write(String line) {
        FileConnection fc = null;
        try {
            fc = (FileConnection) Connector.open(url, Connector.READ_WRITE);
            if (!fc.exists()) {
                fc.create();
            }
            OutputStream out = fc.openOutputStream(fc.fileSize());
            out.write((System.currentTimeMillis() + " " + line + "\n").getBytes("UTF-8"));
            out.close();
        } catch (Exception e) {
            System.out.println(line);
        } finally {
            if (fc != null) {
                try {
                    fc.close();
                } catch (Exception e) {
                }
            }
        }
    }
}
