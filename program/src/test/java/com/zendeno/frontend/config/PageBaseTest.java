package com.zendeno.frontend.config;

import com.welneria.framework.gui.CustomDialog;
import com.zendeno.frontend.base.DialogHost;
import com.zendeno.session.ClassPathProvider;
import com.zendeno.session.SessionConfig;
import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * A settings page edits the session its section edits: a class path set through the page (as a
 * method chooser does) goes into that session and marks the dialog modified, and the page's class
 * targets follow the session the section edits now.
 */
class PageBaseTest {
    /**
     * Returns whatever session the field holds now. Replacing it shows whether the page reads the
     * live session or one it kept. markModified calls are counted.
     */
    private static class Section implements ConfigSection {
        SessionConfig session = new SessionConfig();
        int modified;

        public SessionConfig getSessionConfig() { return session; }
        public DialogHost getDialogHost() { return null; }
        public CustomDialog getParentDialog() { return null; }
        public void markModified() { modified++; }
    }

    @Test
    void pageEditsTheSessionOfItsSection() {
        Section section = new Section();
        PageBase page = new PageBase(section) { };

        // The page writes the list into the section's session and marks the dialog once.
        page.setClassPathEntries(Arrays.asList("lib/a.jar", "classes"));
        assertEquals(Arrays.asList("lib/a.jar", "classes"), section.session.getClassPaths());
        assertEquals(1, section.modified);

        // The session is replaced after the page was made; the page's scope and class path must
        // follow the new one.
        section.session = new SessionConfig();
        section.session.setClassPaths(Collections.singletonList("other.jar"));
        assertEquals(Collections.singletonList("other.jar"), ((ClassPathProvider) page.getScope()).getClassPaths());
        assertEquals(Collections.singletonList("other.jar"), page.getClassPath());
    }

    /** A probe editor's edits mark the dialog through the page's section, only where a value changed. */
    @Test
    void changedValuesMarkTheSection() {
        Section section = new Section();
        PageBase page = new PageBase(section) { };

        // When old and new values are equal, nothing is marked, for flags and scripts alike.
        page.markIfChanged(true, true);
        page.registerScriptChange("return 1;", "return 1;");
        assertEquals(0, section.modified);

        // Each changed value marks once. A null old script counts as a change to "return 2;".
        page.registerChange(false, true);
        page.registerScriptChange(null, "return 2;");
        assertEquals(2, section.modified);
    }
}
