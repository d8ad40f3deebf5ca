package com.zendeno.frontend.ui.detail.tree;

import com.welneria.framework.gui.ConfigurableDialog;
import com.welneria.framework.gui.CustomDialog;
import com.welneria.framework.gui.CustomFrame;

import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import net.miginfocom.swing.MigLayout;

/**
 * The options dialog of a tree view: the subclasses add their sections to the main panel, one
 * below the other, and read them once OK was pressed. The dialog is built in the constructor, so
 * the owner is known to the subclass's hooks.
 */
public abstract class TreeOptionsDialog extends ConfigurableDialog {
    private final TreeOptionsOwner optionsOwner;

    protected TreeOptionsDialog(CustomDialog owner, TreeOptionsOwner optionsOwner) {
        super(owner);
        // The owner is assigned before init(), so subclass hooks run by init() see it rather than
        // null.
        this.optionsOwner = optionsOwner;
        init();
    }

    protected TreeOptionsDialog(CustomFrame owner, TreeOptionsOwner optionsOwner) {
        super(owner);
        this.optionsOwner = optionsOwner;
        init();
    }

    protected TreeOptionsOwner getOptionsOwner() {
        return optionsOwner;
    }

    /** The panel the sections go into. */
    @Override
    protected JPanel createMainPanel() {
        // One growing, filling column that wraps, so each section gets its own full-width row.
        return new JPanel(new MigLayout("insets 0, wrap", "[grow, fill]"));
    }

    /** A number field from min to max that starts at value, as wide as the given number of digits. */
    protected JSpinner createSpinner(int columns, int min, int max, int value) {
        // SpinnerNumberModel throws IllegalArgumentException unless min <= value <= max. The step
        // is 1.
        JSpinner spinner = new JSpinner(new SpinnerNumberModel(value, min, max, 1));
        ((JSpinner.DefaultEditor) spinner.getEditor()).getTextField().setColumns(columns);
        return spinner;
    }
}
