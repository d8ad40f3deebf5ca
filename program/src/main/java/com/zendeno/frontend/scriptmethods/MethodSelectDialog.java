/*
 * A list dialog for picking methods, kept alive between showings. In multiple mode, a radio header
 * lets the user choose between all methods and a single method from the list. The list is enabled
 * only while the single option is selected, and the OK button follows hasSelection whenever the
 * radio choice changes.
 */
package com.zendeno.frontend.scriptmethods;

import com.welneria.framework.gui.ListDialog;
import com.welneria.framework.gui.ListUtils;
import com.welneria.framework.gui.RadioSelector;
import com.welneria.framework.gui.SwingStyles;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

public abstract class MethodSelectDialog<E> extends ListDialog<E> {
    private static final int WIDTH = 600;
    private static final int HEIGHT = 400;
    private MethodPanelHost owner;

    private boolean multiple;
    private RadioSelector<MethodScope> scopeChooser;

    public MethodSelectDialog(MethodPanelHost owner, boolean multiple) {
        super(owner.getOwnerWindow(), null, multiple ? "Select methods" :  "Select a method",
            multiple ? "Choose one or all methods from the selected class" : "Select a method:", WIDTH, HEIGHT);
        this.owner = owner;
        this.multiple = multiple;
        // isAutoBuild returns false and init() runs here, once owner and multiple are stored,
        // since getHelpId, getTopRowConstraint and addHeader read them.
        init();
    }

    public boolean isAllMethodsSelected() {
        // Starts as SINGLE; without multiple the radio header is never added, so this stays false.
        return scopeChooser.isSelected(MethodScope.ALL);
    }

    @Override
    protected boolean isAutoBuild() {
        return false;
    }

    @Override
    protected String getHelpId() {
        return owner.getHelpId();
    }

    @Override
    protected boolean shouldDisposeOnHide() {
        // The dialog is only hidden on close, so it can be shown again with its state kept.
        return false;
    }

    @Override
    protected void initComponents() {
        super.initComponents();
        ListUtils.setCellRenderer(getList(), createCellRenderer());
        scopeChooser = new RadioSelector<MethodScope>(MethodScope.values());
        scopeChooser.setSelected(MethodScope.SINGLE);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // The list is enabled only while the single-method option is selected.
        SwingStyles.bindToggleEnabled(getList(), scopeChooser.getButton(MethodScope.SINGLE));
        scopeChooser.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                // Switching the option re-checks whether OK may be enabled.
                getOkButton().setEnabled(hasSelection());
            }
        });
    }

    @Override
    protected void onOpened() {
        super.onOpened();
        getList().requestFocusInWindow();
    }

    protected abstract ListCellRenderer createCellRenderer();

    @Override
    protected boolean hasFilter() {
        return false;
    }

    @Override
    protected String getTopRowConstraint() {
        // The extra row constraints are used only when the radio header is added.
        return multiple ? "unrel[]0[]" : "";
    }

    @Override
    protected void addHeader(JPanel panel) {
        if (multiple) {
            scopeChooser.addTo(panel, "newline");
        }
    }

    @Override
    protected boolean hasSelection() {
        // && binds tighter than ||, so this reads as (SINGLE and the list has a selection) or
        // (multiple and ALL); with multiple off, a list selection is required.
        return scopeChooser.isSelected(MethodScope.SINGLE) && super.hasSelection() || multiple && scopeChooser.isSelected(MethodScope.ALL);
    }

    /**
     * values() lists ALL first, so the radio buttons appear in that order; toString supplies their
     * labels.
     */
    private enum MethodScope {
        ALL("All methods"),
        SINGLE("Select a single method:");

        private String label;

        MethodScope(String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return label;
        }
    }
}
