package com.zendeno.frontend;

import com.zendeno.frontend.ui.detail.ExportRequest;
import com.zendeno.session.export.CommandContext;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.util.Properties;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

/**
 * The export request of a jpexport job: the format from the format option or else from the output
 * file's extension, none for an unknown format or a file without extension.
 */
class ExportJobTest {
    private static ExportRequest request(String file, String format) {
        Properties options = new Properties();
        if (format != null) {
            options.setProperty("format", format);
        }
        // Only the file and the options vary; CallTree is always the view.
        return new ExportJob("CallTree", options, new File(file)).createExportRequest();
    }

    @Test
    void formatComesFromTheOptionOrTheExtension() {
        // The extension is matched regardless of case, so .CSV gives CSV.
        ExportRequest fromExtension = request("out/tree.CSV", null);
        assertEquals(CommandContext.CSV, fromExtension.getFormat());
        assertEquals(new File("out/tree.CSV"), fromExtension.getFile());
        // the view it was asked for, by which a probe's view is selected
        assertEquals("CallTree", fromExtension.getName());
        // The format option wins over the html extension.
        assertEquals(CommandContext.XML, request("out/tree.html", "xml").getFormat());
        // When no format is found the request is null rather than an exception.
        assertNull(request("out/tree.pdf", null));
        assertNull(request("out/tree", null));
    }
}
