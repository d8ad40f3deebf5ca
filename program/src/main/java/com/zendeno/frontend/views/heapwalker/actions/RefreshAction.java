package com.zendeno.frontend.views.heapwalker.actions;

import com.welneria.framework.gui.BaseAction;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.heapwalker.HeapWalkerView;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.Icon;

/**
 * Takes a new heap snapshot in the heap walker, in place of the one it shows (after asking
 * whether to discard it). The heap walker disables it while a snapshot is taken and for a
 * snapshot file, where no new one can be taken.
 */
public class RefreshAction extends BaseAction {

    /**
     * Loaded once and shared by all instances.
     */
    private static final Icon ICON = FrontendUi.loadImage("heap_snapshot_16.png");

    private final HeapWalkerView heapWalker;

    public RefreshAction(HeapWalkerView heapWalker) {
        super("Take Heap Snapshot", ICON);
        this.heapWalker = heapWalker;
        putValue(Action.SHORT_DESCRIPTION, "Take a new heap snapshot and discard the current one");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The same call as HeapWalkerPanel.reloadSet; asking whether to discard the current
        // snapshot is left to it.
        heapWalker.reloadSet();
    }
}
