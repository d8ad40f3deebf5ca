package app.table;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

/** The label that shows a value in an editing cell, with the inset of the table's renderers. */
public class CellLabel extends JLabel {

    public CellLabel() {
        // Opaque so the cell's background is painted behind the text.
        setOpaque(true);
        setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
    }
}
