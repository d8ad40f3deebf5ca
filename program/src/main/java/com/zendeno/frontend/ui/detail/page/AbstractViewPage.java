package com.zendeno.frontend.ui.detail.page;

import com.welneria.framework.gui.CardPanel;
import com.welneria.framework.gui.menu.MenuBuilder;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.base.DialogHost;
import com.zendeno.frontend.detail.DetailColumn;
import com.zendeno.frontend.detail.FilterSection;
import com.zendeno.frontend.detail.FilterSectionPanel;
import com.zendeno.frontend.table.TableHost;
import com.zendeno.frontend.ui.detail.AbstractView;
import com.zendeno.frontend.ui.detail.DetailContainer;
import com.zendeno.frontend.views.ViewContainer;
import com.zendeno.frontend.views.ViewContext;
import com.zendeno.frontend.views.common.tables.ViewTab;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JToolBar;

/**
 * A view of a group that shows one of several tabs ({@link ViewTab}s, each a view under a title),
 * e.g. the monitor usage statistics grouped by monitor, thread or class. The subclass makes its
 * views ({@link #createSubViews()}) and adds their tabs ({@link #addTabs()}); {@link #setTitle}
 * shows the tab of that title. Other cards (a record prompt) are added with
 * {@code addCard(JComponent, String)} and shown as the page's state ({@link #setCurrentState}),
 * "enabled" being the tabs. The page is activated ({@link #activate()}) the first time it is shown
 * after a reset, when it asks what to show.
 */
@SuppressWarnings("serial")
public abstract class AbstractViewPage<F extends DialogHost> extends FilterSection<F> implements AbstractView, PropertyChangeListener {

    private final List<ViewTab<F>> tabs = new ArrayList<ViewTab<F>>();
    private final List<String> tabTitles = new ArrayList<String>();
    private CardPanel tabCards;
    private JToolBar toolBar;
    private boolean activated;

    @SuppressWarnings("unchecked")
    public AbstractViewPage(ViewContainer container, DetailColumn<F> model) {
        // The container must be a FilterSectionPanel; otherwise the cast throws ClassCastException
        // here.
        super((FilterSectionPanel<F>) (Object) container, model);
    }

    /** Builds the page under the name (once). */
    @Override
    protected void initWithName(String name) {
        // Before the page is built, only the title is set.
        if (isBuilt()) {
            super.initWithName(name);
        } else {
            setViewTitle(name);
        }
    }

    /** The container of the page's group. */
    @SuppressWarnings("unchecked")
    public DetailContainer<F> getDetailContainer() {
        FilterSectionPanel<F> panel = getSectionPanel();
        // Null when the page's group panel is not a DetailContainer.
        return panel instanceof DetailContainer ? (DetailContainer<F>) panel : null;
    }

    /** Where the page's views are made: the availability model of the page. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public ViewContext getDataSource() {
        // The provider is read each time the context is asked, not when the context is made.
        return () -> (DetailColumn<FrontendWindow>) (DetailColumn) getProvider();
    }

    /** The key of the page's statistics. */
    public String getStatisticsKey() {
        return getViewId();
    }

    // ---- building ----

    @Override
    protected void initComponents() {
        super.initComponents();
        // The card panel and tool bar exist before createSubViews runs and before buildLayout adds
        // them.
        tabCards = new CardPanel();
        toolBar = new JToolBar();
        toolBar.setFloatable(false);
        // The views are made last, once the page's own components exist.
        createSubViews();
    }

    @Override
    protected void buildLayout() {
        super.buildLayout();
        JPanel listPane = getListPane();
        listPane.setLayout(new BorderLayout());
        MenuBuilder bar = new MenuBuilder();
        // The tool bar is shown only if the subclass added items.
        addToolbarItems(bar);
        bar.buildToolBar(toolBar);
        if (toolBar.getComponentCount() > 0) {
            listPane.add(toolBar, BorderLayout.NORTH);
        }
        listPane.add(tabCards, BorderLayout.CENTER);
        // Tabs are added after the card panel is in place.
        addTabs();
    }

    /** Makes the views of the tabs. */
    protected void createSubViews() {
    }

    /** Adds the tabs and the other cards. */
    protected void addTabs() {
    }

    protected void addToolbarItems(MenuBuilder titleToolbar) {
    }

    protected void addMenuItems(MenuBuilder titleMenu) {
    }

    /** The page's actions for the window's menu, as {@link #addMenuItems} gives them. */
    public MenuBuilder createPanelMenu() {
        MenuBuilder menu = new MenuBuilder();
        addMenuItems(menu);
        return menu;
    }

    // ---- tabs and cards ----

    /** Adds a tab under its title. */
    protected void addCard(ViewTab<F> tab, String title) {
        // The two lists run in parallel, and the title is also the card name; showDefaultCard
        // shows the first title.
        tabs.add(tab);
        tabTitles.add(title);
        tabCards.add(tab, title);
    }

    /** Shows the tab of the title. */
    public void setTitle(String title) {
        // The title must be one given to addCard.
        tabCards.showCard(title);
    }

    /** Shows the first tab and the tabs as the page's state. */
    protected void showDefaultCard() {
        // With no tabs, only the state changes.
        if (!tabTitles.isEmpty()) {
            setTitle(tabTitles.get(0));
        }
        setCurrentState(ENABLED_STATE);
    }

    /** Shows the tabs; subclasses show a record prompt where there is nothing recorded. */
    public void checkRecordNotice() {
        setCurrentState(ENABLED_STATE);
    }

    // ---- state ----

    /** Asks what to show and requests it; false if the page is to be asked again next time. */
    public boolean activate() {
        return true;
    }

    @Override
    public void beforeShow() {
        super.beforeShow();
        checkRecordNotice();
    }

    @Override
    protected void onActivate() {
        super.onActivate();
        // Activates only while the tabs are shown, and only until activate returns true.
        // clearState allows it again.
        if (!activated && ENABLED_STATE.equals(getCurrentState())) {
            activated = activate();
        }
    }

    /** The tabs' views are cleared and the first tab is shown. */
    protected void clearState() {
        // Cleared so that the next onActivate asks what to show again.
        activated = false;
        for (ViewTab<F> tab : tabs) {
            // Only views that are TableHosts are reset.
            if (tab.getView() instanceof TableHost) {
                ((TableHost<?, ?>) tab.getView()).reset();
            }
        }
        showDefaultCard();
    }

    public void reset() {
        clearState();
    }

    @Override
    public void clear() {
        super.clear();
        // Clearing the section also resets the tabs and shows the first one.
        reset();
    }

    @Override
    public void onSessionStarted() {
        super.onSessionStarted();
        checkRecordNotice();
    }

    @Override
    public void onSnapshotOpened() {
        super.onSnapshotOpened();
        checkRecordNotice();
    }

    @Override
    public void propertyChange(PropertyChangeEvent e) {
    }
}
