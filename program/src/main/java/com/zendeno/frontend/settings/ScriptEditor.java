package com.zendeno.frontend.settings;

import com.welneria.framework.gui.FormPage;
import com.welneria.framework.gui.TabGroup;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.script.ScriptCompileChecker;
import com.zendeno.frontend.settings.pages.ScriptFormPage;
import com.zendeno.session.SessionConfig;

import java.awt.Window;

/**
 * The script settings of a session, by category (a tab) and page (a section of the tab's page):
 * the category "filters" holds the split methods ("splitMethods"). The pages take their input into
 * the session's settings on OK; where one changed, {@link #apply()} checks that the session's
 * scripts compile and hands the settings to the running session.
 */
@SuppressWarnings("serial")
public class ScriptEditor extends TabGroup<FormPage> {
    public static final String FILTERS = "filters";

    private final Window scriptContext;
    private final FrontendWindow window;
    private SessionConfig sessionSettings;

    public static ScriptEditor create(Window scriptContext, FrontendWindow window) {
        ScriptEditor editor = new ScriptEditor(scriptContext, window);
        editor.initDialog();
        return editor;
    }

    private ScriptEditor(Window scriptContext, FrontendWindow window) {
        super(window.getFrame());
        this.scriptContext = scriptContext;
        this.window = window;
        sessionSettings = window.getSessionConfig();
    }

    @Override
    protected String getDialogTitle() {
        return "Session Scripts";
    }

    /** At least this size: the page is loaded after the dialog opened. */
    @Override
    protected int getDefaultWidth() {
        return -700;
    }

    @Override
    protected int getDefaultHeight() {
        return -500;
    }

    @Override
    protected void buildTabs() {
        addTab(new TabItem(FILTERS, null, "Filters") {
            @Override
            protected FormPage createPage() {
                return new ScriptFormPage(ScriptEditor.this);
            }
        });
    }

    /** The session whose settings the pages edit. */
    public void setSessionSettings(SessionConfig sessionSettings) {
        this.sessionSettings = sessionSettings;
    }

    public SessionConfig getSessionSettings() {
        return sessionSettings;
    }

    /** The window the settings were opened for. */
    public FrontendWindow getFrontendWindow() {
        return window;
    }

    /** The category (tab) shown when the dialog opens. */
    public void selectCategory(String key) {
        setSelectedTabKey(key);
    }

    /** The page (section) of the category shown when the dialog opens. */
    public void selectPage(String key) {
        setPendingTitle(key);
    }

    /** Runs once the page is shown, with the page of the category. */
    public void setPageCallback(FormPage.PageCallback callback) {
        setPendingListener(callback);
    }

    /** Whether a page took a change into the session's settings that is not applied yet. */
    public boolean isModified() {
        return hasChangedPages();
    }

    /** Hands changed settings to the session: their scripts are checked, then the settings applied. */
    @Override
    public boolean apply() {
        if (isModified()) {
            new ScriptCompileChecker(scriptContext).checkCompilation(sessionSettings);
            window.applyProfilingSettings(this, true);
            for (FormPage page : loadedPages()) {
                page.setChanged(false);
            }
        }
        return true;
    }
}
