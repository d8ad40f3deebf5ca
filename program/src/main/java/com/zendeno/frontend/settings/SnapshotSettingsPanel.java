/*
 * Provides a settings section with a single checkbox for whether heap dump analysis results are
 * stored. onFocus copies the flag from the general settings onto the checkbox, and applySettings
 * writes it back, so edits reach the settings only on apply. The checkbox sits inside a titled
 * panel between two explanatory hint labels.
 */
package com.zendeno.frontend.settings;

import com.welneria.framework.gui.HintLabel;
import com.welneria.framework.gui.Section;
import com.welneria.framework.gui.SwingStyles;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.session.AppContext;
import com.zendeno.session.config.GeneralSettings;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class SnapshotSettingsPanel extends Section {
    private static final String SNAPSHOTS_KEY = "zendeno.generalSettings.snapshots";
    private JCheckBox heapDumpCheckBox;

    public SnapshotSettingsPanel(IdeIntegrationsDialog host) {
        super(host);
        init();
    }

    private void init() {
        createCheckBox();
        layoutComponents();
    }

    @Override
    public void onFocus() {
        GeneralSettings generalSettings = AppContext.getInstance().getGeneralSettings();
        // Reloading on every focus discards an unapplied checkbox change made during an earlier
        // visit.
        heapDumpCheckBox.setSelected(generalSettings.isStoreHeapDumpAnalysis());
    }

    @Override
    public boolean applySettings() {
        GeneralSettings generalSettings = AppContext.getInstance().getGeneralSettings();
        generalSettings.setStoreHeapDumpAnalysis(heapDumpCheckBox.isSelected());
        // There is nothing to validate, so applying never fails.
        return true;
    }

    private void createCheckBox() {
        heapDumpCheckBox = new JCheckBox("Store heap dump analysis");
    }

    private void layoutComponents() {
        // The single column grows and fills, so the titled panel spans the section's full width.
        setLayout(new MigLayout("insets 0, wrap", "[grow, fill]"));
        add(createAnalysisPanel());
        FrontendUi.enableComponentHelp(this, SNAPSHOTS_KEY);
    }

    private JPanel createAnalysisPanel() {
        JPanel panel = SwingStyles.titledPanel("Heap Dump Analysis");
        panel.setLayout(new MigLayout("insets 0, wrap", "[][grow]", "[]para[][]"));

        panel.add(new HintLabel("The heap walker needs to analyze the heap dump before it can be shown. " +
                "Depending on the heap size, this analysis can take a long time. " +
                "ZendeNo can save the results of the analysis, so that <b>snapshots can be opened much faster</b>."),
                "spanx, growx");
        panel.add(heapDumpCheckBox);
        // The "newline para" constraint starts this label on a new row, after a paragraph gap
        // below the checkbox.
        panel.add(new HintLabel("If the analysis is missing, ZendeNo will simply perform it again " +
                "when you open the snapshot.<br><br>" +
                "You can also use the <b>jpanalyze</b> command line tool to pre-analyze " +
                "snapshots were taken automatically in offline mode."), "newline para, spanx, growx");

        return panel;
    }
}
