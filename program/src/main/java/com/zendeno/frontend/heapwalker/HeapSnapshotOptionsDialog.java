/*
 * Presents the options for taking a heap snapshot in a two-tab dialog and exposes them as getters
 * from which a heap dump request is built. createComponents builds the check boxes and the
 * reference type panel, ties the reference panel and the retained sizes box to the full GC box,
 * and places them on the heap dump and overhead tabs. Callers that set availability, selection
 * context or pre-analysis change those components directly. onShown refreshes the tab, visibility,
 * hint and size each time the dialog is shown. Several getters are aliases of one another, so each
 * option is read from the same component whichever getter is used.
 */
package com.zendeno.frontend.heapwalker;

import com.welneria.framework.gui.SwingStyles;
import com.welneria.framework.gui.UiMetrics;
import com.welneria.framework.gui.HintLabel;
import com.zendeno.core.comm.request.heap.HeapDumpRequest;
import com.zendeno.core.session.JvmtiVersion;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.heap.dump.options.references.ReferenceType;
import com.zendeno.frontend.heap.dump.options.references.ReferenceTypePanel;
import com.zendeno.frontend.views.cpu.dialogs.InvocationDialogBase;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import net.miginfocom.swing.MigLayout;

public class HeapSnapshotOptionsDialog extends InvocationDialogBase {

    /**
     * Shown under the retained sizes box on the overhead tab.
     */
    public static final String RETAINED_SIZES_NOTE =
        "You can choose not to calculate retained sizes in order to save memory and speed up the heap dump calculation. " +
        "The \"Biggest objects\" view will not be available in that case.";
    /**
     * updateHint joins INITIAL_HINT and ATTACH_MODE_NOTE; the note starts with a space so the two
     * read as one text.
     */
    private static final String INITIAL_HINT =
        "Initially, the heap walker will show only those objects that have been recorded in the dynamic memory view section.";
    private static final String ATTACH_MODE_NOTE =
        " Note that array allocations have not been recorded, because you are profiling in attach mode.";
    private static final String HELP_KEY = "zendeno.views.heapwalker.options";

    /**
     * Returned by getMinHeight.
     */
    private static final int DEFAULT_HEIGHT = -1;
    /**
     * Returned by getPreferredWidth, which together with isResizable returning false fixes the
     * dialog's width at 460.
     */
    private static final int PREFERRED_HEIGHT = 460;

    private JTabbedPane tabs;
    /**
     * Null until setSelectionContext is called; while it is null, getDescription returns no
     * description.
     */
    private String selectionContext;
    private JCheckBox selectRecordedCheckBox;
    private HintLabel hintLabel;
    private JCheckBox fullGcCheckBox;
    private ReferenceTypePanel referenceOptions;
    private JCheckBox recordPrimitivesCheckBox;
    private JCheckBox retainedSizesCheckBox;

    public HeapSnapshotOptionsDialog(FrontendWindow frontendWindow) {
        super(frontendWindow, "Heap Snapshot Options");
        // Built at once: a heap dump that the agent asks for reads the options without the dialog
        // having been shown.
        initDialog();
    }

    /**
     * When unavailable, the box is also unchecked, so isSelectRecorded and isRecordReferences
     * report false even if it was selected before. The tooltip says why the box is disabled and is
     * removed again once it becomes available.
     */
    public void setSelectRecordedAvailable(boolean available) {
        selectRecordedCheckBox.setEnabled(available);
        if (!available) {
            selectRecordedCheckBox.setSelected(false);
            selectRecordedCheckBox.setToolTipText("No allocations have been recorded in the dynamic memory views");
        } else
            selectRecordedCheckBox.setToolTipText(null);
    }

    /** The dialog of a selection made in another view names that view (the event's context) above its options. */
    public void setSelectionContext(String context) {
        selectionContext = context;
    }

    /**
     * Example: with context "X" the description is "Objects selected in X"; with a null context,
     * null is returned.
     */
    @Override
    protected String getDescription() {
        return selectionContext != null ? "Objects selected in " + selectionContext : null;
    }

