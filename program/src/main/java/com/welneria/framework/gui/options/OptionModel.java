package com.welneria.framework.gui.options;

import javax.swing.ComboBoxModel;

/**
 * The options an {@link OptionSelector} offers and the one selected.
 */
public interface OptionModel extends ComboBoxModel<Object> {
}
