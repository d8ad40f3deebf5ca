package com.welneria.framework.gui;

import static com.welneria.framework.gui.GuiTestSupport.onEdt;
import static com.welneria.framework.gui.GuiTestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import com.welneria.framework.gui.viewselector.ViewSelector;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** A settings dialog as the program builds them: a tab group of form pages with sections. */
class TabGroupDialogTest {
    private CustomFrame frame;
    private SettingsDialog dialog;

    /** A section with one required field; valid input is stored when OK validates it. */
    static class NameSection extends Section {
        /**
         * The field is the page's only required input; the tests type into it, which works because
         * openDialog gives it the focus.
         */
        final JTextField field = new JTextField(20);
        String stored;

        NameSection(FormPage owner) {
            super(owner);
            add(new JLabel("Name:"));
            add(field);
        }

        @Override
        public boolean isInputValid() {
            // A field holding only blanks counts as empty, and the check fails before anything is
            // stored.
            if (field.getText().trim().isEmpty()) {
                return false;
            }
            // Stored only here, so stored stays null unless OK validated a non-blank name.
            stored = field.getText();
            return true;
        }
    }

    static class NamePage extends FormPage {
        NameSection section;

        NamePage(CustomDialog owner) {
            super(owner);
            init();
        }

        @Override
        protected void createComponents() {
            super.createComponents();
            section = new NameSection(this);
            addSectionTab("General", section);
        }
    }

    static class SettingsDialog extends TabGroup<NamePage> {
        NamePage page;
        TabItem paths;
        TabItem misc;

        SettingsDialog(CustomFrame owner) {
            super(owner);
            init();
        }

        @Override
        protected String getDialogTitle() {
            return "Session Settings";
        }

        @Override
        protected int getPreferredWidth() {
            return 500;
        }

        @Override
        protected int getPreferredHeight() {
            return 300;
        }

        @Override
        protected void buildTabs() {
            addTab(new TabItem("Naming", null, "Naming") {
                @Override
                protected NamePage createPage() {
                    // Only the first tab's page is kept, so the tests can reach its section; the
                    // other tabs build pages of their own.
                    return page = new NamePage(SettingsDialog.this);
                }
            });
            addTab(paths = tab("Paths"));
            addTab(misc = tab("Misc"));
        }

        private TabItem tab(String title) {
            return new TabItem(title, null, title) {
                @Override
                protected NamePage createPage() {
                    return new NamePage(SettingsDialog.this);
                }
            };
        }
    }

    @BeforeEach
    void openDialog() throws Exception {
        GuiTestSupport.assumeDisplay();
        frame = onEdt(() -> {
            CustomFrame f = new CustomFrame.Simple();
            f.setBounds(50, 50, 600, 400);
            f.setVisible(true);
            return f;
        });
        dialog = onEdt(() -> new SettingsDialog(frame));
        SwingUtilities.invokeLater(() -> dialog.setVisible(true));
        // page is null until the first tab's page is created, so it is checked before its field.
        waitFor("the page of the first tab", () -> dialog.page != null && dialog.page.section.field.isShowing());
        onEdt(() -> dialog.page.section.field.requestFocusInWindow());
        waitFor("the focus in the name field", () -> dialog.page.section.field.isFocusOwner());
    }

    @AfterEach
    void close() {
        // frame stays null when assumeDisplay skipped the test, and then there is nothing to
        // dispose.
        if (frame != null) {
            onEdt(() -> {
                dialog.dispose();
                frame.dispose();
                return null;
            });
        }
    }

    @Test
    void okReturnsTheValuesEntered() throws Exception {
        assertEquals("Session Settings", onEdt(dialog::getTitle));
        // The text lands in the name field, which openDialog gave the focus.
        GuiTestSupport.type("Tomcat 9");
        onEdt(() -> {
            dialog.getOkButton().doClick();
            return null;
        });
        waitFor("the dialog to close", () -> !dialog.isVisible());
        assertFalse(dialog.isCancelled());
        assertEquals("Tomcat 9", dialog.page.section.stored);
    }

    @Test
    void aTabChosenWhileThePreviousTabsPageIsStillLoadingIsShown() throws Exception {
        ViewSelector strip = onEdt(() -> ClassSearchTest.find(dialog.getContentPane(), ViewSelector.class));
        // the page of "Paths" loads in the background, so it is not there yet when "Misc" is chosen
        onEdt(() -> {
            // Both selections run in one event-thread task, so "Misc" is chosen before the page of
            // "Paths" can finish loading.
            strip.selectItem(dialog.paths);
            strip.selectItem(dialog.misc);
            return null;
        });
        // Passes only if the last tab chosen is the one shown, even though an earlier load was
        // still under way.
        waitFor("the page of the last tab", () -> dialog.misc.isLoaded() && dialog.misc.loadPage().section.field.isShowing());
    }

    @Test
    void invalidInputKeepsTheDialogOpenAndCancelDiscardsIt() throws Exception {
        onEdt(() -> {
            // The required field is still empty here, so validation fails.
            dialog.getOkButton().doClick();
            return null;
        });
        assertTrue(onEdt(dialog::isVisible), "OK with an empty required field keeps the dialog open");
        // "x" is never validated, because Cancel follows; so stored must stay null.
        GuiTestSupport.type("x");
        onEdt(() -> {
            dialog.getCancelButton().doClick();
            return null;
        });
        waitFor("the dialog to close", () -> !dialog.isVisible());
        assertTrue(dialog.isCancelled());
        // Cancel must not store the input; only a validated OK does.
        assertNull(dialog.page.section.stored);
    }
}
