package app.table;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JDialog;

/** The modal colour dialog of colour items. */
public final class ColorDialog {

    /** Client property of the parent component: the {@link Locator} that places the dialog. */
    public static final String LOCATOR_KEY = "ColorDialog.locator";

    /** Places colour dialogs. */
    public interface Locator {

        void locate(Component parent, JDialog dialog);
    }

    private ColorDialog() {
    }

    /**
     * Lets the user choose a colour, starting from the given one.
     *
     * @param title the dialog's title; the item's name when empty
     * @return the colour chosen, null when the dialog was cancelled
     */
    public static Color showDialog(JComponent parent, String title, Color color, ColorOptionItem item) {
        // A null colour starts the chooser at white.
        JColorChooser chooser = new JColorChooser(color != null ? color : Color.WHITE);
        // Only the OK listener fills this, so a cancelled dialog returns null.
        Color[] chosen = new Color[1];
        JDialog dialog = JColorChooser.createDialog(parent, title == null || title.isEmpty() ? item.getName() : title, true,
                                                    chooser, e -> chosen[0] = chooser.getColor(), null);
        // A Locator set on the parent places the dialog; otherwise it is centred on the parent.
        Object locator = parent == null ? null : parent.getClientProperty(LOCATOR_KEY);
        if (locator instanceof Locator) {
            ((Locator) locator).locate(parent, dialog);
        } else {
            dialog.setLocationRelativeTo(parent);
        }
        // The dialog is modal, so this blocks until it closes.
        dialog.setVisible(true);
        dialog.dispose();
        return chosen[0];
    }
}
