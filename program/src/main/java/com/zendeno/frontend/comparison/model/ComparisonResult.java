package com.zendeno.frontend.comparison.model;

import com.zendeno.frontend.ui.detail.ExportRequest;
import com.zendeno.session.export.CommandContext;
import com.zendeno.settings.comparison.ComparisonSettings;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;

/**
 * The result of a comparison, computed from the context its wizard filled.
 */
public abstract class ComparisonResult {

    /** The view of a result as the command line export drives it. */
    public interface ExportPanel {
        /** Takes the export options; false if one of them is wrong. */
        boolean loadSettings(Properties properties, String name);

        /** Exports the view as the request says; the file, or null if the export failed. */
        File exportData(ExportRequest request);
    }

    /**
     * Exports the labelled parameters of a result's context as a table: HTML (the default), CSV or
     * XML, as the request's format says.
     */
    public static class ParameterExport implements ExportPanel {
        private final String title;
        private final ComparisonContext context;

        public ParameterExport(String title, ComparisonContext context) {
            this.title = title;
            this.context = context;
        }

        @Override
        public boolean loadSettings(Properties properties, String name) {
            // This export takes no options, so every set is accepted.
            return true;
        }

        @Override
        public File exportData(ExportRequest request) {
            // A missing format means HTML.
            CommandContext format = request.getFormat() == null ? CommandContext.HTML : request.getFormat();
            // Try-with-resources flushes and closes the file. A file that cannot be opened ends in
            // the catch below.
            try (PrintWriter writer = new PrintWriter(request.getFile(), StandardCharsets.UTF_8.name())) {
                if (format == CommandContext.XML) {
                    writer.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
                    writer.println("<comparison title=\"" + escape(title) + "\">");
                } else if (format == CommandContext.HTML) {
                    writer.println("<html><head><meta charset=\"UTF-8\"><title>" + escape(title) + "</title></head><body>");
                    writer.println("<h1>" + escape(title) + "</h1><table>");
                } else {
                    // Every format other than XML and HTML gets CSV, which has no title.
                    writer.println("\"Parameter\",\"Value\"");
                }
                for (Map.Entry<String, ComparisonValue> entry : context.getParameters().entrySet()) {
                    ComparisonValue value = entry.getValue();
                    if (value.getLabel() == null) {
                        continue;
                    }
                    // String.valueOf writes "null" for a null value instead of failing.
                    String text = String.valueOf(value.getValue());
                    if (format == CommandContext.XML) {
                        writer.println("  <parameter name=\"" + escape(value.getLabel()) + "\" value=\"" + escape(text) + "\"/>");
                    } else if (format == CommandContext.HTML) {
                        writer.println("<tr><th>" + escape(value.getLabel()) + "</th><td>" + escape(text) + "</td></tr>");
                    } else {
                        // CSV doubles the quotes inside a field. For example, a "b" becomes "a
                        // ""b""".
                        writer.println("\"" + value.getLabel().replace("\"", "\"\"") + "\",\"" + text.replace("\"", "\"\"") + "\"");
                    }
                }
                if (format == CommandContext.XML) {
                    writer.println("</comparison>");
                } else if (format == CommandContext.HTML) {
                    writer.println("</table></body></html>");
                }
            } catch (IOException e) {
                System.err.println(e.getMessage());
                // Null tells the caller that no file was written.
                return null;
            }
            return request.getFile();
        }

        private static String escape(String text) {
            // The & is replaced first, so the entities added later are not escaped again: "<"
            // gives "&lt;", not "&amp;lt;".
            return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
        }
    }

    private final ComparisonContext context;
    private final ComparisonSettings settings;
    private final String title;
    private ExportPanel exportPanel;

    /** A result shown and exported with the comparison settings, its parameters under the title. */
    protected ComparisonResult(ComparisonContext context, ComparisonSettings settings, String title) {
        this.context = context;
        this.settings = settings;
        this.title = title;
    }

    public ComparisonContext getContext() {
        return context;
    }

    public ComparisonSettings getSettings() {
        return settings;
    }

    /** The view that shows and exports this result. */
    public ExportPanel getExportPanel() {
        // The panel is made on first use and reused afterwards.
        if (exportPanel == null) {
            exportPanel = new ParameterExport(title, context);
        }
        return exportPanel;
    }
}