    /**
     * A snapshot whose heap dump analysis is stored with it (pre-analyzed): the analysis was made
     * with its own choice of retained sizes, which can't be changed here.
     */
    public void setPreAnalyzed(boolean preAnalyzed) {
        // Only the enabled state changes; the box keeps its selection, so isDetailed still returns
        // the last choice.
        retainedSizesCheckBox.setEnabled(!preAnalyzed);
    }

    public boolean isFullGc() {
        return fullGcCheckBox.isSelected();
    }

    /**
     * The four reference getters read the matching kind's selection from the reference type panel
     * through isReferenceTypeEnabled.
     */
    public boolean isWeakReferencesEnabled() {
        return isReferenceTypeEnabled(ReferenceType.WEAK);
    }

    public boolean isSoftReferencesEnabled() {
        return isReferenceTypeEnabled(ReferenceType.SOFT);
    }

    public boolean isPhantomReferencesEnabled() {
        return isReferenceTypeEnabled(ReferenceType.PHANTOM);
    }
    
    public boolean isFinalizersEnabled() {
        return isReferenceTypeEnabled(ReferenceType.FINALIZER);
    }

    public boolean isSelectRecorded() {
        return selectRecordedCheckBox.isSelected();
    }

    /**
     * The heap dump request's fourth option (after full GC, detailed analysis and primitive data,
     * the order of the agent API's heap dump options): the recorded objects are selected.
     */
    public boolean isRecordReferences() {
        return isSelectRecorded();
    }

    public boolean isRecordPrimitives() {
        return recordPrimitivesCheckBox.isSelected();
    }

    public void setSelectRecorded(boolean selected) {
        selectRecordedCheckBox.setSelected(selected);
    }

    /**
     * Whether the dump is analyzed in detail: retained sizes are calculated (the "Biggest objects"
     * view needs them).
     */
    public boolean isDetailed() {
        return retainedSizesCheckBox.isSelected();
    }

    /**
     * getGcOption, getSizeOption and getPrimitiveOption are aliases of isFullGc, isDetailed and
     * isRecordPrimitives.
     */
    public boolean getGcOption() {
        return isFullGc();
    }

    public boolean getSizeOption() {
        return isDetailed();
    }

    public boolean getPrimitiveOption() {
        return isRecordPrimitives();
    }

    /**
     * The reference kinds whose referents the full GC keeps, as the request's reference bits.
     */
    public int getReferenceOption() {
        // Each selected kind ORs in its own bit; example: soft and weak selected give
        // SOFT_REFERENCES | WEAK_REFERENCES, and nothing selected gives 0.
        int option = 0;
        if (isSoftReferencesEnabled())
            option |= HeapDumpRequest.SOFT_REFERENCES;
        if (isWeakReferencesEnabled())
            option |= HeapDumpRequest.WEAK_REFERENCES;
        if (isPhantomReferencesEnabled())
            option |= HeapDumpRequest.PHANTOM_REFERENCES;
        if (isFinalizersEnabled())
            option |= HeapDumpRequest.FINALIZER_REFERENCES;
        return option;
    }

    @Override
    protected int getMinHeight() {
        return DEFAULT_HEIGHT;
    }
    
    /**
     * onShown uses this to show the primitive data box only when the session's JVMTI level is
     * JVMTI11.
     */
    private boolean isJvmti11() {
        return getWindow().getSessionController().getJvmtiLevel() == JvmtiVersion.JVMTI11;
    }
    
    @Override
    protected int getPreferredWidth() {
        return PREFERRED_HEIGHT;
    }

    @Override
    protected boolean isResizable() {
        return false;
    }

