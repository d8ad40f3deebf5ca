package com.zendeno.frontend.ui.detail;

import com.zendeno.session.export.CommandContext;

import java.io.File;

/**
 * An export of a view: the name of the view (or comparison) it exports, the file to write and its
 * format.
 */
public class ExportRequest {
    private final String name;
    private final File file;
    /**
     * The job's command context, kept as given and handed back by getFormat.
     */
    private final CommandContext format;

    public ExportRequest(File file, CommandContext format) {
        // Without a name, getName returns null and the request exports whatever view the handler
        // stands for.
        this(null, file, format);
    }

    public ExportRequest(String name, File file, CommandContext format) {
        this.name = name;
        this.file = file;
        this.format = format;
    }

    /**
     * The view name the export was asked for; a view group with several views (a probe's) selects
     * the view of that name when it takes the export's options.
     */
    public String getName() {
        return name;
    }

    public File getFile() {
        return file;
    }

    public CommandContext getFormat() {
        return format;
    }
}
