package com.welneria.framework.gui;

import static com.welneria.framework.gui.GuiTestSupport.onEdt;
import static com.welneria.framework.gui.GuiTestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.welneria.framework.classes.ClassChooserPanel;
import com.welneria.framework.classes.ClassEntry;
import com.welneria.framework.classes.ClassSearchState;
import com.welneria.framework.classpath.ClassSearchDialog;
import com.welneria.framework.paths.ArchiveEntry;
import com.welneria.framework.paths.DirectoryEntry;
import com.welneria.framework.paths.PathList;

class ClassSearchTest {
    /**
     * Launcher has a static main; Plain's main is an instance method, so only Launcher counts as a
     * main class.
     */
    public static class Launcher {
        public static void main(String[] args) {
        }
    }

    public static class Plain {
        public void main(String[] args) {
        }
    }

    /**
     * Nested classes are named with '$', so PREFIX + "Plain" is the binary name of Plain.
     */
    private static final String PREFIX = ClassSearchTest.class.getName() + "$";

    @TempDir
    Path dir;

    /** MethodChooser's search: the dialog lists the class path's classes, the chosen one's class file is read from its jar. */
    @Test
    void searchDialogOffersTheClassesOfTheClassPathAndReadsTheChosenOne() throws Exception {
        GuiTestSupport.assumeDisplay();
        PathList classPath = classPath(false);
        CustomDialog owner = onEdt(() -> new CustomDialog((Frame) null));
        ClassSearchDialog dialog = onEdt(() -> ClassSearchDialog.create(owner, "Classes:", false, "Search"));
        try {
            onEdt(() -> {
                dialog.setClassPath(classPath);
                return null;
            });
            // Queued rather than waited for, so the test thread stays free to select and click
            // while the dialog shows.
            SwingUtilities.invokeLater(() -> dialog.setVisible(true));
            waitFor("the dialog", dialog::isShowing);
            onEdt(() -> {
                dialog.getTree().selectClass(PREFIX + "Plain");
                return null;
            });
            click(dialog, "OK");
            waitFor("the dialog to close", () -> !dialog.isVisible());
            assertEquals(PREFIX + "Plain", dialog.getSelectedClassName());
            // A class file names its own class with slashes for dots.
            assertEquals((PREFIX + "Plain").replace('.', '/'),
                    dialog.getTree().findNode(dialog.getSelectedClassName()).readClassFile().getThisClassName());
        } finally {
            onEdt(() -> {
                dialog.dispose();
                owner.dispose();
                return null;
            });
        }
    }

    /** The main class chooser offers only the classes with a main method; without any it shows nothing. */
    @Test
    void classChooserOffersMainClassesAndKeepsTheChoice() throws Exception {
        GuiTestSupport.assumeDisplay();
        CustomDialog owner = onEdt(() -> new CustomDialog((Frame) null));
        MainClassChooser chooser = onEdt(() -> new MainClassChooser(owner));
        ClassSearchState state = new ClassSearchState();
        PathList withLauncher = classPath(true);
        try {
            CompletableFuture<ClassEntry> chosen = new CompletableFuture<ClassEntry>();
            // select does not return until the chooser closes, so it runs later on the event
            // thread and hands its result over in the future.
            SwingUtilities.invokeLater(() -> chosen.complete(chooser.select(withLauncher, state)));
            waitFor("the dialog", chooser::isShowing);
            JList<?> list = onEdt(() -> find(chooser, JList.class));
            // The jar holds Launcher and Plain, and the directory holds Plain again, yet only
            // Launcher is listed.
            assertEquals(1, (int) onEdt(() -> list.getModel().getSize()));
            onEdt(() -> {
                list.setSelectedIndex(0);
                return null;
            });
            // The OK button belongs to the chooser's window, not the panel.
            click(SwingUtilities.getWindowAncestor(chooser), "OK");
            ClassEntry entry = chosen.get(10, TimeUnit.SECONDS);
            assertEquals(PREFIX + "Launcher", entry.getClassName());
            assertEquals(PREFIX + "Launcher", state.getSelectedClassName());
            // The chosen entry keeps the class path element it was found in, here the jar.
            assertEquals(dir.resolve("a.jar").toFile(), entry.getLocation());

            PathList plainOnly = new PathList();
            plainOnly.addEntry(entry(new DirectoryEntry(), dir.resolve("classes").toFile()));
            // Plain alone has no main class, so select returns null without leaving a dialog open.
            assertNull(onEdt(() -> chooser.select(plainOnly, state)));
        } finally {
            onEdt(() -> {
                owner.dispose();
                return null;
            });
        }
    }

