package com.zendeno.frontend.detail.base.cards;

import com.welneria.framework.gui.CustomFrame;
import com.welneria.framework.gui.menu.MenuBuilder;
import com.zendeno.frontend.base.DialogHost;
import com.zendeno.frontend.settings2.SettingsView;
import com.zendeno.frontend.views.ViewHost;
import com.zendeno.session.SessionEvent;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Window;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToolBar;

/**
 * A view of the main window that shows one of several cards (a waiting card, the view's content),
 * in the host that holds it. It is built once, when it is first shown: its actions, views and
 * cards, the handlers it registers with the session, and the factory of its panel in the window.
 * It follows the session (opened, started, closed) and the session's configuration, and offers
 * its settings view and active action to the window. {@link #getLock()} guards the view's data
 * between the event thread and the session's threads.
 */
public abstract class CardView<F extends DialogHost> extends JPanel {

    /**
     * The view's panel in the window: the view under a bar with its refresh action and the
     * window's trigger action (either may be null).
     */
    protected static class PanelFactory implements ViewPanelFactory {
        private final CardView<?> view;
        private final Action refreshAction;
        private final Action triggerAction;

        public PanelFactory(CardView<?> view, Action refreshAction, Action triggerAction) {
            this.view = view;
            this.refreshAction = refreshAction;
            this.triggerAction = triggerAction;
        }

        @Override
        public JComponent createPanel() {
            JPanel panel = new JPanel(new BorderLayout());
            JToolBar bar = new JToolBar();
            bar.setFloatable(false);
            if (refreshAction != null)
                bar.add(refreshAction);
            if (triggerAction != null)
                bar.add(triggerAction);
            // The bar is added only when it holds at least one action.
            if (bar.getComponentCount() > 0)
                panel.add(bar, BorderLayout.NORTH);
            // A Swing component has only one parent, so each createPanel call moves the view out
            // of any earlier panel.
            panel.add(view, BorderLayout.CENTER);
            return panel;
        }
    }

    private final ViewHost host;
    /**
     * A private object, so only code given it through getLock can synchronize on it.
     */
    private final Object lock = new Object();
    private final CardLayout cardLayout = new CardLayout();
    private String firstCard;
    private String currentCard;
    private String viewTitle;
    private SettingsView settingsView;
    private Action activeAction;
    private ViewPanelFactory panelFactory;
    private boolean initialized;

    protected CardView(ViewHost host) {
        super();
        // The card layout must be set before any card is added.
        setLayout(cardLayout);
        this.host = host;
    }

    /** The window the view is shown in. */
    @SuppressWarnings("unchecked")
    public F getFrontend() {
        // The cast is unchecked. A host owner of another type fails with ClassCastException where
        // the result is used, not here.
        return (F) host.getOwner();
    }

    /** The window the view is shown in, as its callers name it. */
    public F getWindow() {
        return getFrontend();
    }

    /** The frame of the view's window. */
    public CustomFrame getFrame() {
        return getFrontend().getFrame();
    }

    /** The window that the view's dialogs and messages belong to. */
    public Window getOwnerWindow() {
        return getFrontend().getWindow();
    }

    /** What holds the view in its window (the host given at construction). */
    public ViewHost getContainer() {
        return host;
    }

    public Object getLock() {
        return lock;
    }

    /** Builds the view, once: actions, views, cards, session handlers and the panel factory. */
    public void initialize() {
        // Repeated calls return here, so the view is built only once.
        if (initialized)
            return;
        // The flag is set before the building steps, so a nested call from one of them returns
        // early instead of building twice.
        initialized = true;
        // The steps run in this order, so each step can use what the earlier ones made.
        createActions();
        createViews();
        addCards();
        registerHandlers();
        // Runs last. Until initialize has run, getPanelFactory returns null.
        panelFactory = createPanelFactory();
    }

    public boolean isInitialized() {
        return initialized;
    }

    public ViewPanelFactory getPanelFactory() {
        return panelFactory;
    }

    protected void createActions() {
    }

    protected void createViews() {
    }

    protected void addCards() {
    }

    protected void registerHandlers() {
    }

    protected abstract ViewPanelFactory createPanelFactory();

    /** The window fills its menu and tool bar with the view's items when it shows the view. */
    public void buildMenus(MenuBuilder menu, MenuBuilder toolBar) {
        // Builds the view first, so its actions exist before they are put into menus.
        initialize();
        fillMenu(menu);
        fillToolBar(toolBar);
    }

    /** Adds the view's items to the window's menu. */
    protected void fillMenu(MenuBuilder menu) {
    }

    /** Adds the view's buttons to the window's tool bar. */
    protected void fillToolBar(MenuBuilder toolBar) {
    }

    /** The key under which the view's section is kept in the window's layout. */
    protected abstract String getSectionKey();

    /**
     * The help topic of the view.
     */
    public abstract String getHelpTopic();

    /** Whether the view shows data of a running session. */
    protected abstract boolean isLiveSession();

    /** The first card added is shown at the start and again when the view is cleared. */
    public void addCard(Component card, String name) {
        add(card, name);
        // CardLayout shows the first card added, so firstCard and currentCard start out matching
        // what is on screen.
        if (firstCard == null) {
            firstCard = name;
            currentCard = name;
        }
    }

    public void showCard(String name) {
        cardLayout.show(this, name);
        // Tracked here because CardLayout does not report which card is showing.
        currentCard = name;
    }

    public String getCurrentCard() {
        return currentCard;
    }

    /** Goes back to the first card, without a settings view or an active action. */
    public void clearView() {
        // Both setters fire property changes, so the window drops the settings view and the
        // default action.
        setSettingsView(null);
        setActiveAction(null);
        if (firstCard != null)
            showCard(firstCard);
    }

    public String getViewTitle() {
        return viewTitle;
    }

    public void setViewTitle(String viewTitle) {
        String old = this.viewTitle;
        this.viewTitle = viewTitle;
        // No event is fired when the old and new values are equal and not null.
        firePropertyChange("viewTitle", old, viewTitle);
    }

    /** The settings the window shows beside the view, or null. */
    public SettingsView getSettingsView() {
        return settingsView;
    }

    public void setSettingsView(SettingsView settingsView) {
        SettingsView old = this.settingsView;
        this.settingsView = settingsView;
        firePropertyChange("settingsView", old, settingsView);
    }

    /** The action the window's default button runs for the view, or null. */
    public Action getActiveAction() {
        return activeAction;
    }

    public void setActiveAction(Action activeAction) {
        Action old = this.activeAction;
        this.activeAction = activeAction;
        firePropertyChange("activeAction", old, activeAction);
    }

    /** The view is brought to front; it is built on its first showing. */
    public void onShow() {
        // Safe on every showing because initialize returns early after the first time.
        initialize();
    }

    public void sessionOpened() {
    }

    public void sessionStarted() {
    }

    public void sessionClosed() {
    }

    public void configurationChanged(SessionEvent sessionEvent) {
    }

    public void configurationUpdated(SessionEvent sessionEvent) {
    }
}
