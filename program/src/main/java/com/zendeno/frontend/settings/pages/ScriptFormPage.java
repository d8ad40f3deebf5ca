package com.zendeno.frontend.settings.pages;

import com.welneria.framework.gui.CustomDialog;
import com.welneria.framework.gui.FormPage;
import com.welneria.framework.gui.Section;
import com.zendeno.core.model.MethodInfo;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.base.DialogHost;
import com.zendeno.frontend.config.ConfigSection;
import com.zendeno.frontend.config.sessions.SessionContext;
import com.zendeno.frontend.scriptmethods.ReturnSplitChooser;
import com.zendeno.frontend.settings.ScriptEditor;
import com.zendeno.session.SessionConfig;
import com.zendeno.session.method.SplitMethodSpec;

import java.util.ArrayList;
import java.util.List;

/**
 * The "filters" category of the script settings ({@link ScriptEditor}): its page "splitMethods"
 * lists the session's split methods, whose invocations a script's return value splits.
 */
@SuppressWarnings("serial")
public class ScriptFormPage extends FormPage implements ConfigSection {
    public static final String SPLIT_METHODS = "splitMethods";

    private final ScriptEditor editor;
    private final SplitMethodsPage splitMethodsPage;

    public ScriptFormPage(ScriptEditor editor) {
        super(editor);
        this.editor = editor;
        setTabbed(false);
        splitMethodsPage = new SplitMethodsPage();
        addSection(SPLIT_METHODS, splitMethodsPage);
    }

    /** The chooser of the split methods. */
    public SplitMethodChooser getSplitMethodPanel() {
        return splitMethodsPage.chooser;
    }

    @Override
    protected void layoutControls() {
        super.layoutControls();
        // The page goes straight into the flat panel because the form is untabbed.
        getFlatPanel().add(splitMethodsPage, "grow, push");
    }

    @Override
    protected Section findSection(String title) {
        // Only the "splitMethods" title resolves to a page; any other title gives null.
        return SPLIT_METHODS.equals(title) ? splitMethodsPage : null;
    }

    @Override
    public SessionConfig getSessionConfig() {
        return editor.getSessionSettings();
    }

    @Override
    public DialogHost getDialogHost() {
        return editor.getFrontendWindow();
    }

    @Override
    public CustomDialog getParentDialog() {
        // The form page serves as its own dialog for the sessions code that asks for one.
        return this;
    }

    @Override
    public void markModified() {
        setChanged(true);
    }

    /** The split methods' chooser; a method of the profiled session is added as a split method of its own. */
    public static class SplitMethodChooser extends ReturnSplitChooser {
        SplitMethodChooser(SessionContext owner) {
            super(owner, null);
        }

        public void addMethod(MethodInfo method) {
            addSpec(new SplitMethodSpec(method));
        }
    }

    /** The page of the split methods: loaded from the session when shown, written back on OK. */
    private class SplitMethodsPage extends SessionContext {
        private final SplitMethodChooser chooser;

        SplitMethodsPage() {
            super(ScriptFormPage.this);
            chooser = new SplitMethodChooser(this);
            // Any edit in the chooser marks the page changed at once, before commit writes
            // anything.
            chooser.addChangeListener(e -> markModified());
            add(chooser, "grow, push");
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void onFocus() {
            // Loads a copy, so edits in the chooser do not touch the session's list until commit.
            chooser.setItems(new ArrayList<SplitMethodSpec>(getSessionConfig().getSplitSettings().getMethods()));
        }

        @Override
        @SuppressWarnings("unchecked")
        public boolean commit() {
            List<SplitMethodSpec> methods = chooser.getItems();
            // The session is written and marked only when the list differs, so an OK without edits
            // leaves the session's list and flag as they were.
            if (!methods.equals(getSessionConfig().getSplitSettings().getMethods())) {
                getSessionConfig().getSplitSettings().setMethods(methods);
                markModified();
            }
            // The page never blocks the OK.
            return true;
        }

        @Override
        public List<String> getClasspath() {
            return getClassPathEntries();
        }

        @Override
        public void setClasspath(List<String> classpath) {
            setClassPathEntries(classpath);
        }

        @Override
        public CustomDialog getOwnerWindow() {
            return editor;
        }

        @Override
        public FrontendWindow getSession() {
            return editor.getFrontendWindow();
        }

        /** The chooser's list changed (true) or is only drawn again. */
        @Override
        public void refresh(boolean changed) {
            if (changed) {
                markModified();
            }
            // Repaints in both cases, so the chooser shows the list's current state.
            chooser.repaint();
        }

        @Override
        public String getDuplicateMessage() {
            return "The method is already a split method.";
        }

        @Override
        public String getTitle() {
            return "Split Methods";
        }

        @Override
        public String getHelpId() {
            return "zendeno.sessions.splitMethods";
        }

        /**
         * Reaches the form's session settings, which belong to the editor.
         */
        private SessionConfig getSessionConfig() {
            return ScriptFormPage.this.getSessionConfig();
        }
    }
}
