/*
 * Shows the alert through OptionPaneHelper's option dialog and returns the chosen answer in an
 * AlertAnswer.
 */
package com.welneria.framework.gui.alert;

import com.welneria.framework.gui.OptionPaneHelper;

import java.util.List;

class OptionPaneAlert<E> extends AbstractAlert<E> {

    @Override
    protected AlertAnswer showAlert(List<String> options, String defaultOption, String cancelOption) {
        // The option dialog call takes one text body and no header, so resolveMessage() supplies
        // that text.
        int answer = OptionPaneHelper.showOptionDialog(getOwner(), resolveMessage(), getTitle(), 0, getType().getValue(), null, options.toArray(), defaultOption, cancelOption, isSuppressionAllowed());
        // The suppression flag is whether the user ticked the box that the allowed suppression offers.
        return new AlertAnswer(answer, isSuppressionAllowed() && OptionPaneHelper.isSuppressionSupported());
    }

    /**
     * Falls back to the header text when the message is null or empty; e.g. message "" with header
     * "Save?" gives "Save?".
     */
    private String resolveMessage() {
        String message = getMessage();
        if (hasText(message)) {
            return message;
        }
        return getHeaderText();
    }

    private boolean hasText(String text) {
        return text != null && !text.isEmpty();
    }
}
