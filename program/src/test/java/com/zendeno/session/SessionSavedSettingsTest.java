package com.zendeno.session;

import com.zendeno.common.environment.ClassTarget;
import com.zendeno.core.session.memory.RecordingMode;
import com.zendeno.config.views.ChartViewConfig;
import com.zendeno.session.config.GeneralSettings;
import com.zendeno.session.method.MethodSpec;
import com.zendeno.session.method.SimpleMethodSpec;
import com.zendeno.session.probe.CustomProbe;
import com.zendeno.session.probe.CustomProbeSet;
import com.zendeno.session.settings.MethodDistributionSettings;

import org.jdom2.Element;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import javax.swing.KeyStroke;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Settings the GUI's views keep in the config file: a session's allocation recording and heap
 * walker selection settings, and the saved custom probe sets and the script editor's shortcuts of
 * the general settings.
 */
class SessionSavedSettingsTest {

    @Test
    void allocationRecordingSettingsAreKeptWithTheSessionAndReset() {
        SessionConfig session = new SessionConfig();
        // LIVE_ONLY is the default, and reset() returns to it.
        assertEquals(RecordingMode.LIVE_ONLY, session.getAllocationRecordingMode());
        session.setAllocationRecordingMode(RecordingMode.LIVE_AND_GCED);
        session.setAllocationClassFilter("com.example.Order");
        session.setAutoUpdateAllocations(true);
        session.setRecentEntries(List.of("com.example.Order", "com.example.Cart"));

        // Writing to and reading from a bare JDOM element exercises the same path as the config
        // file, without a file.
        Element element = new Element("session");
        session.writeElement(element);
        SessionConfig read = new SessionConfig();
        read.readElement(element);
        assertEquals(RecordingMode.LIVE_AND_GCED, read.getAllocationRecordingMode());
        // A non-empty class filter marks the allocation config as filtered.
        assertTrue(read.getAllocationConfig().isFiltered());
        assertTrue(read.isAutoUpdateAllocations());
        assertEquals(List.of("com.example.Order", "com.example.Cart"), read.getRecentEntries());

        // Confirming class resolution in the allocation options clears the filter.
        read.setAllocationClassFilter("");
        assertFalse(read.getAllocationConfig().isFiltered());
        read.reset();
        assertEquals(RecordingMode.LIVE_ONLY, read.getAllocationRecordingMode());
    }

    @Test
    void customProbeSetsAndEditorShortcutsAreKeptInTheGeneralSettings() {
        Element probeElement = new Element("probe");
        probeElement.setAttribute("name", "Order service");
        probeElement.setAttribute("description", "Calls of the order service");
        CustomProbe probe = new CustomProbe();
        // The probe's name and description come from the element's attributes.
        probe.load(probeElement);
        CustomProbeSet set = new CustomProbeSet();
        set.getItems().add(probe);
        GeneralSettings general = new GeneralSettings();
        List<CustomProbeSet> sets = new ArrayList<>();
        sets.add(set);
        general.setCustomProbeSets(sets);
        general.getKeymap().getShortcuts().put("showHistory", KeyStroke.getKeyStroke("ctrl shift H"));

        Element element = new Element("general");
        general.save(element);
        GeneralSettings read = new GeneralSettings();
        read.load(element);
        assertEquals(1, read.getCustomProbeSets().size());
        CustomProbe readProbe = read.getCustomProbeSets().get(0).getItems().get(0);
        assertEquals("Order service", readProbe.getName());
        assertEquals("Calls of the order service", readProbe.getDescription());

        // A copy keeps the name.
        assertEquals("Order service", readProbe.copy().getName());
        assertEquals(KeyStroke.getKeyStroke("ctrl shift H"), read.getKeymap().getShortcuts().get("showHistory"));

        // A shortcut that does not parse is left out, so its action keeps the default shortcut.
        element.getChild("keymap").getChild("shortcut").setAttribute("key", "no such key");
        read.load(element);
        assertTrue(read.getKeymap().getShortcuts().isEmpty());
    }

    @Test
    void theHeapWalkersGroupingPromptStaysOffOnceTurnedOff() {
        SessionConfig session = new SessionConfig();
        assertTrue(session.getHeapWalkerSelectionSettings().isPromptEnabled());
        // "Do not show again" in the grouping dialog turns the prompt off.
        session.getHeapWalkerSelectionSettings().setPromptEnabled(false);

        Element element = new Element("session");
        session.writeElement(element);
        SessionConfig read = new SessionConfig();
        read.readElement(element);
        assertFalse(read.getHeapWalkerSelectionSettings().isPromptEnabled());
    }

    @Test
    void ignoredAndExceptionalMethodsAndRecordingChecksAreKeptWithTheSession() {
        SessionConfig session = new SessionConfig();
        session.getIgnoredMethods().getMethods().add(new MethodSpec("com.example.Order", "total", "()J"));
        session.getMethodSettings().getExceptionalMethods().add(new SimpleMethodSpec("com.example.Cart", "add", "(I)V"));
        session.setCallRecording(false);

        Element element = new Element("session");
        session.writeElement(element);
        SessionConfig read = new SessionConfig();
        read.readElement(element);
        assertEquals(List.of(new MethodSpec("com.example.Order", "total", "()J")), read.getIgnoredMethods().getMethods());
        assertEquals(List.of(new SimpleMethodSpec("com.example.Cart", "add", "(I)V")), read.getMethodSettings().getExceptionalMethods());
        assertFalse(read.isCallRecording());
        // Flags never set, such as monitor contention, keep their default of true after a round
        // trip.
        assertTrue(read.isMonitorContention());
    }

    @Test
    void importedSettingsTextKeepsTheSessionsIdAndName() {
        SessionConfig exported = new SessionConfig();
        exported.setId("7");
        exported.setName("Exported");
        exported.setAllocationRecordingMode(RecordingMode.LIVE_AND_GCED);
        SessionConfig session = new SessionConfig();
        session.setId("3");
        session.setName("Shop");

        // Imported text replaces the settings but not the id or name, so "7" and "Exported" do not
        // appear.
        session.readText(exported.getConfiguration());
        assertEquals(RecordingMode.LIVE_AND_GCED, session.getAllocationRecordingMode());
        assertEquals("3", session.getId());
        assertEquals("Shop", session.getName());
    }

    @Test
    void appliedSettingsWithoutAJdkOverrideDropTheSessionsOverride() {
        SessionConfig session = new SessionConfig();
        session.setClassTarget(new ClassTarget("JDK 8", "/opt/jdk8"));

        // A source session with no class target clears this session's target rather than keeping
        // it.
        session.applyFrom(new SessionConfig());
        assertNull(session.getClassTarget());
    }

    /**
     * A view's settings are found in the session by their own class, not by a subclass listed
     * before them; a class no view's settings have finds none.
     */
    @Test
    void viewSettingsAreFoundByTheirClass() {
        SessionConfig session = new SessionConfig();
        // The class tracker's settings are stored as a ChartViewConfig and found by that exact
        // class.
        assertSame(session.getClassTrackerConfig(), session.getSettings().findSection(ChartViewConfig.class));
        assertSame(session.getMethodDistributionSettings(), session.getSettings().findSection(MethodDistributionSettings.class));
        // A class that no view uses finds null rather than throwing.
        assertNull(session.getSettings().findSection(String.class));
    }
}
