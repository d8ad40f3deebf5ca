package com.zendeno.frontend.ui.detail;

import com.welneria.framework.util.HtmlExport;
import com.zendeno.cli.CliOption;
import com.zendeno.frontend.base.DialogHost;
import com.zendeno.session.export.CommandContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

/**
 * The command line export of a page of a view group: the name the export job gives the view, its
 * options ({@link #init()} collects them), the options taken from the job, the file to write and
 * the HTML that the page writes into it.
 */
public abstract class CommandHandler<F extends DialogHost> {

    /** A page that has a command line export. */
    public interface HandlerOwner<F extends DialogHost> {
        CommandHandler<F> getHandler();
    }

    private final DetailContainer<F> container;
    private final List<CliOption> cliOptions = new ArrayList<CliOption>();

    protected CommandHandler(DetailContainer<F> container) {
        this.container = container;
    }

    /** Collects the options of the export. */
    protected void init() {
        // Cleared first, so calling init again rebuilds the list instead of adding every option
        // twice.
        cliOptions.clear();
        addCliOptions(cliOptions);
    }

    public DetailContainer<F> getContainer() {
        return container;
    }

    /** The name by which an export job names the view. */
    public abstract String getViewName();

    protected void addCliOptions(List<CliOption> cliOptions) {
    }

    public List<CliOption> getCliOptions() {
        // A read-only view over the live list: it shows the options of the latest init, not a
        // copy.
        return Collections.unmodifiableList(cliOptions);
    }

    /** Takes the job's options; false if one of them is wrong. */
    public boolean applyProperties(Properties properties, CommandContext context) {
        return true;
    }

    /** The file the export writes. */
    public File getFileFor(ExportRequest request) {
        return request.getFile();
    }

    /** Writes the view's data as HTML; false if it has none. */
    protected abstract boolean exportTo(PrintWriter writer, File directory);

    /** Exports the view as the request says; the file written, or null if nothing was. */
    public File export(ExportRequest request) throws IOException {
        File file = getFileFor(request);
        boolean written;
        // The file is created or truncated before any data is known, and try-with-resources closes
        // the writer even if exportTo throws. A view with no data still leaves a file, only the
        // return value is null.
        try (PrintWriter writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8))) {
            writer.println("<html><head><meta charset=\"UTF-8\"><title>" + HtmlExport.escape(getViewName())
                    + "</title></head><body><table border=\"0\" cellpadding=\"2\">");
            // getAbsoluteFile first, so a bare relative file name still yields a parent directory
            // instead of null.
            written = exportTo(writer, file.getAbsoluteFile().getParentFile());
            // The closing tags are written even when exportTo returns false.
            writer.println("</table></body></html>");
        }
        return written ? file : null;
    }
}
