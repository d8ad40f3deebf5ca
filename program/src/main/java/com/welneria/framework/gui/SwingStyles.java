package com.welneria.framework.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.SecondaryLoop;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/** Styles, layout constraints, bindings between components and event-thread helpers of the GUI. */
public class SwingStyles {
    public static final Color GRAY_128 = new Color(128, 128, 128);
    /** The top left corner: scrolling to it shows the start of a view. */
    public static final Rectangle UNSET_BOUNDS = new Rectangle(0, 0, 0, 0);
    public static final Dimension ZERO_DIMENSION = new Dimension(0, 0);

    /**
     * Read once and lower-cased. Without the property it is empty, and no platform test matches.
     */
    private static final String OS = System.getProperty("os.name", "").toLowerCase();
    /**
     * Weak keys drop an icon's entry once the icon is gone; its file stays until exit.
     */
    private static final Map<Icon, String> iconFiles = new WeakHashMap<Icon, String>();

    /** Where a panel lies in its view: its layout gets no insets on the side that borders other content. */
    public enum InsetSide {
        /**
         * MigLayout insets run top, left, bottom, right. TOP has no bottom inset, BOTTOM no top
         * one, and CENTER neither.
         */
        TOP("insets 5 5 0 5"), CENTER("insets 0 5 0 5"), BOTTOM("insets 0 5 5 5");

        final String constraint;

        InsetSide(String constraint) {
            this.constraint = constraint;
        }
    }

    private SwingStyles() {
    }

    /** The MigLayout insets constraint for a panel on the given side. */
    public static String insets(InsetSide side) {
        return side.constraint;
    }

    public static String insetsConstraint(InsetSide side) {
        return insets(side);
    }

    public static String insetsFor(InsetSide side) {
        return insets(side);
    }

    public static String layoutConstraints(InsetSide side) {
        return insets(side);
    }

    public static String layoutInsets(InsetSide side) {
        return insets(side);
    }

    public static boolean isWindows() {
        return OS.startsWith("windows");
    }

    public static boolean isHeadless() {
        return GraphicsEnvironment.isHeadless();
    }

    /** True if the default screen draws more than one pixel per unit (a HiDPI display). */
    public static boolean isScaledDisplay() {
        // Headless is tested first, as the screen device cannot be had without a display. A scale
        // of 2, or of 1.25, counts.
        return !isHeadless() && GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice()
                .getDefaultConfiguration().getDefaultTransform().getScaleX() > 1;
    }

    /** Defaults of the GUI on top of the look and feel. */
    public static void initLookAndFeel() {
        // Components read these when their UI is installed, so this must run before they are
        // created.
        UIManager.put("Button.defaultButtonFollowsFocus", Boolean.FALSE);
        UIManager.put("TabbedPane.contentOpaque", Boolean.FALSE);
        UIManager.put("Tree.paintLines", Boolean.FALSE);
    }

    /** Defaults of the operating system: the screen menu bar on macOS, smoothed text elsewhere. */
    public static void initPlatformDefaults() {
        // A smoothing setting the user already gave is kept.
        if (OS.startsWith("mac")) {
            System.setProperty("apple.laf.useScreenMenuBar", "true");
        } else if (System.getProperty("awt.useSystemAAFontSettings") == null) {
            System.setProperty("awt.useSystemAAFontSettings", "on");
        }
    }

    /** Settings of the running GUI: windows lay out while they are resized, tool tips stay a minute. */
    public static void initUi() {
        if (!isHeadless()) {
            // The toolkit throws HeadlessException here when there is no display.
            Toolkit.getDefaultToolkit().setDynamicLayout(true);
        }
        // 60000 milliseconds is one minute.
        ToolTipManager.sharedInstance().setDismissDelay(60000);
    }

    /** Runs the task on the event thread and waits for it; its failure is thrown as a RuntimeException. */
    public static void runOnEdt(Runnable task) {
        // On the event thread the task runs at once, because invokeAndWait would throw an Error
        // there.
        if (SwingUtilities.isEventDispatchThread()) {
            task.run();
        } else {
            try {
                SwingUtilities.invokeAndWait(task);
            } catch (InterruptedException e) {
                // Keeps the interrupt for the caller to see.
                Thread.currentThread().interrupt();
                throw new RuntimeException(e);
            } catch (InvocationTargetException e) {
                // The caller gets the task's own exception, not the wrapper.
                throw unchecked(e.getCause());
            }
        }
    }

