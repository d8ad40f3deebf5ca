package com.zendeno.frontend.views.mbeans;

import com.welneria.framework.gui.BaseAction;
import com.welneria.framework.gui.HintLabel;
import com.zendeno.core.comm.event.MessageListener;
import com.zendeno.core.comm.event.ProfilerMessage;
import com.zendeno.core.snapshot.ProfilingData;
import com.zendeno.core.session.mbean.MBeanAttributesData;
import com.zendeno.core.session.mbean.MBeanDataRequest;
import com.zendeno.core.session.mbean.MBeanDomainsData;
import com.zendeno.core.session.mbean.MBeanDomainsRequest;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.SessionController;
import com.zendeno.frontend.detail.FilterSectionPanel;
import com.zendeno.frontend.views.ViewContext;
import com.zendeno.frontend.views.mbean.tree.ObjectNameNode;
import com.zendeno.frontend.views.mbeans.browser.MBeanBrowserModel;
import com.zendeno.frontend.views.mbeans.browser.MBeanBrowserView;
import com.zendeno.frontend.views.mbeans.browser.tree.MBeanTreeContainer;
import com.zendeno.frontend.views.mbeans.browser.tree.MBeanTreePanel;

import java.awt.event.ActionEvent;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

import net.miginfocom.swing.MigLayout;

/**
 * A browser of the session's MBeans (as the custom telemetries' attribute picker uses it): an
 * optional tool bar with a refresh action, the {@link MBeanBrowserView} with the MBean tree, and a
 * hint below. {@link #refresh()} asks the session for the MBeans; the tree asks for the attributes
 * of a selected MBean. The answers come as session messages while the browser is shown.
 */
@SuppressWarnings("serial")
public class MBeanBrowserPanel extends JPanel implements MessageListener {
    private final ViewContext context;
    private final MBeanBrowserModel model = new MBeanBrowserModel();
    private MBeanBrowserView browserView;
    private boolean initialized;

    public MBeanBrowserPanel(ViewContext context) {
        this.context = context;
    }

    public ViewContext getContext() {
        return context;
    }

    /** The view group the browser shows in, whose window holds the session. */
    @SuppressWarnings("unchecked")
    public FilterSectionPanel<FrontendWindow> getSectionPanel() {
        // The context must be a FilterSectionPanel of a FrontendWindow, or this cast throws
        // ClassCastException.
        return (FilterSectionPanel<FrontendWindow>) context;
    }

    public MBeanBrowserModel getModel() {
        return model;
    }

    private SessionController getSession() {
        // The session is that of the window owning the section panel.
        return getSectionPanel().getOwner().getSessionController();
    }

    public void setViewName(String name) {
        setName(name);
    }

    /** Builds the browser once and registers it for the session's MBean answers. */
    public void initialize() {
        // This runs once. Later calls from getBrowserView and refresh return here, so the message
        // listeners are registered only once.
        if (initialized) {
            return;
        }
        initialized = true;
        // There is one column, with rows for the tool bar, the growing tree content and the hint.
        setLayout(new MigLayout("insets " + getContentInsets() + ", wrap", "[grow,fill]", "[][grow,fill][]"));
        if (showsToolBar()) {
            JToolBar toolBar = new JToolBar();
            toolBar.setFloatable(false);
            toolBar.add(new BaseAction("Refresh") {
                public void actionPerformed(ActionEvent e) {
                    refresh();
                }
            });
            add(toolBar);
        }
        // The browser view must exist before getTreePanel, which searches inside it.
        browserView = createBrowserView();
        JPanel content = new JPanel(new MigLayout("insets 0", "[grow,fill]", "[grow,fill]"));
        content.add(browserView, "grow");
        configurePanel(content);
        add(content, "grow");
        MBeanTreePanel treePanel = getTreePanel();
        // There is no tree panel when the container's section is not an MBeanTreePanel.
        if (treePanel != null) {
            configureScrollPane(treePanel.getScrollPane());
        }
        JPanel detail = new JPanel(new MigLayout("insets " + getDetailInsets(), "[grow,fill]"));
        detail.add(createHintLabel());
        add(detail);
        // The listeners are added last, once the tree panel exists; handleEvent still checks for
        // it.
        SessionController session = getSession();
        session.addMessageListener(MBeanDomainsData.class, this);
        session.addMessageListener(MBeanAttributesData.class, this);
    }

