package com.zendeno.frontend.probe.hooks;

import com.welneria.framework.gui.masterdetail.panels.DetailComponent;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

/**
 * A panel of the probe settings that edits one configuration object of a probe (given by its
 * {@link ProbeConfigContext}). On construction it makes its components ({@link #initComponents}),
 * lays out the panel of its subclass ({@link #createPanel}), loads the stored values
 * ({@link #loadValues}) and refreshes what depends on the selected probe ({@link #refreshValues}).
 * The script fields inside it {@link #attach} themselves; {@link #detach} lets them go.
 */
public abstract class ProbeConfigPanelBase extends DetailComponent {
    private final ProbeConfigContext context;
    private final List<DetailComponent> fields = new ArrayList<DetailComponent>();

    protected ProbeConfigPanelBase(ProbeConfigContext context) {
        this.context = context;
        setLayout(new BorderLayout());
        // These calls run inside the superclass constructor of every subclass, before the
        // subclass's own field initializers run. Overrides must not rely on those fields. The
        // order matters: components exist before they are laid out, and values are loaded into
        // them after that.
        initComponents();
        add(createPanel(), BorderLayout.CENTER);
        loadValues();
        refreshValues();
    }

    /** The context that the panel edits in, which also knows the selected probe. */
    protected ProbeConfigContext getFrontend() {
        // Returns the context, despite the method's name.
        return context;
    }

    protected Object getConfigObject() {
        return context.getConfigObject();
    }

    /** Creates the panel's components, before the panel is laid out. */
    protected void initComponents() {
    }

    /** The panel with the components, laid out. */
    protected abstract JComponent createPanel();

    /** Shows the stored values of the configuration object. */
    protected void loadValues() {
    }

    /** Shows again what depends on the selected probe. */
    protected void refreshValues() {
    }

    /** A field inside the panel: it lets the background show through and is detached with the panel. */
    protected void attach(DetailComponent field) {
        registerComponent(field);
        fields.add(field);
    }

    /** The panel is no longer shown: its fields are let go. */
    public void detach() {
        // Only the panel's own list is emptied.
        fields.clear();
    }
}
