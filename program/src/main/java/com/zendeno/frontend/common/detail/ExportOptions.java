package com.zendeno.frontend.common.detail;

import com.google.common.collect.Multimap;
import com.zendeno.frontend.ui.detail.ExportRequest;
import com.zendeno.session.export.CommandContext;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * A view that adds options of its own to the dialog of a view export: it puts its controls into
 * the dialog's options panel, telling for each control the export formats it applies to, loads and
 * saves their values with the dialog, and does its own part once the export was written.
 */
public interface ExportOptions {

    /** Adds the controls; each control goes into the map with the formats it applies to. */
    void addOptionComponents(JPanel optionsPanel, Multimap<JComponent, CommandContext> contextMap);

    /** Sets the controls from the settings. */
    void loadOptions();

    /** Stores the controls' values in the settings. */
    void saveOptions();

    /** The export was written to the request's file in its format. */
    void exportPerformed(ExportRequest request);
}
