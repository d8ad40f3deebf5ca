package com.zendeno.frontend.settings;

import com.welneria.framework.gui.CustomFrame;
import com.welneria.framework.gui.FormPage;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.base.DialogHost;
import com.zendeno.frontend.config.PageBase;
import com.zendeno.frontend.probes.JeeAndProbesPanel;
import com.zendeno.frontend.probes.ProbeEditor;
import com.zendeno.frontend.sessionsettings.SettingsContext;
import com.zendeno.session.ProbeData;
import com.zendeno.session.SessionConfig;
import com.zendeno.session.probe.ProbeSetting;
import org.junit.jupiter.api.Test;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.lang.reflect.Method;
import java.util.Collections;

import javax.swing.JCheckBox;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

/**
 * The pages of a tabbed settings panel edit the session of the settings dialog it is shown in: a
 * class path set through a page goes into that session and marks the dialog changed.
 */
class TabbedSettingsPanelTest {
    private static class SettingsDialog extends FormPage implements SettingsContext {
        final SessionConfig session = new SessionConfig();

        SettingsDialog(CustomFrame owner) {
            super(owner);
        }

        public Window getParentWindow() { return this; }
        public SessionConfig getSession() { return session; }
        public Window getOwnerDialog() { return this; }
        public DialogHost getMainFrame() { return null; }
    }

    @Test
    void pagesEditTheSessionOfTheDialog() {
        assumeFalse(GraphicsEnvironment.isHeadless());
        CustomFrame frame = new CustomFrame.Simple();
        SettingsDialog dialog = new SettingsDialog(frame);
        PageBase[] page = new PageBase[1];
        TabbedSettingsPanel panel = new TabbedSettingsPanel(dialog, null) {
            protected String getTitle() { return "Probes"; }
            protected String getDescription() { return "The probes of the session"; }
            protected void createComponents() {
                super.createComponents();
                addTab("Built-In", page[0] = new PageBase(this) { });
            }
        };
        try {
            panel.initialize();
            assertEquals(1, panel.getTabbedPane().getTabCount());
            assertFalse(dialog.isChanged());

            page[0].setClassPathEntries(Collections.singletonList("app.jar"));
            assertEquals(Collections.singletonList("app.jar"), dialog.session.getClassPaths());
            assertTrue(dialog.isChanged());
        } finally {
            dialog.dispose();
            frame.dispose();
        }
    }

    /** Ticking only the JMS probe's box for asynchronous messages marks the dialog changed when the probe is saved. */
    @Test
    void jmsRecordingBoxMarksTheDialog() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        // The probe page enables its help, which the start sets up (FrontendUi.initHelpBroker).
        Method initHelp = FrontendUi.class.getDeclaredMethod("initHelpBroker");
        initHelp.setAccessible(true);
        initHelp.invoke(null);
        CustomFrame frame = new CustomFrame.Simple();
        SettingsDialog dialog = new SettingsDialog(frame);
        try {
            JeeAndProbesPanel panel = new JeeAndProbesPanel(dialog, null, ProbeData.JMS.getRecordingKind());
            ProbeEditor editor = ProbeEditor.create(ProbeData.JMS, panel.getBuiltInPanel().getProbeList());
            editor.edit(new ProbeSetting(ProbeData.JMS.getId(), true));
            editor.saveValues();
            assertFalse(dialog.isChanged());

            JCheckBox async = checkBox(editor.getEditorComponent(), "Record asynchronous messages");
            async.setSelected(!async.isSelected());
            editor.saveValues();
            assertTrue(dialog.isChanged());
        } finally {
            dialog.dispose();
            frame.dispose();
        }
    }

    private static JCheckBox checkBox(Container container, String text) {
        for (Component c : container.getComponents()) {
            JCheckBox box = c instanceof JCheckBox && text.equals(((JCheckBox) c).getText()) ? (JCheckBox) c
                    : c instanceof Container ? checkBox((Container) c, text) : null;
            if (box != null) {
                return box;
            }
        }
        return null;
    }
}
