package com.zendeno.frontend.views.common.panels;

import com.welneria.framework.gui.BaseAction;
import com.welneria.framework.gui.menu.MenuBuilder;
import com.zendeno.core.comm.event.ProfilerMessage;
import com.zendeno.core.snapshot.SnapshotLoader;
import com.zendeno.frontend.base.DialogHost;
import com.zendeno.frontend.detail.FilterProvider;
import com.zendeno.frontend.detail.FilterSectionPanel;
import com.zendeno.frontend.settings2.SettingsView;
import com.zendeno.session.SessionEvent;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;

/**
 * A view over data that it calculates on request: until then it shows its empty card (made by
 * {@link #createEmptyComponent()}), then its own cards. The view's hooks carry the names its
 * subclasses use; they are the hooks of {@link FilterProvider}.
 */
@SuppressWarnings("serial")
public abstract class ProfileViewBase<F extends DialogHost> extends FilterProvider<F> implements PropertyChangeListener {
    /**
     * Also the name passed to setStateCard to show the empty card again.
     */
    public static final String EMPTY_CARD = "empty";

    private boolean viewEnabled = true;
    private boolean emptyCard;
    private SettingsView shownSettingsView;
    private BaseAction shownSettingsAction;

    protected ProfileViewBase(FilterSectionPanel<F> parent) {
        super(parent);
    }

    public FilterSectionPanel<F> getParentView() {
        return getSectionPanel();
    }

    public F getFrontend() {
        return getOwner();
    }

    public void setViewName(String name) {
        setViewTitle(name);
    }

    public String getViewKey() {
        return getViewId();
    }

    @Override
    protected void initFields() {
        super.initFields();
        // Runs after the base's fields exist, so panels may use them.
        createPanels();
    }

    /** Creates the cards and other panels. */
    protected void createPanels() {
    }

    @Override
    protected void buildLayout() {
        super.buildLayout();
        EmptyStateComponent empty = createEmptyComponent();
        // A component that is not a JComponent adds no empty card. initCards then shows the
        // "enabled" card.
        if (empty instanceof JComponent) {
            addCard((JComponent) empty, EMPTY_CARD);
            emptyCard = true;
        }
        // Cards go in before finishLayout, which completes the layout.
        addCards();
        finishLayout();
    }

    protected EmptyStateComponent createEmptyComponent() {
        return null;
    }

    /** Adds the view's cards. */
    protected void addCards() {
    }

    @Override
    protected boolean hasToolbar() {
        return true;
    }

    @Override
    protected void addBarComponents(MenuBuilder bar) {
        super.addBarComponents(bar);
        addToolbarItems(bar);
    }

    protected void addToolbarItems(MenuBuilder toolbar) {
    }

    @Override
    protected void addPanelComponents(MenuBuilder panel) {
        super.addPanelComponents(panel);
        addMenuItems(panel);
    }

    protected void addMenuItems(MenuBuilder menu) {
    }

    /** Shows the first card once the view's cards are added: its empty card where it has one, else its content. */
    protected void initCards() {
        // "enabled" must be the name of a card that addCards added.
        setStateCard(emptyCard ? EMPTY_CARD : "enabled");
    }

    /** Shows one of the view's cards, such as its empty card. */
    public void setStateCard(String name) {
        showCard(name);
    }

    public boolean isViewEnabled() {
        return viewEnabled;
    }

    public void setViewEnabled(boolean enabled) {
        this.viewEnabled = enabled;
    }

    /** Whether the view reacts to the change of the property. */
    public boolean handlesProperty(String propertyName) {
        return false;
    }

    public void propertyChange(PropertyChangeEvent event) {
        // Only properties the view claims trigger a refresh. Every other change is ignored.
        if (handlesProperty(event.getPropertyName())) {
            refresh();
        }
    }

    @Override
    public void handleMessage(ProfilerMessage message) {
        messageReceived(message);
    }

    public void messageReceived(ProfilerMessage message) {
    }

    @Override
    public void handleEvent(SessionEvent event) {
        onSessionEvent(event);
    }

    public void onSessionEvent(SessionEvent event) {
    }

    /** Drops the view's data and shows its empty card. */
    public void clearData() {
        setStateCard(EMPTY_CARD);
    }

    public void onConnected() {
        setViewEnabled(true);
    }

    public void onDisconnected() {
        setViewEnabled(false);
    }

    /** The settings the window shows beside the view: those set last, else the view's own. */
    @Override
    public SettingsView getStatusProvider() {
        // Returns null unless a settings view was set or getSettingsView is overridden.
        return shownSettingsView != null ? shownSettingsView : getSettingsView();
    }

    /** Sets the settings the window shows beside the view; null goes back to the view's own. */
    public void setSettingsView(SettingsView settingsView) {
        SettingsView old = shownSettingsView;
        shownSettingsView = settingsView;
        // Fired with the old and new value so listeners can read getStatusProvider again.
        firePropertyChange("settingsView", old, settingsView);
    }

    public SettingsView getSettingsView() {
        return null;
    }

    /** Sets the action that shows the view's settings (a panel of the view offers its own); null: the view's own. */
    public void setSettingsView(BaseAction settingsAction) {
        // Fires no property change, unlike the SettingsView overload.
        shownSettingsAction = settingsAction;
    }

    /** The view's "View Settings" action: the one set last, else the view's own. */
    @Override
    public BaseAction getOptionsAction() {
        // Follows the action set last, so "View Settings" runs what showOptions runs.
        return shownSettingsAction != null ? shownSettingsAction : super.getOptionsAction();
    }

    /** View Settings: the action that a panel of the view set runs, else the view's settings are shown. */
    @Override
    public void showOptions() {
        if (shownSettingsAction != null) {
            // Called with a null event, so the action must not need one.
            shownSettingsAction.actionPerformed(null);
        } else {
            super.showOptions();
        }
    }

    /** Asks for what the view calculates; false if the user cancelled. */
    public boolean showWizard() {
        // Returns true by default: the view asks nothing and proceeds.
        return true;
    }

    @Override
    public boolean acceptsEvent(SnapshotLoader.RecordedState state) {
        // Whether a recorded state is accepted is left to acceptsState, which by default accepts
        // all.
        return acceptsState(state);
    }

    public boolean acceptsState(SnapshotLoader.RecordedState state) {
        return true;
    }
}
