/*
 * Modal dialog for heap dump analysis settings: whether to run a full GC, which reference types
 * keep objects alive, and whether to compute retained sizes. The reference type panel and the
 * retained-size box are bound to the GC check box. getOptions reads all three into an
 * AnalysisOptions builder chain.
 */
package com.zendeno.frontend;

import com.welneria.framework.gui.UiMetrics;
import com.welneria.framework.gui.SwingStyles;
import com.welneria.framework.gui.ConfigurableDialog;
import com.welneria.framework.gui.HintLabel;
import com.welneria.framework.gui.form.base.FormPanel;
import com.zendeno.core.analysis.AnalysisOptions;
import com.zendeno.frontend.heap.dump.options.references.ReferenceType;
import com.zendeno.frontend.heap.dump.options.references.ReferenceTypePanel;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class HeapDumpOptionsPanel extends ConfigurableDialog
{
    public static final String settingsKey = "zendeno.sessions.saving";

    private final static int width = 430;

    private JCheckBox gcCheckBox;
    private ReferenceTypePanel sizeOptions;
    private JCheckBox retainedSizeBox;

    public HeapDumpOptionsPanel(FrontendWindow wnd) {
        super(wnd.getFrame());
        initDialog();
    }

    /**
     * Returns null when the dialog was canceled. Each ignore flag is the inverse of that reference
     * type's selection, so an unselected WEAK row gives withIgnoreWeak(true).
     */
    public AnalysisOptions getOptions() {
        if (isCanceled()) return null;

        // The full GC removes the objects that no GC root reaches; a reference type that is
        // enabled keeps the objects it holds.
        return new AnalysisOptions()
                .withFilterReferences(gcCheckBox.isSelected())
                .withComputeRetained(retainedSizeBox.isSelected())
                .withIgnoreSoft(!isEnabledFor(ReferenceType.SOFT))
                .withIgnoreWeak(!isEnabledFor(ReferenceType.WEAK))
                .withIgnorePhantom(!isEnabledFor(ReferenceType.PHANTOM))
                .withIgnoreFinalizer(!isEnabledFor(ReferenceType.FINALIZER));
    }

    protected String getDialogTitle() {
        return "Heap Dump Analysis Options";
    }

    protected String getSettingsKey() {
        return settingsKey;
    }


    protected void createComponents() {
        super.createComponents();

        // Both check boxes start selected, so by default a full GC is run and retained sizes are
        // calculated.
        gcCheckBox = new JCheckBox("Perform full GC in heap dump", true);

        // The result of bindToggleEnabled is stored, as it is for retainedSizeBox below, so the
        // fields hold the components bound to gcCheckBox.
        sizeOptions = SwingStyles.bindToggleEnabled(new ReferenceTypePanel(), gcCheckBox);

        retainedSizeBox = new JCheckBox("Calculate retained sizes", true);
        retainedSizeBox = SwingStyles.bindToggleEnabled(retainedSizeBox, gcCheckBox);
    }


    protected JComponent createContent() {
        JPanel cnt = new JPanel(new MigLayout("insets 0, wrap", "[grow, fill]"));

        cnt.add(buildOverheadPanel());

        return cnt;
    }

    private JPanel buildOverheadPanel() {
        JPanel p = new FormPanel(new MigLayout("insets 0, wrap", "[grow]", "[]6[]6[][][]12[]6[]"));
        p.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Overhead Options"), BorderFactory.createEmptyBorder(3, 3, 3, 3)));
        p.add(gcCheckBox);
        // Indented by the check box width plus one so the reference type panel sits under the GC
        // check box's text rather than under its box.
        p.add(sizeOptions, "gapleft " + (UiMetrics.checkBoxWidth+1));
        p.add(retainedSizeBox);

        JComponent hint = new HintLabel("You can choose not to calculate retained sizes in order to save memory " +
                "and speed up the heap dump calculation. The \"Biggest objects\" view will not be " +
                "available in that case.").createComponent();
        // The hint is bound to retainedSizeBox, so its enabled state follows that box.
        p.add(SwingStyles.bindEnabled(hint, (JComponent) retainedSizeBox), "growx, gapleft " + indent);

        return p;
    }

    protected int getPreferredWidth() {
        return width;
    }

    protected int getPreferredHeight() {
        return -1;
    }

    // ------------------------------------------------------------------------
    // Utility methods
    // ------------------------------------------------------------------------

    private boolean isEnabledFor(ReferenceType type) {
        return sizeOptions.isSelected(type);
    }
}
