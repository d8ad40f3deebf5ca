package com.zendeno.session.config;

import com.zendeno.session.SettingsBase;

import org.jdom2.Element;

/**
 * Options of view exports.
 */
public class ExportSettings extends SettingsBase {
    private boolean exportSelectionStepsSeparately = false;
    private boolean exportAllRows = false;
    /**
     * A comma by default.
     */
    private String csvSeparator = ",";

    public boolean isExportSelectionStepsSeparately() {
        return exportSelectionStepsSeparately;
    }

    public void setExportSelectionStepsSeparately(boolean exportSelectionStepsSeparately) {
        this.exportSelectionStepsSeparately = exportSelectionStepsSeparately;
    }

    /**
     * Whether an export writes every row of a view, not only the rows it shows.
     */
    public boolean isExportAllRows() {
        return exportAllRows;
    }

    /**
     * The one character that separates the values of a CSV export.
     */
    public void setCsvSeparator(String csvSeparator) {
        this.csvSeparator = csvSeparator;
    }

    @Override
    public void save(Element element) {
        // Key names equal the field names; renaming one loses the saved value, because load keeps
        // the current value for a missing key.
        writeBoolean(element, "exportSelectionStepsSeparately", exportSelectionStepsSeparately);
        writeBoolean(element, "exportAllRows", exportAllRows);
        writeString(element, "csvSeparator", csvSeparator);
    }

    @Override
    public void load(Element element) {
        exportSelectionStepsSeparately = readBoolean(element, "exportSelectionStepsSeparately", exportSelectionStepsSeparately);
        exportAllRows = readBoolean(element, "exportAllRows", exportAllRows);
        csvSeparator = readString(element, "csvSeparator", csvSeparator);
    }
}
