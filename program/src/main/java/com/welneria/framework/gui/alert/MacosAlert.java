/*
 * Shows the alert through the native MacosHelper call and wraps its answer and checkbox state in
 * an AlertAnswer. The call gets the header, the message, the button labels as an array, the
 * default and cancel labels, the type code and the suppression setting.
 */
package com.welneria.framework.gui.alert;

import com.welneria.macos.MacosHelper;

import java.util.List;

public class MacosAlert<E> extends AbstractAlert<E> {

	@Override
	protected AlertAnswer showAlert(List<String> options, String defaultOption, String cancelOption) {
		MacosHelper.MacosAlertResult result = MacosHelper.showAlert(getHeaderText(), getMessage(), options.toArray(new String[options.size()]), defaultOption, cancelOption, getType().getValue(), null, isSuppressionAllowed());
                return new AlertAnswer(result.getAnswer(), result.isSuppressionChecked());
	}

    @Override
    protected String formatText(String text) {
        return toDisplayText(super.formatText(text));
    }
}