    /** The main class chooser of a session's settings. */
    private static class MainClassChooser extends ClassChooserPanel {
        MainClassChooser(CustomDialog owner) {
            super(owner);
        }

        @Override
        protected String getSettingsKey() {
            return "test.classchooser";
        }

        ClassEntry select(PathList classPath, ClassSearchState state) {
            return showSelectionDialog(() -> classPath, state, "Select Main Class", "Classes with a Main Method:", true);
        }
    }

    /** A jar with Launcher and Plain, then (with the directory) a directory holding Plain. */
    private PathList classPath(boolean withDirectory) throws Exception {
        // Each call writes the jar again into the test's temporary directory.
        File jar = dir.resolve("a.jar").toFile();
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(jar.toPath()))) {
            for (String name : new String[] {"Launcher", "Plain"}) {
                out.putNextEntry(new ZipEntry(classFile(name)));
                copy(name, out);
            }
        }
        Path classes = dir.resolve("classes");
        // Plain is laid out under "classes" by its package path, as a class path directory must
        // hold it.
        Path plain = classes.resolve(classFile("Plain"));
        Files.createDirectories(plain.getParent());
        try (OutputStream out = Files.newOutputStream(plain)) {
            copy("Plain", out);
        }
        PathList classPath = new PathList();
        classPath.addEntry(entry(new ArchiveEntry(), jar));
        if (withDirectory) {
            classPath.addEntry(entry(new DirectoryEntry(), classes.toFile()));
        }
        return classPath;
    }

    private static String classFile(String name) {
        return (PREFIX + name).replace('.', '/') + ".class";
    }

    private static void copy(String name, OutputStream out) throws Exception {
        // Copies this test's own compiled class files; the leading "/" makes the name absolute
        // instead of relative to this package.
        try (InputStream in = ClassSearchTest.class.getResourceAsStream("/" + classFile(name))) {
            in.transferTo(out);
        }
    }

    private static <E extends com.welneria.framework.paths.PathEntry> E entry(E entry, File file) {
        entry.setPath(file.getPath());
        return entry;
    }

    /**
     * Clicks the first showing button with exactly this text; fails when there is none.
     */
    static void click(Window window, String text) {
        onEdt(() -> {
            for (AbstractButton button : findAll(window, AbstractButton.class)) {
                if (text.equals(button.getText()) && button.isShowing()) {
                    button.doClick();
                    return null;
                }
            }
            throw new AssertionError("no button " + text);
        });
    }

    /**
     * Walks all nested containers depth first; the container itself is not included.
     */
    static <C> List<C> findAll(Container container, Class<C> type) {
        List<C> found = new ArrayList<C>();
        for (Component component : container.getComponents()) {
            if (type.isInstance(component)) {
                found.add(type.cast(component));
            }
            if (component instanceof Container) {
                found.addAll(findAll((Container) component, type));
            }
        }
        return found;
    }

    static <C> C find(Container container, Class<C> type) {
        // The first match in depth-first order; fails when nothing matches.
        C found = findAll(container, type).stream().findFirst().orElse(null);
        assertNotNull(found, "no " + type.getSimpleName());
        return found;
    }
}