    public MBeanBrowserView getBrowserView() {
        // The browser is built on first use, so the view returned is not null.
        initialize();
        return browserView;
    }

    private MBeanTreePanel getTreePanel() {
        MBeanTreeContainer container = browserView.findComponent(MBeanTreeContainer.class);
        return container == null ? null : container.getCurrentPanel();
    }

    // ---- hooks ----

    protected MBeanBrowserView createBrowserView() {
        return new MBeanBrowserView(this);
    }

    protected HintLabel createHintLabel() {
        return new HintLabel("Please choose an MBean");
    }

    protected boolean showsToolBar() {
        return true;
    }

    /** The insets of the browser (MigLayout). */
    protected String getContentInsets() {
        return "5";
    }

    /** The insets of the hint below the tree (MigLayout). */
    protected String getDetailInsets() {
        return "5 0 0 0";
    }

    protected void configureScrollPane(JScrollPane scrollPane) {
        scrollPane.setBorder(null);
    }

    protected void configurePanel(JPanel panel) {
    }

    /** Whether the browser may change attribute values; a picker only reads them. */
    public boolean isEditable() {
        return true;
    }

    /** Whether the browser keeps its tree state with the session; a picker does not. */
    public boolean isSaveEnabled() {
        return true;
    }

    /** The selection no longer shows an MBean's attributes. */
    protected void clearDetail() {
    }

    // ---- data ----

    /** Asks the session for its MBeans again (while it is connected). */
    public void refresh() {
        initialize();
        SessionController session = getSession();
        // When the session is not connected nothing is asked, and the tree keeps what it shows.
        if (session.isConnected()) {
            session.requestMBeanList(new MBeanDomainsRequest(true));
        }
    }

    /** Asks for the attributes of the MBean. */
    public void requestAttributes(String objectName) {
        // A request is sent only for another MBean, or for the same one whose attributes have not
        // yet come. Reselecting an MBean whose attributes are already here asks nothing.
        if (!objectName.equals(model.getRequestedObjectName()) || model.getAttributes() == null) {
            // This also drops the previous MBean's attributes, so addAttributes waits for this
            // MBean's answer.
            model.setRequestedObjectName(objectName);
            clearDetail();
            // The answer comes back as MBeanAttributesData through handleEvent.
            getSession().requestMBeanData(new MBeanDataRequest(objectName, true, false));
        }
    }

    /** The tree's selection shows no MBean. */
    public void selectionCleared() {
        clearDetail();
    }

    /** The object name of the selected MBean, null for none. */
    public String getSelectedObjectName() {
        MBeanTreePanel treePanel = getTreePanel();
        ObjectNameNode node = treePanel == null ? null : treePanel.getSelectedMBean();
        return node == null ? null : node.getObjectName();
    }

    @Override
    public void handleEvent(ProfilerMessage message) {
        // Answers that arrive while the browser is not showing are dropped, and the model keeps
        // what it had.
        if (!isShowing()) {
            return;
        }
        final ProfilingData data = message.getData();
        // Messages may arrive on another thread, so the model and the tree are changed on the
        // event thread only.
        FrontendUi.runOnEventThread(new Runnable() {
            public void run() {
                MBeanTreePanel treePanel = getTreePanel();
                if (treePanel == null) {
                    return;
                }
                if (data instanceof MBeanDomainsData) {
                    model.setObjectNames(((MBeanDomainsData) data).getDomains());
                    treePanel.rebuild(model);
                } else if (data instanceof MBeanAttributesData && model.getRequestedObjectName() != null) {
                    model.setAttributes((MBeanAttributesData) data);
                    treePanel.showAttributes(model);
                }
            }
        });
    }
}
