/*
 * Modal start dialog under a white banner, with four SessionPanel tabs: open session, quick
 * attach, new session and snapshots. The OK button reads "Start", and only the selected tab's
 * "openEnabled" events switch it on or off. Changing tabs activates only the selected panel and
 * marks it busy. Confirming asks the selected tab whether it is valid, stores that tab's result
 * and reloads the session list. Cancelling, or showing the dialog again, sets the result to
 * TYPE_CANCELED. After the dialog closes, callers read getResult, then take the process, snapshot
 * or profile from the matching tab.
 */
package com.zendeno.frontend.startcenter;

import com.welneria.framework.gui.ConfigurableDialog;
import com.welneria.framework.gui.SubIcon;
import com.welneria.framework.gui.SwingStyles;
import com.zendeno.attach.JvmProcess;
import com.zendeno.install.PathUtils;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.attach.AttachPanel;
import com.zendeno.frontend.base.DialogHost;
import com.zendeno.session.SessionConfig;
import com.zendeno.session.SessionConfigProvider;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.util.Collection;
import java.util.LinkedList;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.miginfocom.swing.MigLayout;

public class StartCenterDialog extends ConfigurableDialog {
    private static final String helpKey = "zendeno.quickstart.startcenter";

    private static final Icon startIcon = FrontendUi.loadImage("startcenter.png");

    private static final int autoHeight = -1;
    private static final int defaultWidth = 600;

    private JTabbedPane tabs;
    private SessionListPanel openSessionPanel;
    private AttachPanel quickAttachPanel;
    private NewSessionPanel newSessionPanel;
    private SnapshotPanel snapshotsPanel;
    private Collection<SessionPanel> panels;
    /**
     * Holds TYPE_NONE until the first showing. From then on it is TYPE_CANCELED unless a confirm
     * or finishWithSession overwrites it.
     */
    private AttachType result = AttachType.TYPE_NONE;
    private DialogHost frontend;

    public StartCenterDialog(DialogHost frontend) {
        super(frontend.getFrame());
        this.frontend = frontend;

        // This constructor runs the build steps itself: components must exist before layout,
        // listeners and finishInit use them.
        createComponents();
        initLayout();
        addListeners();
        finishInit();
    }

    protected String getHelpKey() {
        return helpKey;
    }

    protected String getDialogTitle() {
        return "ZendeNo Start Center";
    }

    protected JComponent getMainComponent() {
        return tabs;
    }

    public void actionPerformed(ActionEvent event) {
        Object obj = event.getSource();
        // Action events from these three panels confirm the dialog. Events from any other source,
        // the new-session panel included, go to the superclass handler.
        if (obj == openSessionPanel || obj == quickAttachPanel || obj == snapshotsPanel) {
            // treat new session separately
            confirm();
        } else {
            super.actionPerformed(event);
        }
    }

    public void propertyChange(PropertyChangeEvent e) {
        Object obj = e.getSource();
        String pName = e.getPropertyName();

        // A tab that is not selected cannot change the button; its events go to the superclass
        // handler instead.
        if (pName.equals("openEnabled") && tabs.getSelectedComponent() == obj)
            getOkButton().setEnabled((Boolean) e.getNewValue());
        else
            super.propertyChange(e);
    }

    public void selectQuickAttach() {
        tabs.setSelectedComponent(quickAttachPanel);
    }

    public AttachType getResult() {
        return result;
    }

    public JvmProcess getAttachSession() {
        // This always asks the quick attach tab, whichever tab was confirmed.
        return quickAttachPanel.getAttachSession();
    }

    public SnapshotSelection getSnapshotSelection() {
        return snapshotsPanel.getSelectedSnapshot();
    }

    public SessionConfig getSelectedProfile() {
        return getSelectedTab().getSelectedSession();
    }

    public void setVisible(boolean v) {
        if (v) {
            // Closing without confirming therefore reports a cancel.
            result = AttachType.TYPE_CANCELED;

            for (SessionPanel sp : panels)
                sp.reset();

            // After every panel is reset, only the selected tab is made current. updateSelection
            // then activates it and marks it busy.
            getSelectedTab().setCurrentActive(true);
            updateSelection();
        } else {
            for (SessionPanel sp : panels)
                sp.setCurrentActive(false);
        }

        super.setVisible(v);
    }

    public void openSession(SessionConfig session) {
        // The panel is reset before the session is set, so the reset does not clear the session,
        // and the tab is selected last.
        openSessionPanel.reset();
        openSessionPanel.setSession(session);
        tabs.setSelectedComponent(openSessionPanel);
    }

    public void finishWithSession() {
        result = AttachType.TYPE_SESSION;
        // Hiding directly skips confirm, so the result stays TYPE_SESSION.
        setVisible(false);
    }

    public boolean isOpenable(SessionConfig cfg) {
        return openSessionPanel.isOpenable(cfg);
    }

