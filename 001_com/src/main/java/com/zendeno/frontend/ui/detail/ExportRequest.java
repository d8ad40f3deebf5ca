package com.zendeno.frontend.ui.detail;

import com.zendeno.session.export.CommandContext;

import java.io.File;

/**
 * An export of a view: the file to write and its format.
 */
public class ExportRequest {
    private final File file;
    private final CommandContext format;

    public ExportRequest(File file, CommandContext format) {
        this.file = file;
        this.format = format;
    }

    public File getFile() {
        return file;
    }

    public CommandContext getFormat() {
        return format;
    }
}
