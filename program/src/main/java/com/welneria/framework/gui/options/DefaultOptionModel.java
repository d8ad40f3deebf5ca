package com.welneria.framework.gui.options;

import javax.swing.DefaultComboBoxModel;

/**
 * Options held in a list, the first selected; empty for a selector that offers nothing.
 */
public class DefaultOptionModel extends DefaultComboBoxModel<Object> implements OptionModel {

    public DefaultOptionModel(Object... options) {
        // DefaultComboBoxModel selects the first option; with no options, the selection is null.
        super(options);
    }
}
