package com.zendeno.frontend.settings.probes.script;

import com.welneria.framework.gui.CustomDialog;
import com.welneria.framework.gui.CustomFrame;
import com.welneria.framework.util.TextUtils;
import com.zendeno.classdesc.ClassDescription;
import com.zendeno.frontend.probes.ProbeListPanel;
import com.zendeno.frontend.script.ScriptEditor;
import com.zendeno.session.classdesc.ScriptConfig;
import com.zendeno.session.classdesc.ScriptOption;

import java.awt.Window;

/**
 * The script editor of a built-in probe's settings (the servlet probe's request resolver script):
 * made once for the probe list of the settings page, with its class targets, JDK choices and
 * script context, and loaded with a script of the probe's settings each time it opens. OK stores
 * the edited text in that script; {@link #isModified()} tells whether the text changed.
 */
public class ScriptEditorDialog extends ScriptEditor {
    private ScriptOption script;
    private boolean modified;

    /**
     * The parent must be a CustomFrame or a CustomDialog; any other window fails the cast with a
     * ClassCastException.
     */
    public static ScriptEditorDialog create(Window parent, ProbeListPanel panel) {
        if (parent instanceof CustomFrame) {
            return new ScriptEditorDialog((CustomFrame) parent, panel);
        }
        return new ScriptEditorDialog((CustomDialog) parent, panel);
    }

    private ScriptEditorDialog(CustomFrame owner, ProbeListPanel panel) {
        super(owner, panel.getProbeDefinitions(), panel.getEventTypes(), panel.getProbeSettings());
    }

    private ScriptEditorDialog(CustomDialog owner, ProbeListPanel panel) {
        super(owner, panel.getProbeDefinitions(), panel.getEventTypes(), panel.getProbeSettings());
    }

    /** The dialog is loaded before each showing, so it does not show itself when made. */
    @Override
    protected boolean shouldAutoStart() {
        return false;
    }

    /**
     * Shows a script of the probe's settings: its text, completed against the script's signature
     * (the probe's default script for that key).
     */
    public void load(ScriptConfig config, ClassDescription signature) {
        // The config must be a ScriptOption; the cast fails otherwise.
        script = (ScriptOption) config;
        // Reset on each load, so isModified reports only the OK of the current showing.
        modified = false;
        setSelection(signature);
        getSettingsPanel().setText(script.getValue());
    }

    @Override
    protected void saveScript() {
        String text = getScript();
        // Compared before setValue; once the text is set, the two would always match.
        modified = !TextUtils.equals(script.getValue(), text);
        script.setValue(text);
        super.saveScript();
    }

    /** Whether the last OK changed the script's text. */
    public boolean isModified() {
        return modified;
    }
}
