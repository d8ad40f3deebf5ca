package com.zendeno.frontend.comparison.model;

import com.zendeno.frontend.comparison.model.results.HotSpotComparisonResult;
import com.zendeno.frontend.ui.detail.ExportRequest;
import com.zendeno.session.export.CommandContext;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * A comparison result exports the parameters its pages put in under a label, in their order; the
 * values kept for the computation only (no label) stay out.
 */
class ComparisonResultExportTest {
    @Test
    void exportsTheLabelledParametersOnly(@TempDir Path dir) throws Exception {
        ComparisonContext context = new ComparisonContext();
        // The embedded quotes check CSV escaping: JDBC "pool" must be written as "JDBC ""pool""".
        context.getParameters().put("probe", new ComparisonValue("Probe", "JDBC \"pool\""));
        // With no label this value is used only for computing and must not appear in the file.
        context.getParameters().put("probeMetaData", new ComparisonValue(null, "jdbc"));
        context.getParameters().put("threadStatus", new ComparisonValue("Thread status", "All thread states"));
        File file = dir.resolve("result.csv").toFile();

        File written = new HotSpotComparisonResult(context, null).getExportPanel()
                .exportData(new ExportRequest(file, CommandContext.CSV));

        assertEquals(file, written);
        // A quoted header row comes first, then the labelled parameters in the order they were put
        // in.
        assertEquals(Arrays.asList("\"Parameter\",\"Value\"", "\"Probe\",\"JDBC \"\"pool\"\"\"", "\"Thread status\",\"All thread states\""),
                Files.readAllLines(file.toPath(), StandardCharsets.UTF_8));
    }
}
