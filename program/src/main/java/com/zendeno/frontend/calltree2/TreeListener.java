package com.zendeno.frontend.calltree2;

import com.zendeno.core.model.InvocationFilter;
import com.zendeno.core.settings.profiling.ElementType;
import com.zendeno.frontend.threads.chooser.ThreadSelection;
import com.zendeno.frontend.base.view.mode.DisplayMode;

import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.TreePath;

/**
 * The state of a call tree view that its history keeps (a memento): the thread selection, the
 * element type, the view mode, and, captured from the tree, the selected frames and the selected
 * and collapsed paths. {@link #restore} gives the state back to the view. Subclasses add their own
 * values; they change them through {@link #applyChange}, and {@link #copy} copies them along.
 */
public class TreeListener implements Cloneable, StateUpdater {
    private final AbstractCallTreeView view;

    private ThreadSelection threadSelection;
    private ThreadSelection filterOptions;
    private ElementType elementType;
    private DisplayMode viewMode;

    private List stackFrames;
    private InvocationFilter frames;
    private List<TreePath> selectedPaths;
    private List<TreePath> collapsedPaths;
    private boolean applied;

    public TreeListener(AbstractCallTreeView view) {
        this.view = view;
    }

    protected AbstractCallTreeView getTreeBase() {
        return view;
    }

    /** Forgets the captured values, as for a view that shows new data. */
    public void initialize() {
        // The element type and the view mode are kept, so a view with new data shows it the same
        // way.
        threadSelection = null;
        filterOptions = null;
        stackFrames = null;
        frames = null;
        selectedPaths = null;
        collapsedPaths = null;
        applied = false;
    }

    /**
     * Records what the tree shows: the frames of the selected path, the selected frames as a
     * filter, and the selected and collapsed paths.
     */
    public void capture(List stackFrames, InvocationFilter frames, List<TreePath> selectedPaths, List<TreePath> collapsedPaths) {
        // The frames are copied, so later changes to the caller's list don't reach this state. The
        // path lists are kept as given, and copy() copies them.
        this.stackFrames = stackFrames == null ? null : new ArrayList(stackFrames);
        this.frames = frames;
        this.selectedPaths = selectedPaths;
        this.collapsedPaths = collapsedPaths;
    }

    /**
     * Changes a value of the state: the runnable assigns it, and only when the new value differs
     * from the old one. A change of the view's current state, other than while the view restores
     * a state, is a step of the view's history (back and forward); its new state is to be applied
     * to the tree again.
     */
    protected void applyChange(Object oldValue, Object newValue, Runnable assignment) {
        // Equal values, both null included, change nothing: no assignment, no history step, and
        // applied is left as it is.
        if (oldValue == null ? newValue == null : oldValue.equals(newValue))
            return;
        AbstractCallTreeView treeView = getTreeBase();
        // A history step needs an old value, so the first assignment of a value is never one. The
        // state must also be the view's current one, and the view must not be restoring, so undo
        // and redo add no steps.
        boolean recorded = oldValue != null && treeView != null && treeView.getState() == this && !treeView.isRestoring();
        // The before copy is taken ahead of the assignment and the after copy behind it, so the
        // two differ in exactly this value.
        TreeListener before = recorded ? copy() : null;
        assignment.run();
        // Reset on every real change, so the changed state is given to the tree again.
        applied = false;
        if (recorded)
            treeView.getSummaryHolder().addChange(before, copy());
    }

    /** {@link #applyChange}, as the parts of the state ({@link TreeState}) call it. */
    @Override
    public void apply(Object oldValue, Object newValue, Runnable assignment) {
        applyChange(oldValue, newValue, assignment);
    }

    @Override
    public AbstractCallTreeView getTarget() {
        return getTreeBase();
    }

    /** Gives this state back to its view (undo and redo of the view's history). */
    public void restore() {
        getTreeBase().applyStateLater(this);
    }

    /** A copy that later changes of this state don't reach. */
    public TreeListener copy() {
        try {
            // clone() is shallow. The lists are copied so that copies don't share them, while the
            // selections, the filter and the types stay shared references.
            TreeListener copy = (TreeListener) clone();
            copy.stackFrames = stackFrames == null ? null : new ArrayList(stackFrames);
            copy.selectedPaths = selectedPaths == null ? null : new ArrayList<TreePath>(selectedPaths);
            copy.collapsedPaths = collapsedPaths == null ? null : new ArrayList<TreePath>(collapsedPaths);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    public ThreadSelection getThreadSelection() {
        return threadSelection;
    }

    public void setThreadSelection(final ThreadSelection threadSelection) {
        applyChange(this.threadSelection, threadSelection, new Runnable() {
            @Override
            public void run() {
                TreeListener.this.threadSelection = threadSelection;
            }
        });
    }

    public ThreadSelection getFilterOptions() {
        return filterOptions;
    }

    public void setFilterOptions(ThreadSelection filterOptions) {
        // This setter skips applyChange: it adds no history step and leaves applied as it is.
        this.filterOptions = filterOptions;
    }

    public ElementType getElementType() {
        return elementType;
    }

    public void setElementType(final ElementType elementType) {
        applyChange(this.elementType, elementType, new Runnable() {
            @Override
            public void run() {
                TreeListener.this.elementType = elementType;
            }
        });
    }

    public DisplayMode getViewMode() {
        return viewMode;
    }

    public void setViewMode(final DisplayMode viewMode) {
        applyChange(this.viewMode, viewMode, new Runnable() {
            @Override
            public void run() {
                TreeListener.this.viewMode = viewMode;
            }
        });
    }

    /** The frames of the selected path when the state was captured. */
    public List getStackFrames() {
        return stackFrames;
    }

    /** The selected frames as a filter; a derived tree is built from them. */
    public InvocationFilter getFrames() {
        return frames;
    }

    public InvocationFilter getRootFilter() {
        return frames;
    }

    public InvocationFilter getFrameFilter() {
        return frames;
    }

    public List<TreePath> getSelectedPaths() {
        return selectedPaths;
    }

    public List<TreePath> getCollapsedPaths() {
        return collapsedPaths;
    }

    /** Whether the captured summary was given to the tree already. */
    public boolean isApplied() {
        return applied;
    }

    public void setApplied(boolean applied) {
        this.applied = applied;
    }

    protected String describe() {
        return "threadSelection=" + threadSelection + ", elementType=" + elementType + ", viewMode=" + viewMode
                + ", frames=" + frames + ", selectedPaths=" + selectedPaths + ", collapsedPaths=" + collapsedPaths;
    }

    @Override
    public String toString() {
        return "TreeListener{" + describe() + '}';
    }
}
