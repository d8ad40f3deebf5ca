package com.welneria.framework.gui.alert;

import java.awt.Component;
import java.util.List;

import com.welneria.framework.gui.OptionPaneHelper;
import com.welneria.framework.util.HtmlExport;

/** The alert of Windows drawn with Swing: the header in bold above the message. */
class WindowsSwingAlertDialog {
    private WindowsSwingAlertDialog() {
    }

    static boolean isSuppressionSupported() {
        return OptionPaneHelper.isSuppressionSupported();
    }

    /** The index of the chosen option, or -1 if the dialog was closed. */
    static int show(Component owner, AlertType type, String title, String header, String message, List<String> options,
            int defaultIndex, int cancelIndex, boolean suppression) {
        StringBuilder html = new StringBuilder("<html>");
        // The blank line goes between header and message only when both are non-empty.
        if (header != null && !header.isEmpty()) {
            // Escaped so the text shows literally inside the HTML.
            html.append("<b>").append(HtmlExport.escape(header, true, false)).append("</b>");
            if (message != null && !message.isEmpty()) {
                html.append("<br><br>");
            }
        }
        if (message != null) {
            html.append(HtmlExport.escape(message, true, false));
        }
        // A negative default or cancel index means none. Any other value must be an index into
        // options.
        return OptionPaneHelper.showOptionDialog(owner, html.toString(), title, 0, type.getValue(), null, options.toArray(),
                defaultIndex >= 0 ? options.get(defaultIndex) : null, cancelIndex >= 0 ? options.get(cancelIndex) : null,
                suppression);
    }
}
