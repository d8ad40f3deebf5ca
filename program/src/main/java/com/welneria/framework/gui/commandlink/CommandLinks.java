package com.welneria.framework.gui.commandlink;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

import com.welneria.framework.util.HtmlExport;

import net.miginfocom.swing.MigLayout;

/**
 * The command link dialog: the title and message of a {@link CommandLinkModel} above one large
 * button for each of its options (its label in bold, its description below), the default one
 * focused. Escape and the close box choose none.
 */
public class CommandLinks {
    private CommandLinks() {
    }

    /** Whether the dialog can be shown here, together with its note that it won't be shown again. */
    public static boolean isAvailable() {
        // Only a headless environment makes it unavailable.
        return !GraphicsEnvironment.isHeadless();
    }

    /**
     * Shows the dialog over the window and returns the option chosen, or null. The message is
     * wrapped at the width (pixels); a question shows the question icon; with the note, the dialog
     * tells that it will not be shown again.
     */
    public static CommandLink show(CommandLinkModel model, Window window, String windowTitle, int width, boolean isQuestion,
            boolean showNote) {
        // Modal, so setVisible blocks until the dialog is disposed, and only then is chosen read.
        final JDialog dialog = new JDialog(window, windowTitle, JDialog.DEFAULT_MODALITY_TYPE);
        dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        // A one-element array lets the listener record the choice. It stays null after Escape or
        // the close box.
        final CommandLink[] chosen = new CommandLink[1];
        JPanel panel = new JPanel(new MigLayout("insets dialog, wrap 2", "[][grow, fill]"));
        JLabel icon = new JLabel(UIManager.getIcon(isQuestion ? "OptionPane.questionIcon" : "OptionPane.informationIcon"));
        icon.setVerticalAlignment(SwingConstants.TOP);
        // With "wrap 2", the icon spans the first column beside every row, and each later
        // component gets a row of its own in the second column.
        panel.add(icon, "spany, top");
        if (model.getTitle().length() > 0) {
            JLabel title = new JLabel(model.getTitle());
            title.setFont(title.getFont().deriveFont(Font.BOLD));
            panel.add(title);
        }
        if (model.getDescription() != null && model.getDescription().length() > 0) {
            panel.add(new JLabel(wrapped(width, HtmlExport.escape(model.getDescription(), true, false))), "gapbottom para");
        }
        for (final CommandLink option : model.getOptions()) {
            // The label is bold, and the description follows a line break. Both are escaped so
            // their text shows literally.
            String text = "<b>" + HtmlExport.escape(option.getLabel(), false, false) + "</b>"
                    + (option.getDescription() == null ? "" : "<br>" + HtmlExport.escape(option.getDescription(), true, false));
            JButton button = new JButton(wrapped(width, text));
            button.setHorizontalAlignment(SwingConstants.LEFT);
            button.addActionListener(e -> {
                chosen[0] = option;
                dialog.dispose();
            });
            panel.add(button);
            if (option.isDefault()) {
                // Each default option replaces the last, so with several the last one wins.
                dialog.getRootPane().setDefaultButton(button);
            }
        }
        if (showNote) {
            panel.add(new JLabel("This message will not be shown again."), "gaptop para");
        }
        // Disposing without setting chosen makes show return null.
        dialog.getRootPane().registerKeyboardAction(e -> dialog.dispose(), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                JComponent.WHEN_IN_FOCUSED_WINDOW);
        dialog.setContentPane(panel);
        dialog.pack();
        dialog.setLocationRelativeTo(window);
        JButton defaultButton = dialog.getRootPane().getDefaultButton();
        // Focus is requested after pack and before the dialog shows, so the default option starts
        // focused.
        if (defaultButton != null) {
            defaultButton.requestFocusInWindow();
        }
        dialog.setVisible(true);
        return chosen[0];
    }

    private static String wrapped(int width, String html) {
        // A CSS width in pixels makes the HTML label wrap at that width instead of running on one
        // line.
        return "<html><body style='width: " + width + "px'>" + html + "</body></html>";
    }
}
