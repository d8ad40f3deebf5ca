/*
 * Builds a dialog from Section panels, placed either as tabs of a JTabbedPane or stacked in a
 * single-column panel, depending on the tabbed flag when createComponents runs. Every added
 * section also goes into one list, which drives OK validation, the refresh on cancel, and the
 * focus and select notices. Each time the page is shown, prepareShow sets the bounds, selects the
 * default section, clears the changed flag and queues a one-shot pending callback. A page may
 * belong to a TabGroup, which it asks to bring its tab forward when a section is attached.
 */
package com.welneria.framework.gui;

import java.awt.BorderLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.miginfocom.swing.MigLayout;

public abstract class FormPage extends ConfigurableDialog {
    /**
     * Read when components are created, laid out, initialised and given listeners, so it has to be
     * set before those steps. In flat mode tabPane stays null and every tab call is skipped.
     */
    private boolean usesTabs = true;

    private TabGroup owner;

    private JPanel rootPanel;
    private JTabbedPane tabPane;
    private JPanel flatPanel;

    private List<Section> sections;

    /**
     * Affects one show only: applyDefaultSection skips the default selection while it is true and
     * then resets it to false.
     */
    private boolean skipSelect;

    /**
     * Set by sections through markOwnerChanged and cleared each time the page is shown.
     */
    private boolean changed;

    private String defaultSectionKey;

    private PageCallback pendingAction;

    public FormPage(CustomFrame parent) {
        super(parent);
        sections = new ArrayList<Section>();
    }

    public FormPage(CustomDialog parent) {
        super(parent);
        sections = new ArrayList<Section>();
    }

    public void setDefaultSectionKey(String key) {
        defaultSectionKey = key;
    }

    /**
     * Sets an action to be run the next time this FormPage is displayed, after the
     * displayed section has already been set
     */
    public void setPendingAction(PageCallback pendingAction) {
        this.pendingAction = pendingAction;
    }

    public TabGroup getTabGroup() {
        return owner;
    }

    public void setTabGroup(TabGroup owner) {
        this.owner = owner;
    }

    /**
     * With an owner, the group first switches to this page's tab. Selecting the section then only
     * takes effect in tabbed mode.
     */
    public void attachSection(Section panel) {
        if (owner != null) {
            owner.selectTabFor(this);
        }
        selectPanel(panel);
    }

