package com.zendeno.frontend.base;

import com.welneria.framework.gui.CustomFrame;
import com.welneria.framework.gui.WindowTarget;
import com.welneria.framework.gui.menu.MenuBuilder;
import com.zendeno.frontend.StatusBar;
import com.zendeno.session.AppContext;
import com.zendeno.session.SessionConfig;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.Font;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.spi.ToolProvider;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

/**
 * The base of the program's windows (a session window, a comparison window): a frame whose
 * subclass contributes the actions, the components, the menus, the tool bar and the layout, in that
 * order, when it calls initFrame. The application opens, activates, hides and releases it. Without
 * a display there is no frame, but the parts are built all the same.
 */
public abstract class DialogHost {
    /**
     * Every window takes this size in screencast mode, wherever it was.
     */
    private static final Dimension SCREENCAST_SIZE = new Dimension(1280, 800);
    /**
     * Holds only windows that got a frame, which is why relayoutScreencast may use host.frame
     * without a check. Guarded by its own lock because it is static and shared by all windows.
     */
    private static final List<DialogHost> hosts = new ArrayList<DialogHost>();

    private CustomFrame frame;
    private StatusBar statusBar;
    private final List<Action> actions = new ArrayList<Action>();
    private boolean opened;
    private boolean closing;

    /**
     * Builds the window. The primary window takes most of the screen; the others are placed below
     * and to the right of the active frame.
     */
    protected void initFrame(boolean primary) {
        if (!GraphicsEnvironment.isHeadless()) {
            frame = new CustomFrame();
            frame.setName(getWindowName());
            // Closing the frame does nothing by itself; the application decides whether and how a
            // window closes.
            frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
            List<? extends Image> images = getFrameImages();
            if (images != null) {
                frame.setIconImages(images);
            }
        }
        // Actions are created before the components, and both before the menus and tool bar,
        // because each later step may use what the earlier one built.
        createActions();
        createComponents();
        JMenuBar menuBar = new JMenuBar();
        JMenu menu = new JMenu(getMainMenuName());
        populateMenu(menu);
        menuBar.add(menu);
        populateMenuBar(menuBar);
        MenuBuilder toolBarBuilder = new MenuBuilder();
        populateToolBar(toolBarBuilder);
        JToolBar toolBar = new JToolBar();
        toolBar.setFloatable(false);
        toolBarBuilder.buildToolBar(toolBar);
        JPanel contentPane = new JPanel(new BorderLayout());
        layoutPanels(contentPane);
        // Without a display, the parts are built but never attached, and the window is not added
        // to hosts.
        if (frame == null) {
            return;
        }
        JPanel rootPanel = new JPanel(new BorderLayout());
        rootPanel.add(toolBar, BorderLayout.NORTH);
        rootPanel.add(contentPane, BorderLayout.CENTER);
        frame.setJMenuBar(menuBar);
        frame.setContentPane(rootPanel);
        placeFrame(primary);
        setFrameTitle(getFrameTitleBase());
        registerWindowListeners();
        synchronized (hosts) {
            hosts.add(this);
        }
    }

    private void placeFrame(boolean primary) {
        Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
        Frame active = CustomFrame.getActiveFrame();
        if (primary || active == null) {
            // The window is four fifths of the usable screen, centered; for example, 1920×1040
            // gives 1536×832.
            frame.setSize(screen.width * 4 / 5, screen.height * 4 / 5);
            frame.setLocationRelativeTo(null);
        } else {
            // Offset by 30 pixels from the active frame at the same size, so the new window does
            // not hide it exactly.
            frame.setBounds(active.getX() + 30, active.getY() + 30, active.getWidth(), active.getHeight());
        }
    }

    /**
     * Lays out every window at the fixed size of screencast mode.
     */
    public static void relayoutScreencast() {
        synchronized (hosts) {
            for (DialogHost host : hosts) {
                host.frame.setSize(SCREENCAST_SIZE);
                host.frame.setLocationRelativeTo(null);
            }
        }
    }

    protected void createActions() {
    }

    protected void createComponents() {
    }

    protected void populateMenu(JMenu menu) {
    }

    protected void populateMenuBar(JMenuBar menuBar) {
    }

    protected void populateToolBar(MenuBuilder toolBar) {
    }

    protected abstract void layoutPanels(JPanel contentPane);

    protected abstract String getFrameTitleBase();

    protected abstract String getMainMenuName();

    public abstract String getWindowName();

    public Icon getFrameIcon() {
        return null;
    }

    public List<? extends Image> getFrameImages() {
        return null;
    }

    /**
     * Focus and visibility changes of the frame reach onFocusChanged and onVisibilityChanged.
     */
    protected void registerWindowListeners() {
        addWindowAdapter(new WindowAdapter() {
            @Override
            public void windowGainedFocus(WindowEvent e) {
                onFocusChanged(true);
            }

            @Override
            public void windowLostFocus(WindowEvent e) {
                onFocusChanged(false);
            }
        });
        frame.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent e) {
                onVisibilityChanged(true);
            }