    protected void createComponents() {
        super.createComponents();

        getOkButton().setText("Start");
        getCloseButton().setText("Close");

        tabs = new JTabbedPane();

        panels = new LinkedList<SessionPanel>();
        panels.add(openSessionPanel = new SessionListPanel(frontend, this, true));
        // quick attach works on a fresh session configuration
        panels.add(quickAttachPanel = new AttachPanel(frontend, this, new SessionConfigProvider() {
            // This provider holds a single SessionConfig made when the dialog was built and
            // returns that same instance every time. Quick attach settings therefore persist
            // across showings.
            SessionConfig sessionConfig = new SessionConfig();

            public SessionConfig getSessionConfig() {
                return sessionConfig;
            }
        }, true));
        panels.add(newSessionPanel = new NewSessionPanel(frontend, this));
        panels.add(snapshotsPanel = new SnapshotPanel(frontend, this));

        tabs.addTab("Open Session", openSessionPanel);
        tabs.addTab("Quick Attach", quickAttachPanel);
        tabs.addTab("New Session", newSessionPanel);
        tabs.addTab("Open Snapshots", snapshotsPanel);

        tabs.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent ce) {
                // Every SessionPanel in the tab pane is told whether it is now the current tab.
                // Non-session components are skipped.
                for (Component selPanel : tabs.getComponents()) {
                    if (selPanel instanceof SessionPanel)
                        ((SessionPanel) selPanel).setCurrentActive(selPanel == tabs.getSelectedComponent());
                }
            }
        });

        SwingStyles.makeTabsTransparent(tabs);
    }

    protected void initLayout() {
        super.initLayout();

        getContentPane().add(createBanner(), BorderLayout.NORTH);
    }

    protected boolean isModalDialog() {
        return true;
    }

    protected void addListeners() {
        super.addListeners();
        for (SessionPanel panel : panels)
            panel.addPropertyChangeListener(this);

        tabs.getModel().addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                // A selection change also runs updateSelection, which sets the active flags and
                // marks the new tab busy.
                updateSelection();
            }
        });
    }

    protected void onOpened() {
        super.onOpened();
        getContentPane().requestFocus();
        // An update check starts each time the dialog opens.
        FrontendApplication.getInstance().checkForUpdates();
    }

    @Override
    protected int getMinHeight() {
        return autoHeight;
    }

    protected int getPreferredWidth() {
        // Width is 650 under the large-layout flag, otherwise 600.
        return PathUtils.FeatureFlags.isLargeLayout() ? 650 : defaultWidth;
    }

    private JPanel createBanner() {
        JPanel banner = new JPanel(new MigLayout("insets 0", "[]push[]"));
        banner.setBackground(Color.WHITE);
        int h = startIcon.getIconHeight();
        int w = startIcon.getIconWidth();
        // The icon is split into left and right halves that the "[]push[]" columns push to
        // opposite edges. For example, a 400-wide icon yields two 200-wide pieces starting at x 0
        // and x 200.
        banner.add(new JLabel(new SubIcon(startIcon, 0, 0, w / 2, h)));
        banner.add(new JLabel(new SubIcon(startIcon, w / 2, 0, w / 2, h)));
        return banner;
    }

    protected void confirm() {
        SessionPanel selectedTab = getSelectedTab();

        // An invalid tab makes confirm do nothing, so the dialog stays open.
        if (selectedTab.isCurrentValid()) {
            result = selectedTab.getResult();
            // The session list is reloaded on confirm and on cancel alike.
            openSessionPanel.reloadSessions();
            super.confirm();
        }
    }

    protected void cancel() {
        result = AttachType.TYPE_CANCELED;
        openSessionPanel.reloadSessions();
        super.cancel();
    }

    private void updateSelection() {
        SessionPanel st = getSelectedTab();

        for (SessionPanel panel : panels)
            panel.setActive(panel == st);

        // For the quick attach tab, setBusy first refreshes its current mode.
        st.setBusy(true);
    }

    public void selectByType(StartCenterTab tab) {
        // A null tab leaves the selection unchanged.
        if (tab == null)
            return;

        SessionPanel panel = tabFor(tab);

        tabs.setSelectedComponent(panel);
        // The tab is shown first, then told which sub-choice to make for the given type.
        panel.selectByType(tab);
    }

    private SessionPanel tabFor(StartCenterTab tab) {
        // APPSERVER maps to the new-session tab, LOCAL_ATTACH to quick attach and SNAPSHOT to
        // snapshots. Every other constant falls to the open-session tab.
        switch (tab) {
        case APPSERVER:
            return newSessionPanel;

        case LOCAL_ATTACH:
            return quickAttachPanel;

        case SNAPSHOT:
            return snapshotsPanel;

        default:
            return openSessionPanel;
        }
    }

    protected void addToPanel(JPanel panel) {
        super.addToPanel(panel);
        for (SessionPanel session : panels)
            session.addToPanel(panel);
    }

    private SessionPanel getSelectedTab() {
        // The cast holds because every tab added in createComponents is a SessionPanel.
        return (SessionPanel) tabs.getSelectedComponent();
    }
}
