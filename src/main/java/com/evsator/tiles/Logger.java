package com.evsator.tiles;

import com.evsator.config.AppConfig;
import com.evsator.config.NavController;

/**
 * Appends lines to the log file under the root while logging or debugging is on. Nothing is
 * written before LogSink.attach has joined the logger to the controller.
 */
public final class Logger {

    static LogSink sink = null;

    private Logger() {
    }

    private static void write(String line) {
        LogSink s = sink;
        if (s != null && (NavController.isLoggingEnabled() || AppConfig.debug)) {
            s.write(line);
        }
    }

    public static void log(String line) {
        write(line);
    }

    public static void debug(String line) {
        write("DEBUG " + line);
    }

    public static void logDebug(String line) {
        write("DEBUG " + line);
    }

    public static void trace(String line) {
        write("TRACE " + line);
    }
}
