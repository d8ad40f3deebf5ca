package com.zendeno.frontend.references.filter;

import com.zendeno.core.model.NamedReference;
import com.zendeno.core.session.filters.heap.FilterFactory;
import com.zendeno.frontend.views.heapwalker.objects.references.filter.editors.FilterEditor;
import com.zendeno.frontend.views.heapwalker.objects.references.filter.editors.FilterException;

import java.util.List;

import javax.swing.JLabel;

import net.miginfocom.swing.MigLayout;

/**
 * Filter panel that matches one value of a primitive type, entered in the editor the subclass
 * makes for the type.
 */
public abstract class ElementFilterPanel extends FilterPanel {
    private final FilterElementType type;
    private FilterEditor editor;

    protected ElementFilterPanel(FilterOwner owner, FilterElementType type) {
        // The type is set before initialize, which the layout's label reads.
        super(owner, false);
        this.type = type;
        initialize();
    }

    /** The input of the value, for the panel's type. */
    protected abstract FilterEditor createEditor();

    @Override
    protected void initComponents() {
        super.initComponents();
        editor = createEditor();
        // Enter in the editor commits, which the owner takes as confirming the dialog.
        addCommitAction(editor.getComponent());
    }

    @Override
    protected void initLayout() {
        super.initLayout();
        // Replaces the layout the superclass set up.
        setLayout(new MigLayout("insets 0", "[][]"));
        // The label is the type's Java name, e.g. "int value is ".
        add(new JLabel(type + " value is "));
        add(editor.getComponent());
    }

    @Override
    public void validateInput() throws FilterException {
        // Validation is the editor's own; a bad value raises FilterException.
        editor.validateValue();
    }

    @Override
    public void requestFocusOnInput() {
        editor.getComponent().requestFocusInWindow();
    }

    @Override
    public FilterFactory buildFilter(int snapshotId, List<NamedReference> objects) {
        return FilterFactory.createElementFilter(snapshotId, objects, editor.getValue());
    }
}
