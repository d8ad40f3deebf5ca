package com.zendeno.session.settings;

import com.zendeno.config.views.options.GraphType;
import com.zendeno.config.views.options.GridLines;
import com.zendeno.model.view.CallNodeSettings;
import com.zendeno.model.view.ThreadsHistoryConfig;
import com.zendeno.model.view.options.BackgroundMode;
import com.zendeno.model.view.options.PrimaryMeasure;
import com.zendeno.session.AppContext;
import com.zendeno.session.SessionConfig;
import com.zendeno.session.settings.types.Alignment;
import com.zendeno.session.settings.types.PercentageBase;
import com.zendeno.session.settings.types.SizeScale;

import org.jdom2.Element;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.io.IOException;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ViewSettingsTest {
    @TempDir
    File configDir;

    /**
     * Only the viewSettings child is compared. The fixed "\n" separator keeps the expected text
     * the same on every platform.
     */
    private static String viewSettingsOf(SessionConfig session) {
        Element element = new Element("session");
        session.writeElement(element);
        return new XMLOutputter(Format.getPrettyFormat().setLineSeparator("\n")).outputString(element.getChild("viewSettings"));
    }

    @Test
    void everyViewOfANewSessionStartsWithItsDefaults() {
        // The call tree, hot spots and probe hot spots share these attributes and their defaults.
        String tree = "showSizeBar=\"true\" showTime=\"true\" showSelfTime=\"false\" showInvocationCount=\"true\" "
            + "showFullyQualifiedNames=\"false\" showAverageTime=\"false\" showSignature=\"false\" timeScale=\"auto\" hideCalls=\"false\" "
            + "threshold=\"0.1\" percentageMode=\"total\" highlightAll=\"false\" movedEnabled=\"true\" bottleneckEnabled=\"false\" bottleneckRatio=\"1.0\"";
        String time = "gridMode=\"major\" bookmarkMode=\"lines\" scaleToFit=\"false\"";
        String allocations = "showSizeBar=\"true\" showFullyQualifiedNames=\"false\" showSignature=\"false\" percentageBase=\"total\" sizeScale=\"auto\"";
        // Element and attribute order is part of the expected text, so a new view or attribute
        // must be added here in the place where it is written.
        assertEquals(String.join("\n",
            "<viewSettings>",
            "  <callTree " + tree + " />",
            "  <hotSpots " + tree + " />",
            "  <probeHotSpots " + tree + " />",
            "  <callGraph colorInformation=\"total\" colorScaleBase=\"all\" showSignatureTooltips=\"true\" shortenPackages=\"false\" showAverageTimes=\"false\" thresholdEnabled=\"false\" threshold=\"1.0\" hideCalls=\"false\" />",
            "  <callTracer maxTraces=\"100000\" recordFilteredClasses=\"false\" timeDisplay=\"absolute\" showSignature=\"false\" showClassNames=\"true\" />",
            "  <methodDistribution " + time + " gridLines=\"major\" logarithmic=\"false\" enabled=\"false\" />",
            "  <memory primaryMeasure=\"count\" sizeScale=\"auto\" differenceSorting=\"absolute\" sortMode=\"normal\" />",
            "  <allocationTree " + allocations + " cumulated=\"false\" />",
            "  <secondaryAllocationTree " + allocations + " cumulated=\"false\" />",
            "  <allocationHotSpots " + allocations + " differenceSorting=\"absolute\" sortMode=\"normal\" />",
            "  <classTracker " + time + " gridLines=\"major\" />",
            "  <defaultChart " + time + " gridLines=\"major\" />",
            "  <telemetry " + time + " gridLines=\"major\" graphType=\"line\" />",
            "  <probeTelemetries " + time + " gridLines=\"major\" graphType=\"line\" />",
            "  <probeTracker " + time + " gridLines=\"major\" graphType=\"line\" />",
            "  <probeTimeLine " + time + " backgroundMode=\"alternating\" />",
            "  <threadsHistory " + time + " backgroundMode=\"alternating\" showStackTraceToolTips=\"true\" showThreadGroupNames=\"false\" />",
            "  <threadsMonitor showRunnable=\"true\" showWaiting=\"true\" showBlocked=\"true\" showNetIo=\"true\" showDead=\"true\" monitorColumnVisible=\"true\" />",
            "  <monitorRecording blockingThreshold=\"100\" waitingThreshold=\"100000\" />",
            "  <monitorTimeline " + time + " />",
            "  <heapWalkerGeneral showViewHelper=\"true\" showSelectionSteps=\"true\" />",
            "  <heapWalkerClasses primaryMeasure=\"count\" sizeScale=\"auto\" />",
            "  <heapWalkerSelection promptEnabled=\"true\" filterEnabled=\"false\" />",
            "  <biggestObjects sizeScale=\"auto\" showObjectIds=\"false\" showRetainedSizeBar=\"true\" percentageBase=\"total\" />",
            "  <references sizeScale=\"auto\" showObjectIds=\"false\" showDeclaringClass=\"true\" showNullFields=\"false\" instanceBlockSize=\"100\" "
                + "compactCollectionReferences=\"true\" graphShowObjectIds=\"false\" graphShortenPackages=\"true\" referenceWarningThreshold=\"1000\" showWeak=\"false\" />",
            "</viewSettings>"), viewSettingsOf(new SessionConfig()));
    }

    @Test
    void viewSettingsChangedInASessionComeBackFromTheConfigFile() throws IOException {
        File configFile = new File(configDir, "config.xml");
        AppContext context = AppContext.load(configFile);
        SessionConfig session = new SessionConfig();
        session.setId("4");
        CallNodeSettings callTree = session.getCallTreeSettings();
        callTree.setShowSelfTime(true);
        callTree.setTimeScale(Alignment.MICROSECONDS);
        callTree.setHideCalls(true);
        callTree.setThreshold(2.5f);
        callTree.setPercentageMode(PercentageBase.PARENT);
        session.getTelemetryViewConfig().setGraphType(GraphType.AREA);
        session.getTelemetryViewConfig().setGridLines(GridLines.NONE);
        session.getTelemetryViewConfig().setScaleToFit(true);
        ThreadsHistoryConfig history = session.getThreadsHistoryConfig();
        history.setBackgroundMode(BackgroundMode.PLAIN);
        history.setShowThreadGroupNames(true);
        session.getHeapWalkerClassesSettings().setPrimaryMeasure(PrimaryMeasure.RETAINED_SIZE);
        session.getSecondaryAllocationTreeConfig().setSizeScale(SizeScale.MEGABYTES);
        session.getReferenceViewSettings().setInstanceBlockSize(2500);
        session.getFilterStore().updateFilter(3, List.of("java.util.*"));
        context.getSessions().add(session);
        context.save();

        SessionConfig read = AppContext.load(configFile).findSessionConfig("4");
        // Comparing the whole viewSettings output checks that untouched views survive the round
        // trip as well as the changed ones.
        assertEquals(viewSettingsOf(session), viewSettingsOf(read));
        assertEquals(2.5f, read.getCallTreeSettings().getThreshold());
        assertEquals(Alignment.MICROSECONDS, read.getCallTreeSettings().getTimeScale());
        assertEquals(GraphType.AREA, read.getTelemetryViewConfig().getGraphType());
        assertTrue(read.getTelemetryViewConfig().isScaleToFit());
        assertEquals(BackgroundMode.PLAIN, read.getThreadsHistoryConfig().getBackgroundMode());
        assertEquals(PrimaryMeasure.RETAINED_SIZE, read.getHeapWalkerClassesSettings().getPrimaryMeasure());
        assertEquals(SizeScale.MEGABYTES, read.getSecondaryAllocationTreeConfig().getSizeScale());
        // The secondary allocation tree has its own config; changing it must leave the primary
        // tree's size scale automatic.
        assertEquals(SizeScale.AUTOMATIC, read.getAllocationTreeConfig().getSizeScale());
        assertEquals(2500, read.getReferenceViewSettings().getInstanceBlockSize());
        // The filter store is saved with the session, keyed by the same index it was updated with.
        assertEquals(List.of("java.util.*"), read.getFilterStore().getFilters().get(3));
    }

    @Test
    void missingOrUnreadableValuesKeepWhatTheSettingsHold() {
        // The element name given here is the one readSettings looks for among the children of the
        // parent.
        CallNodeSettings settings = new CallNodeSettings("callTree");
        settings.setTimeScale(Alignment.SECONDS);
        settings.setThreshold(3f);

        // A file without this view's element, e.g. one written before the view existed.
        Element parent = new Element("viewSettings");
        // An element named for another view must not be read into this one.
        parent.addContent(new Element("hotSpots").setAttribute("timeScale", "ns"));
        settings.readSettings(parent);
        assertEquals(Alignment.SECONDS, settings.getTimeScale());

        // Each attribute that cannot be parsed keeps its old value, while a readable one in the
        // same element still applies.
        parent.addContent(new Element("callTree").setAttribute("timeScale", "weeks").setAttribute("threshold", "a lot").setAttribute("hideCalls", "true"));
        settings.readSettings(parent);
        assertEquals(Alignment.SECONDS, settings.getTimeScale());
        assertEquals(3f, settings.getThreshold());
        assertTrue(settings.isHideCalls());

        // The telemetry table's placeholder stores nothing.
        Element empty = new Element("viewSettings");
        // The placeholder holds no settings, so it may be built with null and must add no content.
        new EmptyViewSettings(null).writeSettings(empty);
        assertEquals(0, empty.getContentSize());
    }

    @Test
    void jpexportTakesTheViewSettingsOfTheChosenSession() {
        SessionConfig chosen = new SessionConfig();
        chosen.setMainClass("chosen.Main");
        chosen.getHotSpotSettings().setShowSignature(true);
        chosen.getThreadsMonitorConfig().setShowDead(false);
        SessionConfig fromSnapshot = new SessionConfig();
        fromSnapshot.setMainClass("snapshot.Main");
        fromSnapshot.getCallGraphSettings().setShortenPackages(true);

        // The copy goes from chosen into fromSnapshot: only view settings are overwritten,
        // including ones fromSnapshot had changed, and the main class stays.
        chosen.copyViewSettings(fromSnapshot);

        assertEquals(viewSettingsOf(chosen), viewSettingsOf(fromSnapshot));
        assertTrue(fromSnapshot.getHotSpotSettings().isShowSignature());
        assertFalse(fromSnapshot.getThreadsMonitorConfig().isShowDead());
        assertFalse(fromSnapshot.getCallGraphSettings().isShortenPackages());
        assertEquals("snapshot.Main", fromSnapshot.getMainClass());
    }
}
