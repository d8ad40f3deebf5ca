package com.zendeno.frontend.views.base.calltree;

import com.zendeno.frontend.views.base.tree.TreeDetailView;

/**
 * The detail of a leaf of a call tree (a payload under its call site): its times and its
 * invocations, each shown where the subclass says so. The subclass calls {@link #initialize()} once
 * its own state is set.
 */
public abstract class LeafNodeBase extends TreeDetailView {

    protected LeafNodeBase(boolean nestedView) {
        super(nestedView);
    }

    /** Lays out the rows. */
    protected void initialize() {
        // Called by the subclass, not this constructor, so the overridden show methods can read
        // the subclass's fields.
        initLayout();
    }

    protected boolean showsInvocations() {
        return true;
    }

    protected boolean showsTimes() {
        return true;
    }

    @Override
    protected boolean showsTotal() {
        // The total row follows showsTimes and the count row follows showsInvocations; subclasses
        // override those two.
        return showsTimes();
    }

    @Override
    protected boolean showsCount() {
        return showsInvocations();
    }

    @Override
    protected String singularName() {
        return "Invocations";
    }

    @Override
    protected String pluralName() {
        return "invocations";
    }

    @Override
    protected String metricName() {
        return "time";
    }
}
