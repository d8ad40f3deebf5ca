package com.zendeno.frontend.settings;

import com.welneria.framework.gui.CustomDialog;
import com.welneria.framework.gui.FormPage;
import com.welneria.framework.gui.Section;
import com.zendeno.frontend.base.DialogHost;
import com.zendeno.frontend.config.ConfigSection;
import com.zendeno.frontend.config.PageBase;
import com.zendeno.frontend.sessionsettings.SettingsContext;
import com.zendeno.session.SessionConfig;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Window;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

/**
 * A panel of a session's settings dialog whose pages sit in tabs, under the panel's description.
 * The subclass makes its pages in {@link #createComponents()} and adds each with {@link #addTab};
 * with the tabs turned off ({@link #setTabsEnabled}, before {@link #initialize()}) it lays its
 * content into {@link #getContentPanel()} itself. The pages belong to the panel: it is their
 * {@link ConfigSection}, which gives them the session of its dialog.
 */
public abstract class TabbedSettingsPanel extends JPanel implements ConfigSection {

    private final CustomDialog dialog;
    private final DialogHost dialogHost;
    private boolean tabsEnabled = true;
    private JTabbedPane tabbedPane;
    private JPanel contentPanel;
    private PageBase configPage;

    /**
     * Nothing is built here. initialize builds the panel, and setTabsEnabled has to be called
     * before it.
     */
    protected TabbedSettingsPanel(CustomDialog dialog, DialogHost dialogHost) {
        this.dialog = dialog;
        this.dialogHost = dialogHost;
    }

    /** The window a component of a settings panel is shown in, for the dialogs it opens. */
    public static Window getWindow(Component component) {
        // Returns the component itself if it is a window, else its window ancestor, or null when
        // it sits in no window.
        return component instanceof Window ? (Window) component : SwingUtilities.getWindowAncestor(component);
    }

    protected abstract String getTitle();

    /** The text shown above the pages. */
    protected abstract String getDescription();

    public void setTabsEnabled(boolean tabsEnabled) {
        this.tabsEnabled = tabsEnabled;
    }

    /** Builds the panel: its components, then the layout. */
    public void initialize() {
        createComponents();
        layoutComponents();
    }

    protected void createComponents() {
        // The tabbed pane is made even with tabs off, so addTab still works, but the pane is never
        // shown.
        tabbedPane = new JTabbedPane();
        contentPanel = new JPanel();
        // With tabs off, the content panel keeps JPanel's default layout, and the subclass fills
        // it.
        if (tabsEnabled) {
            contentPanel.setLayout(new BorderLayout());
            contentPanel.add(tabbedPane, BorderLayout.CENTER);
        }
    }

    protected void layoutComponents() {
        // One column. The description row sits a paragraph gap above the content row, which takes
        // the remaining height.
        setLayout(new MigLayout("insets 0, wrap", "[grow, fill]", "[]para[grow, fill]"));
        add(new JLabel(getDescription()));
        add(contentPanel);
    }

    protected void addTab(String title, Component page) {
        tabbedPane.addTab(title, page);
        // Only the first PageBase tab is kept. Later pages, and tabs that are not pages, leave it
        // unchanged.
        if (configPage == null && page instanceof PageBase) {
            configPage = (PageBase) page;
        }
    }

    /**
     * The page whose session gives the class targets and JDK choices that the pages' editors
     * offer: the first page added (all pages edit the session of this panel's dialog).
     */
    public PageBase getConfigPage() {
        return configPage;
    }

    public JTabbedPane getTabbedPane() {
        return tabbedPane;
    }

    public JPanel getContentPanel() {
        return contentPanel;
    }

    /** The page that a key of the dialog (a tab to show) names; null where the panel has none. */
    protected Section getSection(String key) {
        return null;
    }

    @Override
    public SessionConfig getSessionConfig() {
        // Null unless the dialog is a SettingsContext.
        return dialog instanceof SettingsContext ? ((SettingsContext) dialog).getSession() : null;
    }

    @Override
    public DialogHost getDialogHost() {
        return dialogHost;
    }

    @Override
    public CustomDialog getParentDialog() {
        return dialog;
    }

    @Override
    public void markModified() {
        // Has no effect unless the dialog is a FormPage.
        if (dialog instanceof FormPage) {
            ((FormPage) dialog).setChanged(true);
        }
    }
}
