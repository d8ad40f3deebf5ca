/*
 * Base panel for one kind of filter input. initialize runs initComponents, initLayout and
 * afterInit in that order. It runs either from this constructor when initInParent is true, or
 * later when the subclass calls it. A subclass must do the latter when its hooks read fields set
 * in its own constructor. Subclasses validate the input, take focus and build the filter, and they
 * can bind Enter to confirm through the owner.
 */
package com.zendeno.frontend.references.filter;

import com.welneria.framework.gui.KeyBindings;
import com.zendeno.core.model.NamedReference;
import com.zendeno.core.session.filters.heap.FilterFactory;
import com.zendeno.frontend.SessionController;
import com.zendeno.frontend.views.heapwalker.objects.references.filter.editors.FilterException;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

public abstract class FilterPanel extends JPanel {
    private FilterOwner owner;

    protected FilterPanel(FilterOwner owner, boolean initInParent) {
        this.owner = owner;

        if (initInParent) {
            this.initialize();
        }
    }

    /**
     * By default snapshot-state changes are ignored; subclasses override this to react to them.
     */
    public void onSnapshotState(SessionController session) {
        // do nothing
    }

    protected void initialize() {
        this.initComponents();
        this.initLayout();
        this.afterInit();
    }

    public abstract void validateInput() throws FilterException;

    public abstract void requestFocusOnInput();

    public abstract FilterFactory buildFilter(int snapshotId, List<NamedReference> objects);

    protected void initComponents() {
    }

    protected void initLayout() {
    }

    protected void afterInit() {
    }

    protected FilterOwner getOwner() {
        return owner;
    }

    protected void addCommitAction(JComponent component) {
        // The binding fires on Enter with no modifiers and calls the owner's confirm.
        KeyBindings.bindKey(0, component, component, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                owner.confirm();
            }
        }, KeyEvent.VK_ENTER, 0);
    }

    /**
     * By default the input always counts as complete.
     */
    public boolean isComplete() {
        return true;
    }
}
