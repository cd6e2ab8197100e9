/*
 * A settings form for sound: a one-entry multiple-choice group for mute and an interactive 0 to
 * 100 gauge for volume. Both are filled from AppConfig in fill() and written back in store().
 */
package com.evsator.config;

import com.evsator.translation.Translation;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;

/**
 * Mute and volume (0 to 100), kept in AppConfig.mute and AppConfig.volume.
 */
public final class VolumeScreen extends SettingsForm {

    private ChoiceGroup muteChoice;
    private Gauge volumeGauge;

    final int title() {
        return 144;
    }

    final void fill(Form form) {
        muteChoice = new ChoiceGroup(Translation.get(144), Choice.MULTIPLE);
        muteChoice.append(Translation.get(143), null);
        muteChoice.setSelectedIndex(0, AppConfig.mute);
        volumeGauge = new Gauge(Translation.get(145), true, 100, AppConfig.volume);
        form.append(muteChoice);
        form.append(volumeGauge);
    }

    final void store() {
        // The group's only entry is at index 0, so its checked state is the mute flag.
        AppConfig.mute = muteChoice.isSelected(0);
        AppConfig.volume = volumeGauge.getValue();
    }
}
