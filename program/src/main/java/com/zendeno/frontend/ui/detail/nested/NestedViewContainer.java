package com.zendeno.frontend.ui.detail.nested;

import com.welneria.framework.gui.BaseAction;
import com.welneria.framework.gui.addon.ViewAddon;
import com.zendeno.frontend.base.DialogHost;
import com.zendeno.frontend.detail.FilterSection;
import com.zendeno.frontend.detail.FilterSectionPanel;
import com.zendeno.frontend.settings2.SettingsView;
import com.zendeno.session.SessionMetaData;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JPanel;

/**
 * A view of a section that shows one of several nested views in its place, each added under a key
 * ({@link #addNestedView}) and chosen by it ({@link #showNestedView}); while none is chosen, the
 * {@link #getDefaultNestedView() default view} (if any) is shown. The nested views fill the
 * center of the content panel, so the subclass can put components above them. When built, the
 * container first sets up its state ({@link #initState()}, where nested views may already be
 * added and chosen), then its components.
 *
 * @param <W> the window
 */
public abstract class NestedViewContainer<W extends DialogHost> extends FilterSection<W> {

    /**
     * The card name of the default view, set apart from the keys of the nested views.
     */
    private static final String DEFAULT_KEY = "nestedView.default";

    /**
     * Keeps the order of adding; clearNestedViews disposes the views in that order.
     */
    private final Map<String, NestedViewEntry> nestedViews = new LinkedHashMap<>();
    /**
     * The CardLayout shows one view at a time. It exists from construction, so views can be shown
     * during initState.
     */
    private final JPanel cardPanel = new JPanel(new CardLayout());
    private NestedViewEntry shownView;
    /**
     * The default view goes into the card panel only once, until clearNestedViews.
     */
    private boolean defaultAdded;

    protected NestedViewContainer(FilterSectionPanel<W> group) {
        super(group);
        cardPanel.setOpaque(false);
    }

    /** Sets the name under which the view is shown. */
    public void setViewName(String name) {
        setViewTitle(name);
    }

    /** The section whose recording the view shows; its trigger action is the view's. */
    protected FilterSection getFilterSection() {
        // Without a section there is no trigger action.
        return null;
    }

    @Override
    public BaseAction getTriggerAction() {
        FilterSection section = getFilterSection();
        return section != null ? section.getTriggerAction() : null;
    }

    /** The type of the session the view shows. */
    public abstract int getSessionType();

    /** The settings view the window offers for the view now, null for none. */
    public SettingsView getSettingsView() {
        return null;
    }

    /** View Settings shows the settings view offered now. */
    @Override
    public SettingsView getStatusProvider() {
        return getSettingsView();
    }

    /** What the view adds to the window while it is shown, null for nothing. */
    public ViewAddon getViewAddon() {
        return null;
    }

    /** Takes the meta data of the session; a subclass passes it on to its nested views. */
    public void setMetaData(SessionMetaData metaData) {
    }

    /** The key under which the view's own settings are kept. */
    protected String getPersistenceKey() {
        return getViewId();
    }

    /** The view shown while no nested view is chosen, null for none. */
    protected abstract NestedViewEntry getDefaultNestedView();

    @Override
    protected void buildComponents() {
        // initState runs first, so views added or chosen there exist before the components are
        // built.
        initState();
        super.buildComponents();
    }

    /** Sets up the container's state before its components are made. */
    protected void initState() {
    }

    @Override
    protected void initComponents() {
        super.initComponents();
        getContentPanel().add(cardPanel, BorderLayout.CENTER);
        // If initState chose nothing, the default view is shown.
        if (shownView == null) {
            showNestedView(null);
        }
    }

    /** Adds a nested view under its key; a view under the same key is replaced. */
    public void addNestedView(NestedViewEntry view, String key) {
        // A replacement takes the old component out at once. The new one enters the card panel
        // only when it is shown.
        NestedViewEntry old = nestedViews.put(key, view);
        // Adding the same view again under its key changes nothing.
        if (old != null && old != view) {
            cardPanel.remove(old.getComponent());
            if (shownView == old) {
                shownView = null;
            }
        }
    }

    /** Shows the nested view of that key, or the default view for a key that was not added. */
    public void showNestedView(String key) {
        // A null key or one that was never added falls back to the default view.
        NestedViewEntry view = key != null ? nestedViews.get(key) : null;
        String card = key;
        if (view == null) {
            view = getDefaultNestedView();
            card = DEFAULT_KEY;
            // The default view is set up before its first adding, and added once.
            if (view != null && !defaultAdded) {
                view.ensureInitialized();
                cardPanel.add(view.getComponent(), card);
                defaultAdded = true;
            }
        } else if (view.getComponent().getParent() != cardPanel) {
            view.ensureInitialized();
            cardPanel.add(view.getComponent(), card);
        }
        shownView = view;
        // With no default view and an unknown key, nothing is shown and the card panel keeps its
        // current card.
        if (view != null) {
            ((CardLayout) cardPanel.getLayout()).show(cardPanel, card);
        }
        // Cards may have been added, so the panel is laid out and painted again.
        cardPanel.revalidate();
        cardPanel.repaint();
    }

    /** The nested view shown now, null for none. */
    public NestedViewEntry getShownNestedView() {
        return shownView;
    }

    /** Removes all nested views. */
    public void clearNestedViews() {
        // The default view is not in the map, so it is not disposed. It only leaves the card panel
        // and comes back when next shown, without being set up again.
        for (NestedViewEntry view : nestedViews.values()) {
            view.dispose();
        }
        nestedViews.clear();
        cardPanel.removeAll();
        defaultAdded = false;
        shownView = null;
    }
}
