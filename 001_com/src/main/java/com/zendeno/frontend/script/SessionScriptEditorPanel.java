package com.zendeno.frontend.script;

import com.welneria.editor.dialog.session.SessionProvider;
import com.welneria.editor.dialog.session.SessionSource;
import com.zendeno.session.classdesc.ClassInfo;
import com.zendeno.session.ProjectSettings;
import com.zendeno.session.types.JdkChoice;
import com.zendeno.common.environment.ClassTarget;

/**
 * Script editor panel backed by an explicitly given session source, provider and project settings.
 */
public class SessionScriptEditorPanel<C extends ClassInfo>
extends ScriptEditorPanel<C> {
    private SessionSource<ClassTarget> sessionSource;
    private SessionProvider<JdkChoice> sessionProvider;
    private ProjectSettings settings;

    public SessionScriptEditorPanel(SessionSource<ClassTarget> sessionSource, SessionProvider<JdkChoice> sessionProvider, ProjectSettings settings) {
        this(sessionSource, sessionProvider, settings, true);
    }

    /**
     * Passing false for startup defers init so a subclass can finish setting its own state first;
     * it then has to call init itself.
     */
    protected SessionScriptEditorPanel(SessionSource<ClassTarget> sessionSource, SessionProvider<JdkChoice> sessionProvider, ProjectSettings settings, boolean startup) {
        this.sessionSource = sessionSource;
        this.sessionProvider = sessionProvider;
        this.settings = settings;
        if (startup) {
            this.init();
        }
    }

    @Override
    public SessionSource<ClassTarget> getSource() {
        return this.sessionSource;
    }

    @Override
    public SessionProvider<JdkChoice> getProvider() {
        return this.sessionProvider;
    }

    @Override
    public ProjectSettings getSettings() {
        return this.settings;
    }
}
