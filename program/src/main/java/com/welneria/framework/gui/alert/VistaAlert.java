/*
 * Shows the alert as a Windows task dialog through VistaTaskDialog, built inside a Callable that
 * SwingStyles.callUnchecked runs. The chosen button and checkbox state come back as an
 * AlertAnswer.
 */
package com.welneria.framework.gui.alert;

import com.welneria.framework.gui.SwingStyles;
import com.install4j.runtime.installer.platform.win32.VistaTaskDialog;

import java.util.List;
import java.util.concurrent.Callable;

public class VistaAlert<E> extends AbstractAlert<E> {

	
	@Override
	protected AlertAnswer showAlert(final List<String> options, final String defaultOption, final String cancelOption) {
		return SwingStyles.callUnchecked(new Callable<VistaAlert<E>.AlertAnswer>() {
			@Override
			public AlertAnswer call() throws Exception {
				return showDialog();
			}

			private AlertAnswer showDialog() {
				int modifiers = 8; // TDF_ALLOW_DIALOG_CANCELLATION
				String message = getMessage();
				// A message that matches HTML_PATTERN adds TDF_SIZE_TO_CONTENT, so the flags go
				// from 8 to 8 | 16777216 = 16777224.
				if(message != null && HTML_PATTERN.matcher(message).find())
					modifiers |= 1 << 24; // TDF_SIZE_TO_CONTENT
				return getAlertAnswer(modifiers, message);
			}

			private AlertAnswer getAlertAnswer(int flags, String message) {
				// The suppression checkbox text is passed only when suppression is allowed, and
				// null otherwise; the default and cancel labels are passed as button positions.
				VistaTaskDialog.Selection selection = VistaTaskDialog.show(getOwner(), getTitle(), getHeaderText(), message, flags,
						VistaTaskDialog.getFromOptionPaneType(getType().getValue()),
						0,
						isSuppressionAllowed() ? "Don't show this dialog again" : null,
						indexOfOption(options, defaultOption),
						indexOfOption(options, cancelOption),
						options.toArray(new String[options.size()]));
				return new AlertAnswer(selection.getButton(), selection.isCheckboxSelected());
			}
		});
	}

    /**
     * Returns the first position whose label equals the given one. It returns 0 when no label
     * matches or the given label is null, so a missing default or cancel label maps to the first
     * button.
     */
    private static int indexOfOption(List<String> options, String defaultOption) {
        for (int i = 0; i < options.size(); i++) {
            if(options.get(i).equals(defaultOption)) {
                return i;
            }
        }
        return 0;
    }

    @Override
    protected String formatText(String text) {
        return toDisplayText(super.formatText(text));
    }
}
