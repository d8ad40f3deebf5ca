package com.welneria.framework.gui.form.base;

import java.awt.LayoutManager;

import javax.swing.JComponent;
import javax.swing.JPanel;

import com.welneria.framework.gui.HintLabel;
import com.welneria.framework.gui.SwingStyles;

/**
 * A panel of a form that belongs to an owner component (getOwnerComponent, else getTarget): the
 * components registered with it are enabled while the owner is. Unless the form is compact, its
 * hint labels wrap at the width of the form rather than at their own.
 */
public class FormPanel extends JPanel {

    public FormPanel() {
    }

    public FormPanel(LayoutManager layout) {
        super(layout);
    }

    protected JComponent getOwnerComponent() {
        return getTarget();
    }

    protected JComponent getTarget() {
        return null;
    }

    protected boolean isCompact() {
        return false;
    }

    /** A setting the subclass reports; the form itself does not read it. */
    protected boolean isRecordFilteredCalls() {
        return false;
    }

    /** Registers a component of the form (the form itself: it lets the background show). */
    public <C extends JComponent> C register(C component) {
        // A form registering itself only turns opacity off; it is not bound to its owner.
        if (component == this) {
            setOpaque(false);
            return component;
        }
        JComponent owner = getOwnerComponent();
        // With no owner, or with the form as its own owner, the component's enabled state is left
        // alone.
        if (owner != null && owner != this) {
            SwingStyles.bindEnabled(component, owner);
        }
        if (component instanceof HintLabel && !isCompact()) {
            // A minimum width of 10 lets the layout shrink the hint below its text width, so it
            // wraps at the form's width; the height is kept.
            component.setMinimumSize(new java.awt.Dimension(10, component.getMinimumSize().height));
        }
        return component;
    }

    public <C extends JComponent> C initComponent(C component) {
        return register(component);
    }
}
