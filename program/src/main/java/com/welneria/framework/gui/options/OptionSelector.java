package com.welneria.framework.gui.options;

import java.awt.event.ActionListener;

import javax.swing.JComboBox;

/**
 * A drop-down of options; a view sets a new model when its options change.
 */
public class OptionSelector extends JComboBox<Object> {
    /**
     * @param listener told when an option is chosen, or null
     */
    public OptionSelector(OptionModel model, ActionListener listener) {
        super(model);
        // A null listener is skipped. The listener also hears selections made in code, since
        // JComboBox fires action events for them.
        if (listener != null) {
            addActionListener(listener);
        }
    }
}
