package com.zendeno.settings.comparison;

import com.zendeno.config.views.diff.DifferenceSorting;
import com.zendeno.model.view.options.PrimaryMeasure;
import com.zendeno.session.AppContext;
import com.zendeno.session.settings.types.Alignment;
import com.zendeno.session.settings.types.SizeScale;
import com.zendeno.session.settings.types.SnapshotSymbol;

import org.jdom2.Element;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Round trips of ComparisonSettings through the config file and through a bare XML element.
 */
class ComparisonSettingsTest {
    @TempDir
    File configDir;

    @Test
    void comparisonViewSettingsComeBackFromTheConfigFile() throws IOException {
        File configFile = new File(configDir, "config.xml");
        AppContext context = AppContext.load(configFile);
        ComparisonSettings settings = context.getComparisonSettings();
        settings.getTelemetryOptions().setSnapshotSymbol(SnapshotSymbol.CIRCLE);
        settings.getViewOptions().setPrimaryMeasure(PrimaryMeasure.SHALLOW_SIZE);
        settings.getViewOptions().setShowZeroValues(true);
        settings.getComparisonOptions().setSizeScale(SizeScale.KILOBYTES);
        settings.getCpuHotSpots().setTimeScale(Alignment.MILLISECONDS);
        settings.getProbeHotSpots().setDifferenceSorting(DifferenceSorting.PERCENTAGE);
        settings.getFilters().setShowCommonCallStacksOnly(true);
        settings.getSessionOptions().setCumulateAllocations(true);
        settings.getSessionOptions().setShowSignature(true);
        // Filters are keyed by an int, and key 2 must come back mapped to the same list.
        settings.getViewFilters().updateFilter(2, List.of("com.acme"));
        context.save();

        // A second AppContext loaded from the file, so every value below comes from disk and not
        // from the object that was written.
        ComparisonSettings read = AppContext.load(configFile).getComparisonSettings();
        // Comparing saved states covers every field at once. The asserts after it name the fields
        // that were changed.
        assertEquals(settings.saveState(), read.saveState());
        assertEquals(SnapshotSymbol.CIRCLE, read.getTelemetryOptions().getSnapshotSymbol());
        assertEquals(PrimaryMeasure.SHALLOW_SIZE, read.getViewOptions().getPrimaryMeasure());
        assertEquals(SizeScale.KILOBYTES, read.getComparisonOptions().getSizeScale());
        // The two hot spot comparisons keep apart.
        assertEquals(Alignment.MILLISECONDS, read.getCpuHotSpots().getTimeScale());
        assertEquals(Alignment.AUTOMATIC, read.getProbeHotSpots().getTimeScale());
        assertEquals(DifferenceSorting.PERCENTAGE, read.getProbeHotSpots().getDifferenceSorting());
        assertTrue(read.getFilters().isShowCommonCallStacksOnly());
        assertTrue(read.getSessionOptions().isCumulateAllocations());
        assertTrue(read.getSessionOptions().isShowSignature());
        // Only the session options got showSignature, so the filters' own flag must stay false.
        assertFalse(read.getFilters().isShowSignature());
        assertEquals(Map.of(2, List.of("com.acme")), read.getViewFilters().getFilters());
    }

    @Test
    void withoutStoredViewOptionsTheViewFiltersAreStillRead() {
        ComparisonSettings written = new ComparisonSettings();
        written.getViewFilters().updateFilter(1, List.of("org.example"));
        Element root = new Element("config");
        written.writeSettings(root);
        // Dropping viewSettings imitates a file stored without view options.
        root.getChild("comparisonSettings").removeChild("viewSettings");

        ComparisonSettings read = new ComparisonSettings();
        // Set beforehand so the assert shows that missing view settings leave the value untouched
        // instead of resetting it.
        read.getCpuHotSpots().setTimeScale(Alignment.SECONDS);
        read.readSettings(root);
        assertEquals(Alignment.SECONDS, read.getCpuHotSpots().getTimeScale());
        assertEquals(Map.of(1, List.of("org.example")), read.getViewFilters().getFilters());

        // No comparisonSettings element at all: nothing changes.
        read.readSettings(new Element("config"));
        assertEquals(Map.of(1, List.of("org.example")), read.getViewFilters().getFilters());
    }
}
