/*
 * Holds one export parsed from the command line: a view name, its own options and the resolved
 * output file. createExportRequest turns it into an ExportRequest. It takes the format from the
 * "format" option or, if that is absent, from the output file's extension, and matches it against
 * the extensions of CommandContext.
 */
package com.zendeno.frontend;

import com.zendeno.frontend.ui.detail.ExportRequest;
import com.zendeno.session.export.CommandContext;

import java.io.File;
import java.util.Properties;

public class ExportJob 
{
    private String viewName;
    private Properties options;
    private File outputFile;

    public ExportJob(String viewName, Properties options, File outputFile) {
        this.viewName = viewName;
        this.options = options;
        this.outputFile = outputFile;
    }

    public String getViewName() {
        return viewName;
    }

    public File getOutputFile() {
        return outputFile;
    }

    public Properties getOptions() {
        return options;
    }

    public String toString() {
        return "name: " + viewName + ", options: " + options + ", output file: " + outputFile;
    }

    public ExportRequest createExportRequest() {
        // An explicit format option wins over the file name. Without one, "out/report.HTML" yields
        // "HTML", which is lowercased to "html" before the lookup. A path with no dot prints an
        // error and returns null.
        String actualFormat = options.getProperty("format");
        if (actualFormat == null) {
            String s = outputFile.getPath();
            int index = s.lastIndexOf(".");
            if (index == -1) {
                System.err.println("Cannot deduce export format from file name \"" + s + "\".\n" +
                        "Please use the -format option to specify the output format.");
                return null;
            } else {
                actualFormat = s.substring(index+1);
            }
        }
        
        CommandContext format = findFormat(actualFormat.toLowerCase());
        if (format == null) {
            System.err.println("Unknown export format \"" + actualFormat + "\".");
            return null;
        }
        
        return new ExportRequest(viewName, outputFile, format);
    }
    
    /**
     * Linear search over CommandContext.values() with a case-sensitive comparison, which is why
     * the caller lowercases first. Returns null when no value has the extension.
     */
    private CommandContext findFormat(String extension) {
        for (CommandContext format : CommandContext.values()) {
            if (format.getExtension().equals(extension)) {
                return format;
            }
        }
        return null;
    }
}
