package com.zendeno.frontend.views.heapwalker;

import com.welneria.framework.gui.menu.MenuBuilder;
import com.zendeno.core.client.ClientInfo;
import com.zendeno.core.snapshot.SnapshotInfo;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.detail.FilterSection;
import com.zendeno.frontend.heapwalker.HeapWalkerView;
import com.zendeno.frontend.settings2.SettingsView;

import java.awt.BorderLayout;

import javax.swing.JToolBar;

/**
 * The heap walker's section in the window's heap walker view (and what the live memory view
 * keeps of it): it holds the heap walker, made with the view that shows it as its host, and
 * answers for it.
 */
public class HeapWalkerPanel extends FilterSection<FrontendWindow> {

    private final HeapWalkerView heapWalker;
    private JToolBar toolBar;

    /**
     * The view passed in hosts the heap walker; the fully qualified name keeps it apart from the
     * heap walker's own HeapWalkerView class imported above.
     */
    public HeapWalkerPanel(com.zendeno.frontend.j.HeapWalkerView view) {
        super(view);
        heapWalker = new HeapWalkerView(view);
    }

    @Override
    protected void initComponents() {
        getContentPanel().add(heapWalker, BorderLayout.CENTER);
    }

    public HeapWalkerView getHeapWalkerView() {
        return heapWalker;
    }

    public boolean isLoading() {
        return heapWalker.isLoading();
    }

    public boolean isDetailed() {
        return heapWalker.isDetailed();
    }

    public void reloadSet() {
        heapWalker.reloadSet();
    }

    /** The heap walker's settings (HeapWalkerSettings). */
    @Override
    public SettingsView getStatusProvider() {
        return heapWalker.getSettingsView();
    }

    /** The heap walker's settings changed: it shows its view with them. */
    @Override
    public void applySettings() {
        heapWalker.getWalkerPanel().settingsChanged();
    }

    /** The heap walker is shown again with what it holds. */
    public void refresh() {
        heapWalker.onShow();
    }

    /**
     * Shown in the window: the heap walker shows what it holds, built on its first showing, with its
     * tool bar (Take Heap Snapshot, Back, Forward, Heap Walker Overview, Group New Object Sets) above it.
     */
    @Override
    public void beforeShow() {
        // The heap walker is shown again on every showing; the tool bar is built only on the
        // first, and the null check keeps it from being added twice.
        refresh();
        if (toolBar == null) {
            toolBar = new JToolBar();
            toolBar.setFloatable(false);
            MenuBuilder bar = new MenuBuilder();
            // Only the second builder is used for the tool bar; the menu builder passed first is
            // not kept.
            heapWalker.buildMenus(new MenuBuilder(), bar);
            bar.buildToolBar(toolBar);
            getContentPanel().add(toolBar, BorderLayout.NORTH);
        }
    }

    /** Settings were imported (updated true): the heap walker shows its view with them. */
    public void setUpdated(boolean updated) {
        // An import that changed nothing leaves the view as it is.
        if (updated) {
            heapWalker.getWalkerPanel().settingsChanged();
        }
    }

    /** The loading and detailed state kept with a snapshot file, for an open session. */
    public void updateFromSnapshot(SnapshotInfo info) {
        // The first flag is always false here; only the detailed and loading states come from the
        // snapshot.
        heapWalker.applyClientInfo(new ClientInfo(false, info.isDetailed(), info.isLoading()));
    }
}
