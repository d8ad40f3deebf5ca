/*
 * Shows the alert in WindowsSwingAlertDialog, passing the default and cancel buttons as list
 * positions, and wraps the int answer in an AlertAnswer.
 */
package com.welneria.framework.gui.alert;

import java.util.List;

public class WindowsAlert<E> extends AbstractAlert<E> {

    @Override
    protected AlertAnswer showAlert(List<String> options, String defaultOption, String cancelOption) {
        // List.indexOf gives -1 for a label that is absent or null, unlike VistaAlert, which falls
        // back to 0.
        int defaultIndex = options.indexOf(defaultOption);
        int cancelIndex = options.indexOf(cancelOption);
        int answer = WindowsSwingAlertDialog.show(getOwner(), getType(), getTitle(), getHeaderText(), getMessage(), options, defaultIndex, cancelIndex, isSuppressionAllowed());
        // Like the option pane variant, this reports whether the offered box was ticked.
        return new AlertAnswer(answer, isSuppressionAllowed() && WindowsSwingAlertDialog.isSuppressionSupported());
    }

    @Override
    protected String formatText(String text) {
        return toDisplayText(super.formatText(text));
    }
}
