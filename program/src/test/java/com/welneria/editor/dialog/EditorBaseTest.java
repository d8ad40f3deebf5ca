package com.welneria.editor.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.jidesoft.editor.action.InputHandler;
import com.welneria.compiler.scripts.CompileException;
import com.welneria.editor.code.EditorEnvironment;
import com.welneria.editor.code.EditorPane;
import com.welneria.editor.input.actions.EditorActionFactory;
import com.welneria.editor.keymap.KeymapProvider;
import com.welneria.framework.gui.CustomFrame;
import com.welneria.framework.gui.SwingStyles;
import com.zendeno.frontend.script.ShowHistoryKeymap;
import com.zendeno.session.AppContext;

/** The script editor as the program builds it: an editor pane with its actions and the Show History keymap, compiled on OK. */
class EditorBaseTest {
    /**
     * The pane counts Show History calls so the test can check that a key press reached it.
     */
    static class Pane extends EditorPane {
        int historyShown;
        final Action showHistory = new AbstractAction("Show History") {
            public void actionPerformed(ActionEvent e) {
                historyShown++;
            }
        };

        Pane(EditorEnvironment environment, Window parent, KeymapProvider keymap) {
            super(environment, parent, keymap, "test.scripts");
            initEditor();
        }
    }

    static class Editor extends EditorBase {
        String saved;

        Editor(CustomFrame owner) {
            super(owner);
        }

        @Override
        protected EditorPane createEditor() {
            // The editor is passed as both the environment and the parent window, together with a
            // keymap built by ShowHistoryKeymap's constructor.
            return new Pane(this, this, ShowHistoryKeymap::new);
        }

        @Override
        protected void compileScript(String script) throws CompileException {
            // Any script without "return" fails to compile, so the OK button can be tested both
            // ways.
            if (!script.contains("return")) {
                throw new CompileException("missing return statement");
            }
        }

        @Override
        protected void saveScript() {
            // The script is recorded before the superclass saves, so a null here means saving
            // never happened.
            saved = getScript();
            super.saveScript();
        }
    }

    @TempDir
    Path configDir;
    private CustomFrame frame;
    private Editor editor;

    @BeforeEach
    void open() throws Exception {
        // Without a display the test is skipped, not failed, because the Robot and the focus
        // checks need a real screen.
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display: run under Xvfb (xvfb-run mvn ...)");
        // The config file lives in the temp dir, which is also where the user keymap file is
        // written below.
        AppContext.setInstance(new AppContext(configDir.resolve("config.xml").toFile()));
        // The factory is registered under the keymap's Show History name, so the shortcut resolves
        // to the pane's own action.
        InputHandler.addAction(ShowHistoryKeymap.SHOW_HISTORY, new EditorActionFactory<Pane>(Pane.class) {
            @Override
            protected Action createAction(Pane pane) {
                return pane.showHistory;
            }
        });
        frame = onEdt(() -> new CustomFrame("owner"));
        editor = onEdt(() -> {
            Editor e = new Editor(frame);
            e.setup(frame, null, null);
            return e;
        });
        // show is posted rather than awaited, and the test thread then polls until the editor is
        // on screen.
        SwingUtilities.invokeLater(() -> editor.show());
        waitFor("the editor", () -> editor.isShowing());
    }

    @AfterEach
    void close() {
        // Clearing the shared context keeps it from outliving the temp dir.
        AppContext.setInstance(null);
        if (frame != null) {
            SwingUtilities.invokeLater(frame::dispose);
        }
    }

    @Test
    void editsWithItsMenuAndKeymapAndSavesOnlyCodeThatCompiles() throws Exception {
        Pane pane = (Pane) editor.getSettingsPanel();
        JPopupMenu menu = pane.getTextArea().getComponentPopupMenu();
        List<String> names = new ArrayList<String>();
        for (Component item : menu.getComponents()) {
            names.add(item instanceof JMenuItem ? ((JMenuItem) item).getText() : "-");
        }
        assertEquals(List.of("Cut", "Copy", "Paste", "-", "Undo", "Redo"), names);
        // Index 4 is Undo, because the separator counts as a component.
        JMenuItem undo = (JMenuItem) menu.getComponent(4);
        assertFalse(onEdt(undo::isEnabled), "nothing to undo yet");
        onEdt(() -> pane.getTextArea().replaceSelection("x = 1;"));
        waitFor("undo to be enabled", undo::isEnabled);

        // Ctrl+Shift+I (the keymap's Show History) reaches the pane's action through the named editor action
        onEdt(() -> pane.getTextArea().requestFocusInWindow());
        waitFor("the focus", () -> pane.getTextArea().isFocusOwner());
        Robot robot = new Robot();
        for (int key : new int[] {KeyEvent.VK_CONTROL, KeyEvent.VK_SHIFT, KeyEvent.VK_I}) {
            robot.keyPress(key);
        }
        for (int key : new int[] {KeyEvent.VK_I, KeyEvent.VK_SHIFT, KeyEvent.VK_CONTROL}) {
            robot.keyRelease(key);
        }
        robot.waitForIdle();
        waitFor("the history", () -> pane.historyShown == 1);

        // OK: the code does not compile, the error is shown and the editor stays
        SwingUtilities.invokeLater(() -> editor.getOkButton().doClick());
        waitFor("the compile error", () -> errorDialog() != null);
        onEdt(() -> errorDialog().dispose());
        assertTrue(onEdt(editor::isShowing));
        assertNull(editor.saved);

        // Only once the text compiles does OK save the script and close the editor.
        onEdt(() -> pane.setText("return 1;"));
        onEdt(() -> editor.getOkButton().doClick());
        waitFor("the editor to close", () -> !editor.isShowing());
        assertEquals("return 1;", editor.saved);
        assertFalse(editor.isCanceled());
    }

    @Test
    void userKeymapReplacesTheDefaultShortcut() throws Exception {
        assertEquals(KeyStroke.getKeyStroke("ctrl shift I"), new ShowHistoryKeymap().getShortcuts().get(ShowHistoryKeymap.SHOW_HISTORY));
        // A user keymap file in the config dir, in Java's properties XML format, maps the action
        // name to a key stroke.
        Files.writeString(new File(configDir.toFile(), "editor_keymap.xml").toPath(),
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!DOCTYPE properties SYSTEM \"http://java.sun.com/dtd/properties.dtd\">\n"
                        + "<properties><entry key=\"Show History\">alt H</entry></properties>\n");
        assertEquals(KeyStroke.getKeyStroke("alt H"), new ShowHistoryKeymap().getShortcuts().get(ShowHistoryKeymap.SHOW_HISTORY));
        // Cancel closes the editor so no window is left open.
        onEdt(() -> editor.getCancelButton().doClick());
    }

    private static JDialog errorDialog() {
        for (Window window : Window.getWindows()) {
            // The error dialog is found by its title among the showing windows.
            if (window instanceof JDialog && window.isShowing() && "Compilation failed".equals(((JDialog) window).getTitle())) {
                return (JDialog) window;
            }
        }
        return null;
    }

    private static <T> T onEdt(Callable<T> task) {
        return SwingStyles.callOnEdt(task);
    }

    private static void onEdt(Runnable task) {
        SwingStyles.runOnEdt(task);
    }

    /**
     * Polls on the event dispatch thread every 50 ms and fails after 10 s.
     */
    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!onEdt(condition::getAsBoolean)) {
            assertTrue(System.currentTimeMillis() < end, "timed out waiting for " + what);
            Thread.sleep(50);
        }
    }
}
