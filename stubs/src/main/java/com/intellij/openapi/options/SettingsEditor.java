package com.intellij.openapi.options;

import javax.swing.JComponent;

// Stand-in for the IntelliJ platform (the host program of the IDE plugin, not served):
// an editor of settings that the host shows, fills (reset) and reads back (apply).
public abstract class SettingsEditor<Settings> {
    private JComponent component;

    protected abstract void resetEditorFrom(Settings settings);

    protected abstract void applyEditorTo(Settings settings) throws ConfigurationException;

    protected abstract JComponent createEditor();

    protected void disposeEditor() {
    }

    public final JComponent getComponent() {
        if (component == null) {
            component = createEditor();
        }
        return component;
    }

    public final void resetFrom(Settings settings) {
        resetEditorFrom(settings);
    }

    public final void applyTo(Settings settings) throws ConfigurationException {
        applyEditorTo(settings);
    }
}
