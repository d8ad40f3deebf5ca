package com.zendeno.frontend.threads;

import com.welneria.framework.gui.viewselector.ViewItem;
import com.zendeno.core.model.InvocationNode;
import com.zendeno.core.model.ThreadInfo;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.SessionController;
import com.zendeno.frontend.views.ViewHost;
import com.zendeno.frontend.views.common.StackFrameLoader;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

/**
 * The threads of a profiled JVM whose heap was dumped to an HPROF file while it is still being
 * profiled, with the stack of the selected thread; the heap walker adds it below itself in the
 * sidebar. The reference trees read the frames of a thread from it ({@link #getStackFrames}): the
 * frames of the session's thread, from the given depth (0 is the top frame) down.
 */
public class ThreadDumpView extends JPanel implements ViewItem {
    private static final Icon ICON_16 = FrontendUi.loadImage("threads_16.png");
    private static final Icon ICON_32 = FrontendUi.loadImage("threads_32.png");

    private final FrontendWindow window;
    private final boolean reuseHeapDump;
    private final DefaultListModel<ThreadInfo> threadModel = new DefaultListModel<>();
    private final JList<ThreadInfo> threadList = new JList<>(threadModel);
    private final DefaultListModel<Object> stackModel = new DefaultListModel<>();

    /**
     * @param reuseHeapDump whether the thread dump asked for when the session starts is the one
     *                      the JVM took with its heap dump
     */
    public ThreadDumpView(ViewHost host, boolean reuseHeapDump) {
        super(new BorderLayout());
        // The host's owner must be a FrontendWindow, or this cast fails.
        this.window = (FrontendWindow) host.getOwner();
        this.reuseHeapDump = reuseHeapDump;
        // A cleared selection passes null to showStack.
        threadList.addListSelectionListener(e -> showStack(threadList.getSelectedValue()));
        add(new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(threadList),
                new JScrollPane(new JList<>(stackModel))), BorderLayout.CENTER);
    }

    private SessionController getController() {
        return window.getSessionController();
    }

    /** The session opened: no threads yet. */
    public void sessionOpened() {
        threadModel.clear();
        stackModel.clear();
    }

    /** The session started: the JVM is asked for its thread dump, and the known threads are shown. */
    public void sessionStarted() {
        // The threads shown are those in the session's info map at this moment; the view reloads
        // them each time it is shown.
        getController().requestThreadDump(reuseHeapDump);
        reloadThreads();
    }

    /** The view is taken out of the sidebar: what it showed goes. */
    public void dispose() {
        threadModel.clear();
        stackModel.clear();
    }

    private void reloadThreads() {
        threadModel.clear();
        // The list follows the order of the map's values.
        for (ThreadInfo thread : getController().getObjectInfoMap().values()) {
            threadModel.addElement(thread);
        }
    }

    private void showStack(ThreadInfo thread) {
        StackFrameLoader.load(window.getMainPanel(), stackModel, thread != null ? thread.getStackTrace() : null);
    }

    /**
     * The frames of the thread from the depth down, null where the session knows no such thread
     * or stack.
     */
    public List<InvocationNode> getStackFrames(long threadId, int depth) {
        ThreadInfo thread = getController().getObjectInfoMap().get(threadId);
        long[] stack = thread != null ? thread.getStackTrace() : null;
        // An unknown thread, a missing stack or a depth outside the stack gives null, never an
        // empty list. E.g. with 5 frames, depth 2 gives frames 2, 3 and 4; depth 5 gives null.
        if (stack == null || depth < 0 || depth >= stack.length) {
            return null;
        }
        List<InvocationNode> frames = new ArrayList<>();
        for (int i = depth; i < stack.length; i++) {
            frames.add(new InvocationNode(stack[i], (short) 0));
        }
        return frames;
    }

    @Override
    public Collection<? extends ViewItem> getChildren() {
        return Collections.emptyList();
    }

    @Override
    public String getTitle() {
        return "Thread Dump";
    }

    @Override
    public Icon getIcon(boolean selectedOrHover) {
        // The large icon is for the selected or hovered state.
        return selectedOrHover ? ICON_32 : ICON_16;
    }

    @Override
    public JComponent getComponent() {
        return this;
    }

    @Override
    public void onShow() {
        // Reloads on each show so that threads added since the last load appear.
        reloadThreads();
    }

    @Override
    public void onSelect() {
    }

    @Override
    public void onHide() {
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public boolean isIconOnly() {
        return false;
    }
}
