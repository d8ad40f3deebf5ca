package com.welneria.framework.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.net.URL;
import java.util.List;
import java.util.Map;

import javax.help.HelpSet;
import javax.help.JHelp;
import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * Shows the help (a JavaHelp help set, loaded when it is first shown) in a window of its own. F1
 * shows the topic of the focused component, help buttons show theirs. Links to mail addresses
 * ("mailto"), to web pages ("external") and into the javadoc of the installation ("javadoc") are
 * handed to the action of that name, with the link as the action command (a javadoc link relative
 * to the installation).
 */
public class CustomHelpBroker {
    /**
     * Used both as the client property holding a component's topic and as the F1 action's key.
     */
    private static final String HELP_ID = "CustomHelpBroker.helpId";

    /** Gives the help set when the help is first shown. */
    public interface HelpSetSource {
        HelpSet getHelpSet();
    }

    private final HelpSetSource source;
    private final List<? extends Image> icons;
    private final Dimension size;
    private final int navigatorWidth;
    /**
     * Looked up by "mailto", "external" and "javadoc". A missing entry leaves the link to the help
     * viewer.
     */
    private final Map<String, ? extends Action> actions;
    private JFrame frame;
    private JHelp help;
    /**
     * Kept so a topic chosen before the frame exists is applied once it is created.
     */
    private String currentId;

    public CustomHelpBroker(HelpSetSource source, List<? extends Image> icons, Dimension size, int navigatorWidth,
            Map<String, ? extends Action> actions) {
        this.source = source;
        this.icons = icons;
        this.size = size;
        this.navigatorWidth = navigatorWidth;
        this.actions = actions;
    }

    /** F1 within the component shows the topic of the focused component, else this one. */
    public void enableHelpKey(JComponent component, String id, HelpSet helpSet) {
        component.putClientProperty(HELP_ID, id);
        // Fires while the focus is anywhere inside the component, not only on it.
        component.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0), HELP_ID);
        component.getActionMap().put(HELP_ID, new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                // The nearest topic around the focused component wins over this component's own.
                showTopic(topicOf(KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner(), component));
            }
        });
    }

    /** The topic of the component and of what lies in it, for F1. */
    public void enableHelp(Component component, String id, HelpSet helpSet) {
        if (component instanceof JComponent) {
            ((JComponent) component).putClientProperty(HELP_ID, id);
        }
    }

    public void enableHelpOnButton(AbstractButton button, String id, HelpSet helpSet) {
        button.addActionListener(e -> showTopic(id));
    }

    public void setCurrentID(String id) {
        currentId = id;
        if (help != null) {
            help.setCurrentID(id);
        }
    }

    public void setDisplayed(boolean displayed) {
        if (displayed) {
            if (frame == null) {
                createFrame();
            }
            // Applied here as well, because setCurrentID only stores the id while help is still
            // null.
            if (currentId != null) {
                help.setCurrentID(currentId);
            }
            frame.setVisible(true);
            frame.toFront();
        } else if (frame != null) {
            frame.setVisible(false);
        }
    }

    private void showTopic(String id) {
        setCurrentID(id);
        setDisplayed(true);
    }

    private static String topicOf(Component focused, JComponent root) {
        // Walks up from the focused component, checking root itself but stopping above it.
        for (Component c = focused; c != null && c != root.getParent(); c = c.getParent()) {
            Object id = c instanceof JComponent ? ((JComponent) c).getClientProperty(HELP_ID) : null;
            if (id != null) {
                return id.toString();
            }
        }
        // Null if root has no topic either.
        return (String) root.getClientProperty(HELP_ID);
    }

    private void createFrame() {
        // The help set is loaded only on the first show; later shows reuse the frame.
        HelpSet helpSet = source.getHelpSet();
        help = new JHelp(helpSet);
        frame = new JFrame(helpSet.getTitle());
        // A modal dialog's help button shows the help over the dialog, which would otherwise block it.
        frame.setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
        frame.setIconImages(icons);
        frame.getContentPane().add(help);
        frame.setSize(size);
        frame.setLocationRelativeTo(null);
        // The navigator divider is found by searching the component tree; if there is none,
        // JHelp's own layout stays.
        JSplitPane split = find(help, JSplitPane.class);
        if (split != null) {
            split.setDividerLocation(navigatorWidth);
        }
        JEditorPane editor = find(help.getContentViewer(), JEditorPane.class);
        if (editor != null) {
            // Each viewer listener is wrapped. Activated links that handOn takes are consumed, and
            // all other events still reach the viewer.
            for (HyperlinkListener viewer : editor.getHyperlinkListeners()) {
                editor.removeHyperlinkListener(viewer);
                editor.addHyperlinkListener(e -> {
                    if (e.getEventType() != HyperlinkEvent.EventType.ACTIVATED || !handOn(e)) {
                        viewer.hyperlinkUpdate(e);
                    }
                });
            }
        }
    }

    /** Hands the link to its action, if it is a mail, web or javadoc link and there is one for it. */
    private boolean handOn(HyperlinkEvent e) {
        // A null description counts as empty, so the prefix tests below need no null check.
        String link = e.getDescription() == null ? "" : e.getDescription();
        URL url = e.getURL();
        String kind;
        String command;
        if (link.startsWith("mailto:")) {
            kind = "mailto";
            command = link;
        } else if (url != null && url.getProtocol().startsWith("http")) {
            kind = "external";
            command = url.toString();
        } else if (link.contains("javadoc/")) {
            kind = "javadoc";
            // Strips leading "../" runs, e.g. "../../javadoc/a/B.html" becomes "javadoc/a/B.html".
            command = link.replaceFirst("^(\\.\\./)+", "");
        } else {
            return false;
        }
        Action action = actions.get(kind);
        if (action == null) {
            // Returning false lets the viewer follow the link itself.
            return false;
        }
        action.actionPerformed(new ActionEvent(e.getSource(), ActionEvent.ACTION_PERFORMED, command));
        return true;
    }

    /**
     * Depth-first, in child order; gives the first match or null.
     */
    private static <T> T find(Component component, Class<T> type) {
        if (type.isInstance(component)) {
            return type.cast(component);
        }
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                T found = find(child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
