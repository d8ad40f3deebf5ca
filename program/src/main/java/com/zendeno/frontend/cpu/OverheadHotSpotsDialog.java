/*
 * Presents detected overhead hot spots in a method selector and offers a check box to disable
 * auto-tuning. Callers fill the selector with setHotSpots, show the dialog, and then read
 * getHotSpots and isAutoTuneDisabled. As the selector's host it reads and writes the session's
 * class paths and returns itself as the owner window. On confirm, a ticked check box together with
 * a non-empty list leads to a question whose answer can stop the confirmation.
 */
package com.zendeno.frontend.cpu;

import com.welneria.framework.gui.ConfigurableDialog;
import com.welneria.framework.gui.CustomDialog;
import com.welneria.framework.gui.HintLabel;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.scriptmethods.ClassMethodSelector;
import com.zendeno.frontend.scriptmethods.MethodPanelHost;
import com.zendeno.session.method.MethodSpec;

import java.util.Collections;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * Dialog listing methods whose instrumentation cost outweighs their runtime, letting the user keep
 * or drop them before they join the ignored-method list; it also serves as the ListEditor for its
 * own method selector (its MethodPanelHost; the host's title is the dialog's).
 */
public class OverheadHotSpotsDialog extends ConfigurableDialog implements MethodPanelHost {
    /**
     * Large icon shown at the top left of the panel, beside the hint text.
     */
    public static final Icon overheadIcon = FrontendUi.loadImage("excessive_overhead_32.png");

    /**
     * Used both as the dialog's settings key and as the method host's help id, so the two
     * always share one value.
     */
    private static final String settingKey = "zendeno.sessions.filters.ignored";

    private FrontendWindow frontend;
    private ClassMethodSelector methodList;
    private JCheckBox autoTuneCheckBox;

    public OverheadHotSpotsDialog(FrontendWindow frontend) {
        super(frontend.getFrame());
        this.frontend = frontend;

        initDialog();
    }

    public void setHotSpots(List<MethodSpec> spec) {
        // Replaces the selector's entries with the given hot spots; getHotSpots reads them back,
        // including any user edits.
        methodList.setEntries(spec);
    }

    public List<MethodSpec> getHotSpots() {
        return methodList.getEntries();
    }

    public boolean isAutoTuneDisabled() {
        // Reflects the check box even when setVisible has hidden it.
        return autoTuneCheckBox.isSelected();
    }

    @Override
    protected String getSettingsKey() {
        return settingKey;
    }

    @Override
    protected String getDialogTitle() {
        return "Overhead Hot Spots Detected";
    }

    @Override
    protected void createControls() {
        super.createControls();

        methodList = new ClassMethodSelector(this, false, false, null);
        autoTuneCheckBox = new JCheckBox("Disable auto-tuning");
    }

    @Override
    protected JComponent createPanel() {
        // Single growing column with three rows. The icon and hint share the first row through
        // split, an unrelated gap follows, the selector row takes the extra height, and the check
        // box comes last.
        JPanel panel = new JPanel(new MigLayout("insets 0", "[grow]", "[]unrel[grow][]"));
        panel.add(new JLabel(overheadIcon), "split, aligny top, gapright 10");
        panel.add(new HintLabel("<html>Some methods with excessive instrumentation overhead have been detected. They " +
                "are called very frequently, their execution times are very short, and the time required for measuring those " +
                "calls is disproportional.<br><br>Since they distort the overall picture, ZendeNo recommends that you <b>" +
                "add these methods to the list of ignored methods</b>.<br><br>You can edit the list of ignored methods in the filter settings " +
                "section of the session settings."), "growx, wrap");
        panel.add(methodList, "grow, wrap");
        panel.add(autoTuneCheckBox);
        return panel;
    }

    @Override
    protected int getPreferredWidth() {
        return 500;
    }

    @Override
    protected int getPreferredHeight() {
        return 500;
    }

    @Override
    public List<String> getClasspath() {
        // The selector works on the session's class paths, so edits made through it change the
        // session configuration.
        return frontend.getSessionConfig().getClassPaths();
    }

    @Override
    public void setClasspath(List<String> classNames) {
        frontend.getSessionConfig().setClassPaths(classNames);
    }

    @Override
    public CustomDialog getOwnerWindow() {
        // The host's owner window is the dialog itself.
        return this;
    }

    @Override
    public FrontendWindow getSession() {
        return frontend;
    }

    /**
     * The dialog has nothing to refresh for the selector, so the call is ignored.
     */
    @Override
    public void refresh(boolean newMode) {
    }

    /**
     * No duplicate message is expected to be asked for in this context; any caller doing so fails fast.
     */
    @Override
    public String getDuplicateMessage() {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getHelpId() {
        return getSettingsKey();
    }

    @Override
    public void setVisible(boolean b) {
        // Each time the dialog is shown, the check box is shown only if auto-tuning is enabled for
        // the session; hiding the dialog passes straight through.
        if (b) {
            autoTuneCheckBox.setVisible(frontend.getSessionConfig().isAutoTuningEnabled());
        }
        super.setVisible(b);
    }

    @Override
    protected void onConfirm() {
        // When the box is not ticked or the list is empty, confirmation goes straight to the base
        // class. Otherwise the user is asked: CANCEL returns before super.onConfirm, DISCARD
        // empties the selector and then confirms, and ADD keeps the entries.
        if (autoTuneCheckBox.isSelected()) {
            if (methodList.getEntryCount() > 0) {
                ConfirmChoice choice = FrontendUi.askEnum(this, "Confirm overhead hot spots",
                        "You have disabled auto-tuning. Do you still wish to add the overhead hot spots\nto the list of ignored methods?",
                        ConfirmChoice.ADD, ConfirmChoice.CANCEL, 3);
                switch (choice) {
                    case CANCEL:
                        return;
                    case DISCARD:
                        methodList.setEntries(Collections.<MethodSpec>emptyList());
                        break;
                }
            }
        }

        super.onConfirm();
    }

    /**
     * Answers to the confirmation question; toString returns the label text.
     */
    private static enum ConfirmChoice {
        ADD("Add Methods"),
        DISCARD("Discard Methods"),
        CANCEL("Cancel");

        private String label;

        private ConfirmChoice(String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return label;
        }
    }
}