            @Override
            public void componentHidden(ComponentEvent e) {
                onVisibilityChanged(false);
            }
        });
    }

    public void addWindowAdapter(WindowAdapter adapter) {
        // One adapter is registered under all three listener kinds, so whichever of its methods a
        // caller overrides is called.
        frame.addWindowListener(adapter);
        frame.addWindowFocusListener(adapter);
        frame.addWindowStateListener(adapter);
    }

    protected void onVisibilityChanged(boolean visible) {
    }

    public void onFocusChanged(boolean gotFocus) {
    }

    /**
     * Registered actions are disabled when the window is released.
     */
    protected void registerAction(Action action) {
        actions.add(action);
    }

    protected void setAccelerator(JMenuItem item, Action action, KeyStroke keyStroke) {
        item.setAccelerator(keyStroke);
        action.putValue(Action.ACCELERATOR_KEY, keyStroke);
    }

    public CustomFrame getFrame() {
        return frame;
    }

    public CustomFrame getWindow() {
        return frame;
    }

    /** The component at the root of the window's contents, null without a display. */
    public Component getRootComponent() {
        return frame == null ? null : frame.getRootPane();
    }

    public void setFrameTitle(String title) {
        frame.setTitle(title);
    }

    public String getWindowTitle() {
        return frame == null ? getFrameTitleBase() : frame.getTitle();
    }

    public void applyCursor(Cursor cursor) {
        frame.setCursor(cursor);
    }

    public void open() {
        frame.setVisible(true);
        opened = true;
    }

    public void openWithQuickstart() {
        open();
    }

    public void openWithoutQuickstart() {
        open();
    }

    /**
     * A window takes a new session when it has been opened and is not being closed.
     */
    public boolean isReady() {
        return opened && !closing;
    }

    /**
     * Shows the window in front, ready to take a session.
     */
    public void prepare() {
        // open is skipped for a visible window, so opened keeps its value and the frame is not
        // shown again.
        if (!frame.isVisible()) {
            open();
        }
        activate();
    }

    public void activate() {
        // Only the iconified bit is cleared, so a maximized state survives; for example,
        // MAXIMIZED_BOTH|ICONIFIED becomes MAXIMIZED_BOTH.
        if ((frame.getExtendedState() & Frame.ICONIFIED) != 0) {
            frame.setExtendedState(frame.getExtendedState() & ~Frame.ICONIFIED);
        }
        frame.toFront();
        frame.requestFocus();
    }

    public void setWindowVisible(boolean visible) {
        frame.setVisible(visible);
    }

    public void setClosing(boolean closing) {
        this.closing = closing;
    }

    public boolean confirmClose() {
        return true;
    }

    /**
     * The settings are saved before the program ends with its last window.
     */
    public void finishPendingWork() {
        AppContext.getInstance().save();
    }

    public void release() {
        // Disabled before the frame is disposed, so a menu or key binding cannot reach a released
        // window.
        for (Action action : actions) {
            action.setEnabled(false);
        }
        synchronized (hosts) {
            hosts.remove(this);
        }
        frame.dispose();
    }

    public boolean hasSession() {
        return false;
    }

    public void stopSession() {
    }

    public void closeSession(boolean removeSettingsListener) {
    }

    public void setSessionName(String name) {
    }

    public void setSessionComment(String comment) {
    }

    /**
     * Where something the user opens goes; a window without a session takes it itself.
     */
    public WindowTarget chooseWindowTarget() {
        return WindowTarget.THIS_WINDOW;
    }

    /**
     * The actions that the program's windows offer: a new session, the integration wizards (the
     * server integration also under its menu name, "New Server Integration"), all wizards, and
     * help. A window that offers none answers null.
     */
    public Action getNewSessionAction() {
        return null;
    }

    public Action getAppServerWizardAction() {
        return null;
    }

    public Action getNewServerIntegrationAction() {
        return null;
    }

    public Action getIntegrationWizardAction() {
        return null;
    }

    public Action getMoreWizardsAction() {
        return null;
    }

    public Action getHelpAction() {
        return null;
    }

    /** The window's status bar; a window that shows none keeps one of its own all the same. */
    public StatusBar getStatusBar() {
        // Created on first use, so a window that never shows a status bar still answers non-null.
        if (statusBar == null) {
            statusBar = new StatusBar(this);
        }
        return statusBar;
    }

    /** Shows what is selected in a view in the status bar; null clears it. */
    public void setStatusItems(String items, Icon icon) {
        getStatusBar().showStatus(items, icon);
    }

    /** Shows a view's filter message in the status bar; null clears it. */
    public void setStatusMessage(String message) {
        getStatusBar().setStatus(message);
    }

    public StatusModel getStatusModel() {
        return null;
    }

    /**
     * The rows that an HTML export of the window's views starts with.
     */
    public void writeExportHeader(PrintWriter writer) {
    }

    public boolean isSingleInstance() {
        return false;
    }

    public void goBack() {
    }

    public void goForward() {
    }

    public void resetNavigation() {
    }

    /**
     * Shows the source of a class, or its bytecode, as the session's source or class path holds it
     * (directories, zip and jar files), with the caret at the named method or field; the user is told
     * when it is not there.
     */
    public void showSource(String className, String packageName, String elementName, String signature, boolean bytecode, SessionConfig config) {
        // The default package gives no prefix; "com.example" gives "com/example/".
        String packagePath = packageName == null || packageName.isEmpty() ? "" : packageName.replace('.', '/') + "/";
        // Bytecode is looked up in the class path, source in the source path. A null config
        // searches nothing and ends in the not-found message.
        List<String> roots = config == null ? Collections.<String>emptyList() : bytecode ? config.getClassPaths() : config.getSourcePaths();
        String text = null;
        try {
            if (bytecode) {
                byte[] classFile = readEntry(packagePath + className + ".class", roots);
                text = classFile == null ? null : disassemble(classFile);
            } else {
                int nested = className.indexOf('$');
                // A nested class such as "Outer$Inner" is looked up in Outer.java, while its
                // bytecode is looked up under the full name, Outer$Inner.class.
                byte[] source = readEntry(packagePath + (nested < 0 ? className : className.substring(0, nested)) + ".java", roots);
                text = source == null ? null : new String(source, StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            // An unreadable file or archive is reported the same way as a missing one.
            text = null;
        }
        // Rebuilt from the path, so "com/example/" and "Foo" give "com.example.Foo", and the
        // default package gives just "Foo".
        String qualifiedName = packagePath.replace('/', '.') + className;
        if (text == null) {
            JOptionPane.showMessageDialog(frame, "The " + (bytecode ? "class file" : "source") + " of " + qualifiedName
                    + " was not found in the " + (bytecode ? "class path" : "source path") + " of the session.",
                    bytecode ? "Show bytecode" : "Show source", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        JTextArea textArea = new JTextArea(text);
        textArea.setEditable(false);
        // Monospaced, at the area's default size, so that indentation and bytecode columns line
        // up.
        textArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, textArea.getFont().getSize()));
        if (elementName != null) {
            // a method's declaration or call before any other mention of the name
            Matcher matcher = Pattern.compile("\\b" + Pattern.quote(elementName) + "\\s*\\(").matcher(text);
            if (!matcher.find()) {
                matcher = Pattern.compile("\\b" + Pattern.quote(elementName) + "\\b").matcher(text);
            }
            // find(0) resets the matcher and searches from the start, whichever pattern was
            // chosen. When neither pattern matches, the caret is left where it is.
            if (matcher.find(0)) {
                textArea.setCaretPosition(matcher.start());
            }
        } else {
            textArea.setCaretPosition(0);
        }
        // Modeless, so the window stays usable while the text is shown. Each call opens another
        // dialog.
        JDialog dialog = new JDialog(frame, qualifiedName, false);
        dialog.add(new JScrollPane(textArea));
        dialog.setSize(800, 600);
        dialog.setLocationRelativeTo(frame);
        dialog.setVisible(true);
    }

    private static byte[] readEntry(String path, List<String> roots) throws IOException {
        // Roots are tried in order and the first hit wins. A root that is neither a directory nor
        // a file is skipped.
        for (String root : roots) {
            File rootFile = new File(root);
            if (rootFile.isDirectory()) {
                File file = new File(rootFile, path);
                if (file.isFile()) {
                    return Files.readAllBytes(file.toPath());
                }
            } else if (rootFile.isFile()) {
                // Any other file is opened as a zip archive. If it cannot be opened as one, the
                // IOException ends the whole search.
                try (ZipFile zipFile = new ZipFile(rootFile)) {
                    // Zip entries are named with '/', which matches how the path is built.
                    ZipEntry entry = zipFile.getEntry(path);
                    if (entry != null) {
                        try (InputStream in = zipFile.getInputStream(entry)) {
                            ByteArrayOutputStream out = new ByteArrayOutputStream();
                            in.transferTo(out);
                            return out.toByteArray();
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * The JDK's disassembler's listing of the class file, or null without one.
     */
    private static String disassemble(byte[] classFile) throws IOException {
        // Absent when the runtime does not provide the javap tool; the caller then reports the
        // class as not found.
        Optional<ToolProvider> javap = ToolProvider.findFirst("javap");
        if (!javap.isPresent()) {
            return null;
        }
        // javap reads a class from a file, so the bytes are written to a temporary one. It is
        // removed in finally, even when the write or the run fails.
        File file = File.createTempFile("class", ".class");
        try {
            Files.write(file.toPath(), classFile);
            StringWriter out = new StringWriter();
            PrintWriter writer = new PrintWriter(out);
            // -c lists the code of each method and -p includes private members. Errors go to the
            // same writer, so they end up in the shown text.
            javap.get().run(writer, writer, "-c", "-p", file.getPath());
            writer.flush();
            return out.toString();
        } finally {
            file.delete();
        }
    }
}
