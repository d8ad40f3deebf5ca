package app.table;

import java.awt.Color;

import javax.swing.UIManager;

/** The colours of option tables. */
final class DefaultColors {

    private DefaultColors() {
    }

    /** The background of cells whose value is undefined: the look and feel's panel colour. */
    static Color getUndefinedBackground() {
        Color color = UIManager.getColor("Panel.background");
        // Falls back to light grey when the look and feel has no panel colour.
        return color != null ? color : Color.LIGHT_GRAY;
    }
}
