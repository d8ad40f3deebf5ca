package com.zendeno.session.config;

import com.zendeno.session.SettingsBase;

import org.jdom2.Element;

/**
 * Options of view exports.
 */
public class ExportSettings extends SettingsBase {
    private boolean exportSelectionStepsSeparately = false;

    public boolean isExportSelectionStepsSeparately() {
        return exportSelectionStepsSeparately;
    }

    public void setExportSelectionStepsSeparately(boolean exportSelectionStepsSeparately) {
        this.exportSelectionStepsSeparately = exportSelectionStepsSeparately;
    }

    @Override
    public void save(Element element) {
        writeBoolean(element, "exportSelectionStepsSeparately", exportSelectionStepsSeparately);
    }

    @Override
    public void load(Element element) {
        exportSelectionStepsSeparately = readBoolean(element, "exportSelectionStepsSeparately", exportSelectionStepsSeparately);
    }
}