    @Override
    protected void createComponents() {
        // The base class's components are created first, then the boxes, and only then the tabs
        // that add those boxes.
        super.createComponents();
        selectRecordedCheckBox = new JCheckBox("Select recorded objects", false);
        selectRecordedCheckBox.setName("selectRecorded");
        hintLabel = new HintLabel();
        hintLabel.applyHintStyle();
        // Full GC, primitive data and retained sizes start selected; select recorded starts
        // unselected.
        fullGcCheckBox = new JCheckBox("Perform full GC in heap dump", true);
        // The reference panel and the retained sizes box are tied to the full GC box through
        // bindToggleEnabled, and its result is kept as the field.
        referenceOptions = SwingStyles.bindToggleEnabled(new ReferenceTypePanel(), fullGcCheckBox);
        recordPrimitivesCheckBox = new JCheckBox("Record primitive data", true);
        retainedSizesCheckBox = SwingStyles.bindToggleEnabled(new JCheckBox("Calculate retained sizes", true), fullGcCheckBox);
        tabs = new JTabbedPane();
        tabs.addTab("Heap Dump Options", createHeapDumpTab());
        tabs.addTab("Overhead Options", createOverheadTab());
        // Sets the hint text once at build time; onShown sets it again on each showing.
        updateHint();
    }

    private void updateHint() {
        // Sessions not started locally get the extra note that array allocations were not
        // recorded.
        if (!getWindow().getSessionController().isStartedLocally())
            hintLabel.setText(INITIAL_HINT + ATTACH_MODE_NOTE);
        else
            hintLabel.setText(INITIAL_HINT);
    }

    @Override
    protected JComponent getContentComponent() {
        return tabs;
    }

    private JPanel createHeapDumpTab() {
        // One growing column; the row constraints put a paragraph gap before the full GC row and a
        // pushing gap of three paragraphs before the last row, which keeps the tip at the bottom.
        JPanel panel = new JPanel(new MigLayout("insets 15, wrap", "[grow]", "[][]para[][]3*para:push[]"));
        panel.add(selectRecordedCheckBox);
        // Indented by a check box width so it lines up under the box's text, and bound to the
        // select recorded box through bindEnabled.
        panel.add(SwingStyles.bindEnabled((JComponent) hintLabel, selectRecordedCheckBox),
                "growx, gapleft " + UiMetrics.checkBoxWidth);
        panel.add(fullGcCheckBox);
        // Indented one pixel more than a check box width.
        panel.add(referenceOptions, "gapleft " + (UiMetrics.checkBoxWidth + 1));
        // A local HintLabel that shadows the field: it holds the fixed tip, while the field holds
        // the select recorded hint.
        HintLabel hintLabel = new HintLabel();
        hintLabel.setText("Unreferenced objects are not shown by the heap walker. The dynamic memory views can therefore show higher instance counts.");
        // split puts the tip icon and the tip text in the same row; hidemode 2 gives the icon zero
        // size and zero gaps when it is hidden.
        panel.add(new JLabel(FrontendUi.tipIcon), "aligny top, hidemode 2, split");
        panel.add(hintLabel, "gapleft 5, growx");
        SwingStyles.makeTransparentIfNeeded(panel);
        return panel;
    }

    private JPanel createOverheadTab() {
        JPanel panel = new JPanel(new MigLayout("insets 15, wrap", "[grow]", "[][]"));
        // The retained sizes box, then its note bound to it, then the primitive data box; hidemode
        // 2 lets the primitive box take no space when onShown hides it.
        panel.add(retainedSizesCheckBox);
        panel.add(SwingStyles.bindEnabled(new HintLabel(RETAINED_SIZES_NOTE).applyHintStyle(), retainedSizesCheckBox),
                "growx, gapleft " + UiMetrics.checkBoxWidth);
        panel.add(recordPrimitivesCheckBox, "hidemode 2");
        SwingStyles.makeTransparentIfNeeded(panel);
        return panel;
    }

    @Override
    public void onShown(boolean show) {
        if (show) {
            // Each showing starts on the heap dump tab, shows primitive data only at JVMTI11, and
            // refreshes the hint because the session may have changed. It then resets size and
            // location, and only after that calls the base class.
            tabs.setSelectedIndex(0);
            recordPrimitivesCheckBox.setVisible(isJvmti11());
            updateHint();
            resetSize();
            resetLocation();
        }
        super.onShown(show);
    }

    @Override
    protected String getFooterText() {
        return null;
    }

    @Override
    protected String getHelpKey() {
        return HELP_KEY;
    }

    /**
     * Asks the reference type panel whether the given kind is selected.
     */
    private boolean isReferenceTypeEnabled(ReferenceType referenceType) {
        return referenceOptions.isSelected(referenceType);
    }
}
