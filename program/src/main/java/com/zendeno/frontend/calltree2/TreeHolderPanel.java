package com.zendeno.frontend.calltree2;

import com.zendeno.frontend.threads.chooser.ThreadSelection;

import java.awt.CardLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * The panel of a call tree view that shows its tree, or a message in its place while there is no
 * data (waiting for it, the JVM terminated). The tree is the current entry's, the view's root tab
 * ({@code createBacktraceHandler}): its manager holds the model, the tree and the pending node
 * requests. While the view changes the tree itself (expanding, sorting) it sets the panel adjusting,
 * so the tree's listeners leave the changes alone.
 */
public class TreeHolderPanel extends JPanel {
    /**
     * The message card is added first, so the constructor's closing show keeps it in front until
     * update brings data.
     */
    private static final String MESSAGE_CARD = "message";
    private static final String TREE_CARD = "tree";

    private final AbstractCallTreeView view;
    private final CardLayout cards = new CardLayout();
    private final JLabel messageLabel = new JLabel("", SwingConstants.CENTER);
    private final List<CallTreeTabBase> entries = new ArrayList<CallTreeTabBase>();
    private CallTreeTabBase current;
    private boolean adjusting;
    private ThreadSelection selection;

    public TreeHolderPanel(AbstractCallTreeView view) {
        this.view = view;
        setLayout(cards);
        add(messageLabel, MESSAGE_CARD);
        // The root tab is the only entry and the current one, so entries is never empty and
        // getMainView always finds it.
        CallTreeRootTab main = view.createBacktraceHandler();
        main.initialize();
        entries.add(main);
        current = main;
        add(main.getPanel(), TREE_CARD);
        cards.show(this, MESSAGE_CARD);
    }

    /** A new, empty model for the view's tree, of the kind its tab makes. */
    public CallTreeModel createModel() {
        // The kind of model follows the current tab, so clear gives every entry a model of the
        // current tab's kind.
        return current.getViewContext();
    }

    /** The tree managers of the view's trees, the main tree first. */
    public List<ThreadTreeManager> getEntries() {
        List<ThreadTreeManager> managers = new ArrayList<ThreadTreeManager>();
        for (CallTreeTabBase entry : entries) {
            managers.add(entry.getTreeManager());
        }
        return managers;
    }

    /** The tree manager of the tree shown. */
    public ThreadTreeManager getCurrentEntry() {
        return current.getTreeManager();
    }

    /** The model of the tree shown. */
    public CallTreeModel getCurrent() {
        return getCurrentEntry().getModel();
    }

    public ThreadTreeManager getTreeManager() {
        return getCurrentEntry();
    }

    public ThreadTreeManager getMainView() {
        // Index 0 is always the root tab added in the constructor.
        return entries.get(0).getTreeManager();
    }

    /** The navigator of the tree shown (its sub tree root). */
    public ThreadTreeManager getNavigator() {
        return getCurrentEntry();
    }

    public boolean isAdjusting() {
        return adjusting;
    }

    public void setAdjusting(boolean adjusting) {
        this.adjusting = adjusting;
    }

    /** The thread selection of the data shown; null before data arrived. */
    public ThreadSelection getSelection() {
        return selection;
    }

    /** Shows a message, with the icon of its kind, in place of the tree. */
    public void showMessage(String message, Icon icon) {
        messageLabel.setText(message);
        messageLabel.setIcon(icon);
        cards.show(this, MESSAGE_CARD);
    }

    /** Drops the message shown: the tree is shown again. */
    public void clearMessage() {
        messageLabel.setText("");
        messageLabel.setIcon(null);
        cards.show(this, TREE_CARD);
    }

    /** The tree manager of the tree shown (getCurrentEntry), as the hot spots view names it. */
    public ThreadTreeManager getTreePanel() {
        return getCurrentEntry();
    }

    /** Data of the given thread selection arrived: the tree is shown. */
    public void update(ThreadSelection selection) {
        // The selection is set before the tree is shown, so getSelection answers for the data on
        // screen.
        this.selection = selection;
        cards.show(this, TREE_CARD);
        updateView();
    }

    /** Lays out and paints the tree again, as after its model changed or the view was shown. */
    public void updateView() {
        // The tab may have no panel yet; then there is nothing to lay out.
        if (current.getPanel() != null) {
            current.getPanel().revalidate();
            current.getPanel().repaint();
        }
    }

    /** Drops the data: every tree gets an empty model and no message is shown until the next. */
    public void clear() {
        // Each entry gets a fresh model of its own, and no two trees share one.
        for (CallTreeTabBase entry : entries) {
            entry.getTreeManager().setModel(createModel());
        }
        selection = null;
        // The message card is shown with no text or icon, so the panel stays blank until update or
        // showMessage.
        messageLabel.setText("");
        messageLabel.setIcon(null);
        cards.show(this, MESSAGE_CARD);
    }
}
