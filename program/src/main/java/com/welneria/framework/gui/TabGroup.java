/*
 * Hosts a dialog whose vertical tab strip lists TabItems. Each item has a card panel that starts
 * on a loading card and shows its FormPage once the page is created. Subclasses add items in
 * buildTabs, which runs before the superclass init so the strip can be filled in createComponents.
 * Showing an unloaded tab submits a PageLoadTask to one background executor shared by all groups;
 * that task calls loadPage, which creates and attaches the page on the event thread. A pending
 * section title and callback wait for the next page shown or created and are then cleared, and OK
 * and cancel reach only pages that are already loaded.
 */
package com.welneria.framework.gui;

import com.welneria.framework.gui.viewselector.ViewItem;
import com.welneria.framework.gui.viewselector.ViewSelector;

import java.awt.CardLayout;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;

import net.miginfocom.swing.MigLayout;

/**
 * A dialog with a selectable vertical list of tabs, each showing a FormPage that is
 * created on first display.
 * 
 */
public abstract class TabGroup<T extends FormPage> extends ConfigurableDialog implements ActionListener {

    /**
     * Card name of the "Loading ..." panel that each tab starts on.
     */
    private static final String LOADING_CARD = "$loading$";

    final static Border topBorder = BorderFactory.createEmptyBorder(5, 0, 0, 0);

    /**
     * Static, so one single-thread executor serves every TabGroup, and page loads run one at a
     * time in submission order.
     */
    private static ExecutorService loadExecutor;

    private ViewSelector tabStrip;
    private List<TabItem> tabs;
    /**
     * The tab most recently shown. It stays null until the first tab is shown, which windowOpened
     * and showSelectedTab check.
     */
    TabItem current;
    private String selectedTabKey;
    private String pendingTitle;
    private FormPage.PageCallback pendingListener;