    public boolean isChanged() {
        return changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    protected void revalidateContent()
    {
        for (Section section : sections) {
        	section.revalidateSection();
        }
    }
    
    
    public boolean isTabbed() {
        return usesTabs;
    }

    public void setTabbed(boolean tabbed) {
        this.usesTabs = tabbed;
    }

    /**
     * prepareShow runs before the window appears, so the bounds and the section selection are
     * ready; hiding skips it.
     */
    public void setVisible(boolean visible) {
        if (visible) {
            prepareShow();
        }
        super.setVisible(visible);
    }

    protected void setSkipSelect(boolean skipSelect) {
        this.skipSelect = skipSelect;
    }

    public void selectPanel(JPanel panel) {
        if (tabPane != null) {
            tabPane.setSelectedComponent(panel);
        }
    }

    public JPanel createVerticalPanel(String title) {
        return createPanel(title, Orientation.VERTICAL);
    }

    public JPanel createHorizontalPanel(String title) {
        return createPanel(title, Orientation.HORIZONTAL);
    }

    /** Adds a section under its title: as a tab of a tabbed page, else below the others. */
    public void addSection(String title, Section section) {
        addSectionTab(title, section);
    }

    /** Shows the section's tab. */
    public void selectTab(Section section) {
        selectPanel(section);
    }

    public void showDialog(boolean visible) {
        setVisible(visible);
    }

    public JPanel createTitledPanel(String title, Orientation orientation) {
        return createPanel(title, orientation);
    }

    public JPanel createTitledPanel(String title) {
        return createPanel(title, Orientation.VERTICAL);
    }

    public JPanel createPanel(String title, Orientation or) {
        JPanel panel = SwingStyles.titledPanel(title);
        panel.setLayout(or.createLayout());
        return panel;
    }

    @Override
    protected void init() {
        super.init();
        if (usesTabs) {
            SwingStyles.makeTabsTransparent(tabPane);
        }
    }

    @Override
    protected void createComponents() {
        super.createComponents();

        if (usesTabs) {
            tabPane = new JTabbedPane();
            tabPane.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent e) {
                    // Every component in the tab pane was added through addSectionTab, so the cast
                    // holds. All other sections are told they are deselected before the selected
                    // one gets onSelect.
                    Section selected = (Section) selectedSection();
                    for (Section panel : sections) {
                        if (panel != selected)
                            panel.onDeselect();
                    }
                    selected.onSelect();
                }
            });
        } else {
            // One growing, filling column with a wrap after each component, so sections stack top
            // to bottom at full width.
            flatPanel = new JPanel(new MigLayout("insets 0, wrap", "[grow, fill]"));
        }

        rootPanel = new JPanel(new BorderLayout());
        rootPanel.setMinimumSize(SwingStyles.ZERO_DIMENSION);
    }

    @Override
    protected void layoutComponents() {
        super.layoutComponents();
        if (usesTabs) {
            rootPanel.add(tabPane, BorderLayout.CENTER);
        } else {
            rootPanel.add(flatPanel, BorderLayout.CENTER);
        }
        if (usesTabs) {
            tabPane.requestFocus();
        }
    }

    protected JComponent createContentPanel() {
        return rootPanel;
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        if (usesTabs) {
            addComponentListener(new ComponentAdapter() {
                @Override
                public void componentShown(ComponentEvent e) {
                    tabPane.requestFocus();
                }
            });
        }
    }

    protected JPanel getRoot() {
        return rootPanel;
    }

    public JPanel getFlatPanel() {
        return flatPanel;
    }

    protected JPanel selectedSection() {
        // Only usable in tabbed mode, because tabPane is null otherwise.
        return (JPanel) tabPane.getSelectedComponent();
    }

    protected void addSectionTab(String key, Section panel) {
        if (tabPane != null) {
            tabPane.addTab(key, panel);
        } else if (flatPanel != null) {
            flatPanel.add(panel);
        }
        // The list takes every section in both modes, so validation, refresh and the notices also
        // cover flat pages.
        sections.add(panel);
    }

    /**
     * Goes straight to the superclass OK handling, skipping validateSections and beforeValidate.
     */
    protected void validateBase() {
        super.onOk();
    }

    protected void onOk() {
        // On the first invalid section the dialog stays open; beforeValidate runs only once all
        // sections pass.
        if (!validateSections()) {
            return;
        }
        beforeValidate();
        super.onOk();
    }

    /**
     * Checks sections in the order they were added and stops at the first failure, selecting its
     * tab in tabbed mode so it is visible. With Section's default isInputValid, the sections
     * before it have already committed their input.
     */
    boolean validateSections() {
        for (Section panel : sections) {
            if (!panel.isInputValid()) {
                if (tabPane != null) {
                    tabPane.setSelectedComponent(panel);
                }
                return false;
            }
        }
        return true;
    }

    protected void beforeValidate() {
    }

    protected void onCancel() {
        refreshSections();
        super.onCancel();
    }

    void refreshSections() {
        for (Section section : sections) {
            section.refresh();
        }
    }

    /**
     * findSection here always returns null, so this picks the first section added unless
     * findSection is overridden; for example, a key of "Advanced" still yields sections.get(0). At
     * least one section is needed.
     */
    protected JPanel defaultSectionPanel() {
        Section panel = findSection(defaultSectionKey);
        if (panel == null) {
            panel = sections.get(0);
        }
        return panel;
    }

    protected Section findSection(String title) {
        return null;
    }

    private void prepareShow() {
        setBounds(getInitialBounds());
        applyDefaultSection();
        setChanged(false);
    }

    /**
     * Also run by TabGroup for its loaded pages each time the group is shown, and when a page is
     * first attached.
     */
    void applyDefaultSection() {
        for (Section panel : sections) {
            panel.onFocus();
        }

        if (sections.size() > 0 && tabPane != null && !skipSelect) {
            selectPanel(defaultSectionPanel());
        }
        skipSelect = false;

        if (pendingAction != null) {
            // The field is cleared before scheduling, so each pending action runs once.
            // invokeLater runs it after the current event is handled, once the section is already
            // selected.
            final PageCallback fA = pendingAction;
            pendingAction = null;
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    fA.onPageShown(FormPage.this);
                }
            });
        }

    }

    /**
     * Sends onDeselect to the current section, which is the selected tab or, in flat mode, the
     * first section. TabGroup calls this on the page it switches away from.
     */
    public void refreshCurrent() {
        Section panel;
        if (tabPane != null) {
            panel = (Section) selectedSection();
        } else {
            panel = sections.get(0);
        }
        panel.onDeselect();
    }

    public static interface PageCallback {
        void onPageShown(FormPage page);
    }
}
