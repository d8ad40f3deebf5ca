package com.zendeno.frontend.views.telemetry.custom;

import com.welneria.common.code.JavaType;
import com.zendeno.agent.scripts.TelemetryScript;
import com.zendeno.classdesc.ClassDescription;
import com.zendeno.classdesc.MethodDescription;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.script.ScriptDialogLauncher;
import com.zendeno.frontend.telemetry.custom.NameValidator;
import com.zendeno.frontend.views.TelemetryFrame;
import com.zendeno.session.SessionConfigDelegate;
import com.zendeno.session.telemetry.ScriptTelemetry;

import java.util.Collections;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

/**
 * Makes the script lines of custom telemetries: the script editor opens with the signature of a
 * telemetry script (the script context in, a long out) against the session's class path, and a
 * line whose script was written is named by the user.
 */
public class ScriptFactory {

    private static final String DEFAULT_NAME = "Script telemetry";

    private final FrontendWindow window;
    private final JComponent parent;
    /**
     * Both fields are set together on the first getLauncher call and reused after that.
     */
    private SessionConfigDelegate session;
    private ScriptDialogLauncher launcher;

    private ScriptFactory(FrontendWindow window, JComponent parent) {
        this.window = window;
        this.parent = parent;
    }

    /**
     * A factory for the telemetry group of the window; its dialogs open over the group.
     */
    public static ScriptFactory create(FrontendWindow window, TelemetryFrame frame) {
        return new ScriptFactory(window, frame.getComponent());
    }

    /**
     * Edits the script of a line, a new one if the line is null, and names a new line. A name that
     * the validator finds taken is made unique by it.
     *
     * @return the line, null if the editor or the name was cancelled or the script was not changed
     */
    public ScriptTelemetry createLine(NameValidator names, ScriptTelemetry line) {
        ScriptDialogLauncher dialogLauncher = getLauncher();
        // A new line starts the editor with an empty script.
        dialogLauncher.setScript(line != null ? line.getScript().getValue() : "");
        if (!dialogLauncher.show()) {
            return null;
        }
        String script = dialogLauncher.getScript();
        // A blank script returns null, even for an existing line, so that line keeps its old
        // script.
        if (script == null || script.trim().isEmpty()) {
            return null;
        }
        // An existing line is changed in place. It keeps its name, and the validator is not asked.
        if (line != null) {
            line.getScript().setValue(script);
            return line;
        }
        // With no selection values this is a text field prefilled with DEFAULT_NAME. It returns
        // null on cancel.
        String name = (String) JOptionPane.showInputDialog(parent, "Name of the telemetry line:", "Add Script Telemetry",
            JOptionPane.QUESTION_MESSAGE, null, null, DEFAULT_NAME);
        if (name == null || name.trim().isEmpty()) {
            return null;
        }
        // Trimmed before the duplicate check, so " Heap " clashes with "Heap".
        name = name.trim();
        ScriptTelemetry newLine = new ScriptTelemetry();
        // The chosen name is not registered with the validator here.
        newLine.setName(names.isDuplicate(name) ? names.makeUnique(name) : name);
        newLine.getScript().setValue(script);
        return newLine;
    }

    /**
     * The launcher follows the window's current session; the script's signature is made again for
     * each line, with the class path the session has then.
     */
    private ScriptDialogLauncher getLauncher() {
        if (session == null) {
            // The delegate reads the window's session config on each use, so it follows a session
            // that changes.
            session = new SessionConfigDelegate(window::getSessionConfig);
            launcher = new ScriptDialogLauncher(session, session, session::getJarPaths, parent);
            launcher.setTitle("Telemetry Script");
        }
        // Rebuilt on every call so the signature sees the class path the session has now: a long
        // return and the script context as the only parameter.
        launcher.setSelection(new ClassDescription(new JavaType(long.class), Collections.singletonList(MethodDescription.CONTEXT),
            session.getJarPaths()).withScriptClass(TelemetryScript.class).build());
        return launcher;
    }
}