    /** Runs the task on the event thread and waits for it; a failure is printed, not thrown. */
    public static void runUnchecked(Runnable task) {
        try {
            runOnEdt(task);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /** Calls the task on the event thread and returns its result; a failure is thrown as a RuntimeException. */
    public static <T> T callOnEdt(final Callable<T> task) {
        // The array carries the result out of the Runnable. callUnchecked turns a checked
        // exception into one that runOnEdt passes on.
        final Object[] result = new Object[1];
        runOnEdt(new Runnable() {
            public void run() {
                result[0] = callUnchecked(task);
            }
        });
        @SuppressWarnings("unchecked")
        T value = (T) result[0];
        return value;
    }

    /** Calls the task on this thread; a checked exception is thrown as a RuntimeException. */
    public static <T> T callUnchecked(Callable<T> task) {
        try {
            return task.call();
        } catch (Exception e) {
            throw unchecked(e);
        }
    }

    private static RuntimeException unchecked(Throwable t) {
        // Runtime exceptions go as they are. Errors are thrown here, since they are no
        // RuntimeException, and other throwables get wrapped.
        if (t instanceof RuntimeException) {
            return (RuntimeException) t;
        } else if (t instanceof Error) {
            throw (Error) t;
        }
        return new RuntimeException(t);
    }

    /**
     * Runs the task on a thread of its own; called on the event thread, it keeps dispatching events
     * until the task has ended, so the GUI stays responsive while the caller waits.
     */
    public static void runWithSecondaryLoop(final Runnable task) {
        // Off the event thread the task just runs on the caller's thread.
        if (!SwingUtilities.isEventDispatchThread()) {
            task.run();
            return;
        }
        final SecondaryLoop loop = Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop();
        // Only RuntimeExceptions come back. An Error ends the task's thread, yet finally still
        // ends the loop.
        final RuntimeException[] failure = new RuntimeException[1];
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    task.run();
                } catch (RuntimeException e) {
                    failure[0] = e;
                } finally {
                    // In finally, so the loop always ends; otherwise enter would never return.
                    loop.exit();
                }
            }
        }, "secondary loop task");
        thread.start();
        // Blocks here while events are dispatched, until the task's thread calls exit.
        loop.enter();
        if (failure[0] != null) {
            throw failure[0];
        }
    }

    /** Runs the task on the event thread later, after the events queued before it. */
    public static void invokeLater(Runnable task) {
        SwingUtilities.invokeLater(task);
    }

    /** Runs the task later on the deferred queue: one background thread that runs its tasks in order. */
    public static void runDeferred(Runnable task) {
        // One thread runs the tasks in the order given. It is a daemon, so it does not keep the
        // program running.
        DEFERRED.execute(task);
    }

    private static final ExecutorService DEFERRED = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "deferred queue");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * Handles the events queued so far before it returns: on the event thread it dispatches them in
     * a secondary loop, elsewhere it waits until the event thread has handled them.
     */
    public static void flush() {
        if (!SwingUtilities.isEventDispatchThread()) {
            // Off the event thread, an empty task returns once everything queued before it has
            // run.
            runOnEdt(() -> { });
            return;
        }
        SecondaryLoop loop = Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop();
        // The exit is queued behind the events already waiting, so the loop ends after them.
        SwingUtilities.invokeLater(loop::exit);
        loop.enter();
    }

    /** Keeps the component enabled while the other component is. */
    public static <C extends JComponent> C bindEnabled(final C component, final Component source) {
        // Applies the current state first, then each change.
        setEnabledDeep(component, source.isEnabled());
        source.addPropertyChangeListener("enabled", e -> setEnabledDeep(component, source.isEnabled()));
        return component;
    }

    /**
     * Keeps the component enabled while the toggle is selected and enabled; a text field as the
     * source enables it while the field is enabled and holds text.
     */
    public static <C extends JComponent> C bindToggleEnabled(final C component, final JComponent source) {
        Runnable update = () -> setEnabledDeep(component, isOn(source));
        // Applied once now, then on every change of the source.
        update.run();
        listen(source, update);
        return component;
    }

    /** Shows the component while the toggle is selected (a text field: while it holds text). */
    public static <C extends JComponent> C bindToggleVisibility(final C component, final JComponent source) {
        Runnable update = () -> component.setVisible(isOn(source));
        update.run();
        listen(source, update);
        return component;
    }

    /** Shows the component while the other component is visible. */
    public static <C extends JComponent> C bindVisible(final C component, final Component source) {
        component.setVisible(source.isVisible());
        source.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent e) {
                component.setVisible(true);
            }

            @Override
            public void componentHidden(ComponentEvent e) {
                component.setVisible(false);
            }
        });
        return component;
    }

    private static boolean isOn(JComponent source) {
        if (source instanceof AbstractButton) {
            return source.isEnabled() && ((AbstractButton) source).isSelected();
        } else if (source instanceof JTextComponent) {
            // Blank text counts as empty.
            return source.isEnabled() && ((JTextComponent) source).getText().trim().length() > 0;
        }
        return source.isEnabled();
    }

    private static void listen(JComponent source, final Runnable update) {
        // Enabled changes count for every kind of source, so disabling a toggle disables what it
        // drives.
        source.addPropertyChangeListener("enabled", e -> update.run());
        if (source instanceof AbstractButton) {
            ((AbstractButton) source).addItemListener(e -> update.run());
        } else if (source instanceof JTextComponent) {
            ((JTextComponent) source).getDocument().addDocumentListener(new DocumentListener() {
                public void insertUpdate(DocumentEvent e) {
                    update.run();
                }

                public void removeUpdate(DocumentEvent e) {
                    update.run();
                }

                public void changedUpdate(DocumentEvent e) {
                    update.run();
                }
            });
        }
    }

    /** Enables or disables the component and everything in it. */
    static void setEnabledDeep(Component component, boolean enabled) {
        component.setEnabled(enabled);
        // Only panels are descended into; children of other containers keep their state.
        if (component instanceof JPanel) {
            for (Component child : ((Container) component).getComponents()) {
                setEnabledDeep(child, enabled);
            }
        }
    }

    /** The check box shows a colon after its text while it is selected, leading to the field after it. */
    public static JCheckBox addColonOnSelect(final JCheckBox checkBox) {
        // The text is taken once, without the colon.
        final String text = checkBox.getText();
        checkBox.addItemListener(e -> checkBox.setText(checkBox.isSelected() ? text + ":" : text));
        checkBox.setText(checkBox.isSelected() ? text + ":" : text);
        return checkBox;
    }

    public static <C extends JComponent> C boldLabel(C label) {
        label.setFont(label.getFont().deriveFont(java.awt.Font.BOLD));
        return label;
    }

    public static <C extends JComponent> C shrinkFont(C label) {
        // One point smaller: 12 gives 11.
        label.setFont(label.getFont().deriveFont(label.getFont().getSize2D() - 1));
        return label;
    }

    public static JLabel createOptionLabel(String text) {
        return new JLabel(text);
    }

    /** A panel with a titled border; the caller sets its layout. */
    public static JPanel titledPanel(String title) {
        JPanel panel = new JPanel();
        setTitledBorder(panel, title);
        return panel;
    }

    public static JPanel createTitledPanel(String title) {
        return titledPanel(title);
    }

    public static void setTitledBorder(JComponent component, String title) {
        component.setBorder(BorderFactory.createTitledBorder(title));
    }

    public static Border createPanelBorder() {
        return BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(GRAY_128),
                BorderFactory.createEmptyBorder(5, 5, 5, 5));
    }

    public static Border paddedButtonBorder() {
        return BorderFactory.createEmptyBorder(8, 8, 8, 8);
    }

    public static JSeparator createPlainSeparator() {
        return new JSeparator(JSeparator.HORIZONTAL);
    }

    public static JSeparator createThinHorizontalSeparator() {
        JSeparator separator = new JSeparator(JSeparator.HORIZONTAL);
        // A preferred size of 1 by 1 keeps the line one pixel thick.
        separator.setPreferredSize(new Dimension(1, 1));
        return separator;
    }

    public static JSeparator createThinVerticalSeparator() {
        JSeparator separator = new JSeparator(JSeparator.VERTICAL);
        separator.setPreferredSize(new Dimension(1, 1));
        return separator;
    }

    /** The grip of a split pane's divider: three dots in its middle. */
    public static JComponent createDividerGrip() {
        return new JComponent() {
            @Override
            protected void paintComponent(Graphics g) {
                g.setColor(GRAY_128);
                // Taller than wide means a vertical divider, so the dots stack. They are 2 by 2
                // pixels and 4 apart around the middle.
                boolean vertical = getHeight() > getWidth();
                for (int i = -1; i <= 1; i++) {
                    int x = getWidth() / 2 + (vertical ? 0 : 4 * i);
                    int y = getHeight() / 2 + (vertical ? 4 * i : 0);
                    g.fillRect(x - 1, y - 1, 2, 2);
                }
            }
        };
    }

    /** Keeps the component at its preferred size. */
    public static void fixSize(JComponent component) {
        Dimension size = component.getPreferredSize();
        // Minimum and maximum equal the preferred size, so layouts that honor them neither grow
        // nor shrink the component.
        component.setMinimumSize(size);
        component.setMaximumSize(size);
    }

    /** Gives the button back the border and margin of the look and feel. */
    public static void resetButton(AbstractButton button) {
        button.setBorder(UIManager.getBorder("Button.border"));
        button.setMargin(UIManager.getInsets("Button.margin"));
        button.setBorderPainted(true);
        button.setContentAreaFilled(true);
    }

    public static boolean hasFocusWithin(Component component) {
        Component owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
        // The focus owner itself, or any component inside.
        return owner != null && (owner == component || SwingUtilities.isDescendingFrom(owner, component));
    }

    public static void setIconImages(List<? extends Image> images, Window window) {
        window.setIconImages(images);
    }

    /** The icon, or null on macOS, where buttons show no icons. */
    public static Icon iconUnlessMac(Icon icon) {
        return OS.startsWith("mac") ? null : icon;
    }

    /** The start of an HTML text that wraps at the given width in pixels. */
    public static String htmlWithWidth(int width) {
        // Only the opening; the caller appends the text.
        return "<html><body style=\"width: " + width + "px\">";
    }

    /** An HTML image tag that shows the icon (drawn once into a temporary file). */
    public static String iconImageHtml(Icon icon) {
        String url;
        // The get and the write run under one lock, so each icon is written once even when called
        // from several threads.
        synchronized (iconFiles) {
            url = iconFiles.get(icon);
            if (url == null) {
                url = writeIcon(icon);
                iconFiles.put(icon, url);
            }
        }
        return "<img src=\"" + url + "\" width=\"" + icon.getIconWidth() + "\" height=\"" + icon.getIconHeight() + "\">";
    }

    private static String writeIcon(Icon icon) {
        // At least 1 by 1, as a BufferedImage cannot have a zero size.
        BufferedImage image = new BufferedImage(Math.max(1, icon.getIconWidth()), Math.max(1, icon.getIconHeight()),
                BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        // A fresh JLabel is passed, as icons may read the component while painting.
        icon.paintIcon(new JLabel(), g, 0, 0);
        g.dispose();
        try {
            File file = File.createTempFile("icon", ".png");
            // The file is deleted when the program exits normally.
            file.deleteOnExit();
            ImageIO.write(image, "png", file);
            return file.toURI().toString();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** The items as an HTML list. */
    public static String listHtml(List<String> items) {
        StringBuilder sb = new StringBuilder("<ul>");
        for (String item : items) {
            // Items are taken as HTML, so markup in them is kept.
            sb.append("<li>").append(item).append("</li>");
        }
        return sb.append("</ul>").toString();
    }

    /** The items as HTML rows, each after the icon. */
    public static String listHtml(Icon icon, List<String> items) {
        StringBuilder sb = new StringBuilder("<table border=\"0\">");
        // The image tag is built once and repeated in each row.
        String image = iconImageHtml(icon);
        for (String item : items) {
            sb.append("<tr><td valign=\"top\">").append(image).append("</td><td>").append(item).append("</td></tr>");
        }
        return sb.append("</table>").toString();
    }

    /** The color halfway to white. */
    public static Color toMutedColor(Color color) {
        // Integer halves: black gives (127,127,127), and red gives (255,127,127).
        return new Color((color.getRed() + 255) / 2, (color.getGreen() + 255) / 2, (color.getBlue() + 255) / 2);
    }

    public static void makeTransparent(JComponent component) {
        component.setOpaque(false);
    }

    /** Lets the panel behind show through the component. */
    public static <C extends JComponent> C makeTransparentIfNeeded(C component) {
        component.setOpaque(false);
        return component;
    }

    /** The tabs, now and later ones, let the dialog's background show through. */
    public static void makeTabsTransparent(JTabbedPane tabs) {
        tabs.setOpaque(false);
        // Handles the tabs present now; the listener covers those added later.
        for (Component tab : tabs.getComponents()) {
            if (tab instanceof JComponent) {
                ((JComponent) tab).setOpaque(false);
            }
        }
        tabs.addContainerListener(new ContainerAdapter() {
            @Override
            public void componentAdded(ContainerEvent e) {
                if (e.getChild() instanceof JComponent) {
                    ((JComponent) e.getChild()).setOpaque(false);
                }
            }
        });
    }

    public static void whiteViewport(JScrollPane scrollPane) {
        scrollPane.getViewport().setBackground(Color.WHITE);
    }

    public static void styleScrollPane(JScrollPane scrollPane) {
        whiteViewport(scrollPane);
        JPanel corner = new JPanel();
        corner.setBackground(Color.WHITE);
        // The corner above the vertical scroll bar is white to match the viewport.
        scrollPane.setCorner(JScrollPane.UPPER_RIGHT_CORNER, corner);
    }

    /** Shows up to 20 rows in the drop-down list of the combo box. */
    public static <C extends JComboBox<?>> C styled(C comboBox) {
        comboBox.setMaximumRowCount(20);
        return comboBox;
    }

    public static <C extends JComboBox<?>> C style(C comboBox) {
        return styled(comboBox);
    }

    public static <C extends JComboBox<?>> C install(C comboBox) {
        return styled(comboBox);
    }
}
