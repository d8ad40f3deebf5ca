package com.zendeno.frontend.settings;

import com.welneria.framework.gui.CustomFrame;
import com.welneria.framework.gui.FormPage;
import com.welneria.framework.gui.Section;
import com.zendeno.session.AppContext;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.JButton;
import javax.swing.JOptionPane;

/**
 * The general settings of the program, one dialog per window, in tabs: the JVMs (`"jvms"`), the
 * snapshots (`"snapshots"`), the update check (`"updates"`), the IDE integrations (`"ide"`), the
 * look and feel (`"lookAndFeel"`) and the hidden messages (`"misc"`). OK takes every tab's input and
 * saves the settings.
 */
@SuppressWarnings("serial")
public class IdeIntegrationsDialog extends FormPage {
    /**
     * The keys are weak and so are the values. A strongly held dialog refers to its parent window,
     * and that would keep the key from ever being collected.
     */
    private static final Map<CustomFrame, WeakReference<IdeIntegrationsDialog>> INSTANCES = new WeakHashMap<CustomFrame, WeakReference<IdeIntegrationsDialog>>();

    private final Map<String, Section> sectionsByKey = new HashMap<String, Section>();

    /** The dialog of the window, made when first asked for. */
    public static IdeIntegrationsDialog getInstance(CustomFrame parent) {
        WeakReference<IdeIntegrationsDialog> ref = INSTANCES.get(parent);
        // A reference that has been cleared counts as no dialog, and a new one is made.
        IdeIntegrationsDialog dialog = ref == null ? null : ref.get();
        if (dialog == null) {
            dialog = new IdeIntegrationsDialog(parent);
            INSTANCES.put(parent, new WeakReference<IdeIntegrationsDialog>(dialog));
        }
        return dialog;
    }

    private IdeIntegrationsDialog(CustomFrame parent) {
        super(parent);
        // Builds the sections once the base dialog exists.
        init();
    }

    @Override
    protected String getDialogTitle() {
        return "General Settings";
    }

    @Override
    protected void createComponents() {
        super.createComponents();
        // These keys are the ones that selectTab and findSection look up.
        addSection("jvms", "Java Virtual Machines", new JreSettingsPanel(this));
        addSection("snapshots", "Snapshots", new SnapshotSettingsPanel(this));
        addSection("updates", "Updates", new UpdateSettingsPanel(this));
        addSection("ide", "IDE Integrations", new IdeSection(this));
        addSection("lookAndFeel", "Look and Feel", new LookAndFeelSection(this));
        addSection("misc", "Miscellaneous", new MiscSection(this, new HiddenMessagesPanel(this)));
    }

    private void addSection(String key, String title, Section section) {
        // Registered under its key before being added under its title.
        sectionsByKey.put(key, section);
        addSection(title, section);
    }

    /** Shows the tab of the key now, or when the dialog is opened next. */
    public void selectTab(String key) {
        // The key is remembered as the default even when it names no section or the dialog is
        // hidden, so the next opening shows it.
        setDefaultSectionKey(key);
        Section section = sectionsByKey.get(key);
        // Switches tabs right away only while the dialog is on screen.
        if (section != null && isVisible()) {
            selectTab(section);
        }
    }

    @Override
    protected Section findSection(String key) {
        // A null key finds no section.
        return key == null ? null : sectionsByKey.get(key);
    }

    @Override
    protected boolean apply() {
        // Every tab's settings are written in one save of the application settings.
        AppContext.getInstance().save();
        return true;
    }

    /** The IDE integrations, one integration at a time with its own button. */
    private static class IdeSection extends Section {
        IdeSection(FormPage owner) {
            super(owner);
            add(new IdeIntegrationPanel(owner), "grow");
        }
    }

    /** The look and feel, which applies at the next start. */
    private static class LookAndFeelSection extends Section {
        private final LookAndFeelPanel panel = new LookAndFeelPanel();

        LookAndFeelSection(FormPage owner) {
            super(owner);
            add(panel, "grow");
        }

        @Override
        protected void onFocus() {
            // Reloads each time the tab gets focus, so it shows the stored look and feel.
            panel.loadSettings();
        }

        @Override
        public boolean applySettings() {
            // The notice is shown only for a change, and before the save. The save's result
            // decides the return value.
            if (panel.isChanged()) {
                JOptionPane.showMessageDialog(this, "The new look and feel applies when the program is started next.",
                        "Look and Feel", JOptionPane.INFORMATION_MESSAGE);
            }
            return panel.saveSettings();
        }
    }

    /** The messages hidden with "Don't show this dialog again", shown again from their dialog. */
    private static class MiscSection extends Section {
        MiscSection(FormPage owner, HiddenMessagesPanel hiddenMessages) {
            super(owner);
            JButton button = new JButton("Show Hidden Messages...");
            // The same hidden messages dialog is shown on every click.
            button.addActionListener(e -> hiddenMessages.setVisible(true));
            add(button, "growx 0");
        }
    }
}
