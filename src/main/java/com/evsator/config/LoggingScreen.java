/*
 * Shows the five log switches as one multiple-choice group and writes the ticks back to AppConfig.
 */
package com.evsator.config;

import com.evsator.translation.Translation;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;

/**
 * What the log captures: GPS (trace), file IO (logging), calculations (route), network
 * (connection) and the debug flag.
 */
public final class LoggingScreen extends SettingsForm {

    private ChoiceGroup choices;

    final int title() {
        return 194;
    }

    final void fill(Form form) {
        choices = new ChoiceGroup(Translation.get(194), Choice.MULTIPLE);
        // The array order sets choice index i, labelled Translation.get(42 + i), and store() reads
        // the same indices, so the two must change together.
        boolean[] on = {AppConfig.traceLogging, AppConfig.logging, AppConfig.routeLogging,
            AppConfig.connectionLogging, AppConfig.debug};
        for (int i = 0; i < on.length; i++) {
            choices.append(Translation.get(42 + i), null);
            choices.setSelectedIndex(i, on[i]);
        }
        form.append(choices);
    }

    final void store() {
        AppConfig.traceLogging = choices.isSelected(0);
        AppConfig.logging = choices.isSelected(1);
        AppConfig.routeLogging = choices.isSelected(2);
        AppConfig.connectionLogging = choices.isSelected(3);
        // setDebug sets all three debug names from this one tick.
        AppConfig.setDebug(choices.isSelected(4));
    }
}
