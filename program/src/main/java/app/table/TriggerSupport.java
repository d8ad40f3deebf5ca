package app.table;

import java.awt.Dimension;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicArrowButton;

/** The trigger buttons beside editor fields, which open a popup or a dialog. */
public final class TriggerSupport {

    private TriggerSupport() {
    }

    /** Makes the trigger buttons of an editor component. */
    public static class ButtonFactory {

        protected final JComponent panel;

        public ButtonFactory(JComponent panel) {
            this.panel = panel;
        }

        /**
         * A square button of the given height: an arrow pointing in the direction icon (a
         * SwingConstants direction, SOUTH for a popup), or "..." for a negative icon; enabled as
         * the component is.
         */
        protected AbstractButton createButton(int icon, int height) {
            // Every value from 0 up gives an arrow button; only a negative icon gives "...".
            AbstractButton button = icon > -1 ? new BasicArrowButton(icon) : new JButton("...");
            // The button is square, height by height, to match the field it sits beside.
            button.setPreferredSize(new Dimension(height, height));
            // The enabled state is taken once, when the button is made.
            button.setEnabled(panel.isEnabled());
            return button;
        }
    }
}
