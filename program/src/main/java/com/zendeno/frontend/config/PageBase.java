package com.zendeno.frontend.config;

import com.welneria.compiler.definitions.providers.ChoiceHolder;
import com.welneria.compiler.definitions.providers.DefinitionContext;
import com.welneria.framework.gui.CustomDialog;
import com.welneria.framework.gui.FormPage;
import com.welneria.framework.gui.Section;
import com.zendeno.common.environment.ClassTarget;
import com.zendeno.session.SessionConfig;
import com.zendeno.session.SessionConfigDelegate;
import com.zendeno.session.SessionConfigProvider;
import com.zendeno.session.types.JdkChoice;

import java.util.List;
import java.util.Objects;

/**
 * A page of a session's settings dialog, in the {@link ConfigSection} it belongs to: a framework
 * {@link Section} of the dialog, shown in a tab of the section. It loads its controls from the
 * session ({@link #loadSettings}, {@link #readSettings}) and takes them back ({@link #applySettings},
 * {@link #commit}; false keeps the dialog open); a changed input marks the dialog modified through
 * the section. The editors it opens edit the session's class path through it and find the class
 * targets and JDK choices of the session, which follow the session the section edits.
 */
public abstract class PageBase extends Section {

    private final ConfigSection parent;
    private final SessionConfigDelegate definitions;

    protected PageBase(ConfigSection parent) {
        // The framework section gets the dialog only when it is a FormPage, null otherwise.
        super(parent.getParentDialog() instanceof FormPage ? (FormPage) parent.getParentDialog() : null);
        this.parent = parent;
        // The provider asks the section on each call, so the class targets and JDK choices follow
        // the session the section edits at that moment.
        definitions = new SessionConfigDelegate(new SessionConfigProvider() {
            @Override
            public SessionConfig getSessionConfig() {
                return PageBase.this.parent.getSessionConfig();
            }
        });
    }

    public ConfigSection getParentSection() {
        return parent;
    }

    /** What the page was opened in: the window and the session it edits. */
    public ConfigSection getMainWindow() {
        // Gives the same section as getParentSection, under another name.
        return getParentSection();
    }

    public CustomDialog getParentDialog() {
        return parent.getParentDialog();
    }

    /** The section the page belongs to, as the dialog's pages name it: its session and dialog. */
    public ConfigSection getOwnerDialog() {
        // Gives the same section as getParentSection, under another name.
        return getParentSection();
    }

    /** Marks the dialog as modified after the page's input changed. */
    public void markModified() {
        parent.markModified();
    }

    /** The page's changes go to its section, which marks the dialog. */
    @Override
    public void markOwnerChanged() {
        markModified();
    }

    /** Marks the dialog as modified if an edited value differs from the one stored. */
    public void registerChange(boolean newValue, boolean oldValue) {
        // markIfChanged takes the stored value first, so the arguments are swapped here.
        markIfChanged(oldValue, newValue);
    }

    /** Marks the dialog as modified if an edited script text differs from the one stored. */
    public void registerScriptChange(String oldText, String newText) {
        // Objects.equals treats two nulls as equal, and null against any text as a change.
        if (!Objects.equals(oldText, newText)) {
            markModified();
        }
    }

    /** Loads the page's controls from the session. */
    protected void loadSettings() {
        // Subclasses load their controls in readSettings; loadSettings only calls it.
        readSettings();
    }

    /** The class path of the session, as far as the dialog has edited it. */
    public List<String> getClassPathEntries() {
        return parent.getSessionConfig().getClassPaths();
    }

    /** Changes the class path of the session, e.g. when a method chooser adds to it. */
    public void setClassPathEntries(List<String> classPath) {
        // Marks the dialog modified even when the new list equals the old one.
        parent.getSessionConfig().setClassPaths(classPath);
        markModified();
    }

    public List<String> getClassPath() {
        return getClassPathEntries();
    }

    /** The class path the page's scripts are compiled with. */
    public List<String> getJarPaths() {
        return getClassPath();
    }

    /** The class targets of the session, for the class and method choosers. */
    public DefinitionContext<ClassTarget> getDataStore() {
        // The same delegate serves as class targets here and as JDK choices in getRegistry.
        return definitions;
    }

    public DefinitionContext<ClassTarget> getScope() {
        return getDataStore();
    }

    public DefinitionContext<ClassTarget> getClassTargets() {
        return getDataStore();
    }

    /** The JDK choices of the session, for the scripts the page edits. */
    @SuppressWarnings("unchecked")
    public ChoiceHolder<JdkChoice> getRegistry() {
        // The delegate is cast unchecked to the holder of JDK choices.
        return definitions;
    }

    public ChoiceHolder<JdkChoice> getSourceProvider() {
        return getRegistry();
    }

    public ChoiceHolder<JdkChoice> getJdkChoices() {
        return getRegistry();
    }
}