    private static void ensureLoadExecutor() {
        if (loadExecutor == null) {
            loadExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r);
                    thread.setPriority(Thread.NORM_PRIORITY + 2);
                    return thread;
                }
            });
        }
    }

    public TabGroup(CustomFrame parent) {
        super(parent);
    }

    public TabGroup(CustomDialog parent) {
        super(parent);
    }

    @Override
    protected void init() {
        // The list must exist before buildTabs calls addTab, and both come before super.init so
        // the items are ready when createComponents adds them to the strip.
        tabs = new ArrayList<TabItem>();
        buildTabs();
        super.init();
    }

    /**
     * Sets the key (the title) of the tab to select when the dialog is next shown
     */
    public void setSelectedTabKey(String title) {
        // Uses tabStrip, so this can only be called once the components exist.
        tabStrip.getTree().clearSelection();
        this.selectedTabKey = title;
    }

    public void setPendingListener(FormPage.PageCallback pendingListener) {
        this.pendingListener = pendingListener;
    }

    public void setPendingTitle(String pendingTitle) {
        this.pendingTitle = pendingTitle;
    }

    protected abstract void buildTabs();

    protected void addTab(TabItem item) {
        tabs.add(item);
    }

    @Override
    public void setVisible(boolean visible) {
        if (visible) {
            showSelectedTab();
        }
        super.setVisible(visible);
    }

    @Override
    protected void createComponents() {
        super.createComponents();

        ensureLoadExecutor();

        tabStrip = new ViewSelector(100, null);
        tabStrip.setOrientation(ViewSelector.Orientation.VERTICAL);
        tabStrip.setBorder(UIManager.getBorder("ScrollPane.border"));

        JPanel cardPanel = tabStrip.getCardPanel();
        cardPanel.setOpaque(false);
        cardPanel.setMinimumSize(SwingStyles.ZERO_DIMENSION);

        for (TabItem tab : tabs) {
            tabStrip.addItem(tab);
        }
    }

    @Override
    protected void addListeners() {
        super.addListeners();

        addWindowListener(new WindowAdapter() {
            @Override
            public void windowOpened(WindowEvent e) {
                // Nothing has been shown yet, so the first tab is selected when the window opens.
                if (current == null) {
                    tabStrip.selectFirst();
                }
            }
        });
    }

    protected JComponent createContentPanel() {
        JPanel panel = new JPanel(new MigLayout("insets 0", "[]unrel[fill, grow]", "[fill, grow]"));
        panel.add(tabStrip);
        panel.add(tabStrip.getCardPanel());
        return panel;
    }

    public void selectTabFor(FormPage source) {
        for (TabItem item : tabs) {
            if (item.isLoaded() && item.loadPage() == source) {
                tabStrip.selectItem(item);
                break;
            }
        }
    }

    /**
     * Each pending value goes to one page and is then cleared, so a later page gets null.
     */
    private void applyPendingTitle(T page) {
        page.setDefaultSectionKey(pendingTitle);
        pendingTitle = null;
    }

    private void applyPendingListener(T page) {
        page.setPendingAction(pendingListener);
        pendingListener = null;
    }

    protected void validateBase() {
        super.onOk();
    }

    protected void onOk() {
        // Pages are checked in tab order, and the first failing page keeps the dialog open with
        // its failing section selected; tabs that were never loaded are not checked. canValidate
        // can still veto afterwards.
        for (T page : loadedPages()) {
            if (!page.validateSections()) {
                return;
            }
        }

        if (canValidate()) {
            super.onOk();
        }
    }

    protected Collection<T> loadedPages() {
        List<T> pages = new ArrayList<T>(tabs.size());
        for (TabItem item : tabs) {
            if (item.isLoaded()) {
                T page = item.loadPage();
                pages.add(page);
            }
        }
        return pages;
    }

    public boolean hasChangedPages() {
        for (T page : loadedPages()) {
            if (page.isChanged())
                return true;
        }
        return false;
    }

    protected boolean canValidate() {
        return true;
    }

    protected void onCancel() {
        // Only loaded pages refresh their sections.
        for (T p : loadedPages()) {
            p.refreshSections();
        }
        super.onCancel();
    }

    private void showSelectedTab() {
        setBounds(getInitialBounds());

        // Example: on the first show with no key, nothing is selected here and windowOpened picks
        // the first tab. On a later show with no key, findTab(null) matches nothing, so the first
        // tab is selected again rather than the last one.
        if (current != null || selectedTabKey != null) {
            TabItem selectedTab = findTab(selectedTabKey);
            if (selectedTab == null)
                selectedTab = tabs.get(0);
            tabStrip.selectItem(selectedTab);
            selectedTabKey = null;
        }

        // Every loaded page then reselects its default section and receives its pending action.
        for (T page : loadedPages()) {
            page.applyDefaultSection();
        }
    }

    private TabItem findTab(String tabTitle) {
        for (TabItem tab : tabs) {
            // Tab keys must be non-null; a null tabTitle matches no tab.
            if (tab.getKey().equals(tabTitle)) {
                return tab;
            }
        }
        return null;
    }

    public abstract class TabItem implements ViewItem {
        /**
         * Serves as the item's key and card name, while getTitle returns description instead.
         */
        String title;
        private Icon icon;
        private String description;

        private T page;
        private JToggleButton toggle;

        JPanel cards;
        CardLayout cardLayout;

        protected TabItem(String title, Icon icon, String description) {
            this.title = title;
            this.icon = icon;
            this.description = description;
            cardLayout = new CardLayout();

            cards = new JPanel(cardLayout);
            // Added first, so CardLayout shows the loading card until another card is shown.
            cards.add(createLoadingPanel(), LOADING_CARD);
        }

        protected abstract T createPage();

        private JPanel createLoadingPanel() {
            JPanel panel = new JPanel(new MigLayout("fill"));
            panel.add(new JLabel("Loading ..."), "align 50% 50%");
            return panel;
        }

        public Collection<? extends ViewItem> getChildren() {
            return null;
        }

        public String getTitle() {
            return description;
        }

        public Icon getIcon(boolean active) {
            return icon;
        }

        public boolean isIconOnly() {
            return false;
        }

        public JComponent getComponent() {
            return cards;
        }

        public boolean isSelectable() {
            return false;
        }

        public void onSelect() {}

        /**
         * The previously shown tab's page, if loaded, is told its current section is deselected. An unloaded
         * tab starts a background load, and the loading card stays until ShowPageTask swaps it.
         */
        public void onShow() {
            // The page being left has its current section deselected. Unloaded pages are skipped,
            // so loadPage is never asked to create one here.
            if (current != null && current != this && current.isLoaded()) {
                current.loadPage().refreshCurrent();
            }

            // current changes before any loading starts, so later calls already see the new tab.
            current = this;

            if (!isLoaded()) {
                cardLayout.show(cards, LOADING_CARD);
                // The page is not created here. PageLoadTask calls loadPage on the loader thread,
                // which hands creation back to the event thread.
                loadExecutor.submit(new PageLoadTask(this));

            } else {
                // An already loaded page takes the pending title and callback here, since loadPage
                // will not create it again.
                T page = loadPage();
                applyPendingTitle(page);
                applyPendingListener(page);
                cardLayout.show(cards, title);
            }
        }

        public void onHide() {}

        public String getKey() {
            return title;
        }

        public Icon getIcon() {
            return icon;
        }

        public String getDescription() {
            return description;
        }

        public JToggleButton getToggle() {
            return toggle;
        }

        public void setToggle(JToggleButton toggle) {
            this.toggle = toggle;
        }

        public boolean isLoaded() {
            return page != null;
        }

        /**
         * Creates the page once, on the event thread through invokeAndWait, then applies the
         * pending values and attaches the page to the group. invokeAndWait throws an Error when
         * called on the event thread, so the callers shown here, apart from PageLoadTask, check
         * isLoaded first. If creation is interrupted or fails, the trace is printed and null is
         * returned, leaving the tab unloaded.
         */
        public T loadPage() {
            if (page == null) {
                try {
                    SwingUtilities.invokeAndWait(new Runnable() {
                        public void run() {
                            page = createPage();
                            applyPendingTitle(page);
                            applyPendingListener(page);
                            attachPage(page);
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
            return page;
        }

        /**
         * Links the page to this group, which selectTabFor and attachSection rely on. It then
         * applies the page's default section at once, which also queues the pending action just
         * set.
         */
        protected void attachPage(T page) {
            page.setTabGroup(TabGroup.this);
            page.applyDefaultSection();
        }
    }
}
