package com.evsator.config;

import com.evsator.translation.Translation;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * The connection settings: the GPS connection URL (AppConfig.btAddress) and its timeout in
 * milliseconds (AppConfig.btTimeout).
 */
public final class CommScreen extends SettingsForm {

    private TextField addressField;
    private TextField timeoutField;

    final int title() {
        return 37;
    }

    final void fill(Form form) {
        addressField = new TextField(Translation.get(119), AppConfig.btAddress, 200, TextField.ANY);
        timeoutField = new TextField("Timeout (ms)", "" + AppConfig.btTimeout, 8, TextField.NUMERIC);
        form.append(addressField);
        form.append(timeoutField);
    }

    final void store() {
        AppConfig.btAddress = addressField.getString().trim();
        try {
            AppConfig.btTimeout = Integer.parseInt(timeoutField.getString());
        } catch (NumberFormatException e) {
            // an empty field keeps the timeout
        }
    }
}
