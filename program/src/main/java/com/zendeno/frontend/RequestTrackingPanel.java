/*
 * Modal dialog that shows every request tracking type as a checkable row in a tree, so the user
 * can choose which modes are active. setSelectedModes pushes an EnumSet into the tree and
 * getSelectedModes reads it back by walking the nodes. No other field holds the selection. A hint
 * with inline icons explains call sites and execution sites. confirmRequestTrackingEnabled shows a
 * message and returns false when the session config says the feature is off.
 */
package com.zendeno.frontend;

import com.welneria.framework.gui.CustomDialog;
import com.welneria.framework.gui.ConfigurableDialog;
import com.welneria.framework.gui.CustomFrame;
import com.welneria.framework.gui.HintLabel;
import com.welneria.framework.gui.SwingStyles;
import com.welneria.framework.gui.tree.CheckTreeModel;
import com.welneria.framework.gui.tree.CheckTreeNode;
import com.welneria.framework.gui.tree.PlainKeyToggleTree;
import com.zendeno.core.settings.profiling.RequestTrackingType;
import com.zendeno.frontend.ui.detail.legend.Icons;
import com.zendeno.session.SessionConfig;

import java.awt.Window;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Enumeration;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import net.miginfocom.swing.MigLayout;

public class RequestTrackingPanel extends ConfigurableDialog
{
    public static final String settingsKey = "zendeno.views.cpu.requestTracking";

    private CheckTreeModel tree;
    private PlainKeyToggleTree treeView;
    private JScrollPane scrollPane;

    public RequestTrackingPanel(CustomFrame owner) {
        super(owner);
        initDialog();
    }

    public RequestTrackingPanel(CustomDialog owner) {
        super(owner);
        initDialog();
    }

    /**
     * Depth-first walk from the root; only RequestTrackingNode instances count, so the plain root
     * node is skipped. With two rows checked, the list passed to toEnumSet holds exactly those two
     * modes.
     */
    public EnumSet<RequestTrackingType> getSelectedModes() {
        List<RequestTrackingType> modes = new ArrayList<>();
    
        Object root = tree.getRoot();
        Enumeration nodes = ((DefaultMutableTreeNode) root).depthFirstEnumeration();
        while (nodes.hasMoreElements()) {
            Object child = nodes.nextElement();
            if (child instanceof RequestTrackingNode) {
                RequestTrackingNode node = (RequestTrackingNode) child;
                if (node.isChecked()) {
                    modes.add(node.getMode());
                }
            }
        }
    
        return RequestTrackingType.toEnumSet(modes);
    }

    /**
     * Every node is set, checked or not, so modes absent from the set are cleared rather than left
     * in their earlier state.
     */
    public void setSelectedModes(EnumSet<RequestTrackingType> modes) {
        Object root = tree.getRoot();
        Enumeration nodes = ((DefaultMutableTreeNode) root).depthFirstEnumeration();
        while (nodes.hasMoreElements()) {
            Object child = nodes.nextElement();
            if (child instanceof RequestTrackingNode) {
                RequestTrackingNode node = (RequestTrackingNode) child;
                node.setChecked(modes.contains(node.getMode()), false);
            }
        }
    }

    protected String getSettingsKey() {
        return settingsKey;
    }

    protected String getDialogTitle() {
        return "Request Tracking Settings";
    }

    protected void createComponents() {
        super.createComponents();
        
        // The model must exist before createRootNode runs, because each node is built with a
        // reference to it.
        tree = new CheckTreeModel(null, null);
        tree.setRoot(createRootNode());
        // getIndent is overridden to return 0, so the rows under the root get no added indent.
        treeView = new PlainKeyToggleTree(tree) {
            public int getIndent() {
                return 0;
            }
        };
        
        scrollPane = new JScrollPane(treeView);
    }

    private DefaultMutableTreeNode createRootNode() {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode();
        // One node per RequestTrackingType value, all unchecked at first; adding a mode to the enum adds
        // a row here with no other change.
        for (RequestTrackingType mode : RequestTrackingType.values()) {
            root.add(new RequestTrackingNode(tree, false, mode));
        }
        return root;
    }

    protected JComponent createContent() {
        // Three rows: the label, the scroll pane that takes all spare height, and the hint, with
        // unrelated-size gaps before and after the hint.
        JPanel result = new JPanel(new MigLayout("insets 0, wrap", "[grow]", "[][grow]unrel[]unrel"));

        result.add(new JLabel("Available request tracking modes:"));

        result.add(scrollPane, "grow");

        result.add(new HintLabel(
                "Request tracking connects " + iconToHtml(Icons.CALL_SITE) + " <b>call sites</b> with " + 
                iconToHtml(Icons.EXECUTION_SITE) + " <b>execution sites</b> in multi-threaded " +
                "programming.<br><br>" +
                "Methods that are call sites are marked in the call tree and allocation tree views. " + 
                "From a call site, you can jump to all associated execution sites.<br><br>" +
                "Execution sites are shown as separate nodes. From an execution site, you can jump back " +
                "to the associated call site."), 
                "growx");

        return result;
    }

    /**
     * In test mode an empty string replaces each icon, so the hint text holds no image references.
     */
    private String iconToHtml(Icon icon) {
        return FrontendApplication.isTestMode() ? "" : SwingStyles.iconImageHtml(icon);
    }

    protected int getPreferredWidth() {
        return 550;
    }

    protected int getPreferredHeight() {
        return 450;
    }

    /**
     * When config.isEnabled(-9) is false, a message tells the user to enable request tracking in
     * the profiling settings and false is returned; otherwise it returns true with no message.
     */
    public boolean confirmRequestTrackingEnabled(SessionConfig config, Window parent) {
        if (!config.isEnabled(-9)) {
            FrontendUi.showMessage(parent, "Request tracking disabled", "Request tracking is disabled for this session. Please enable it in the profiling settings.", 
                    2);
            return false;
        }
        return true;
    }

    /**
     * Tree row bound to one RequestTrackingType; getMode is how the two tree walks map a row back
     * to its enum value.
     */
    public static class RequestTrackingNode extends CheckTreeNode {
        private RequestTrackingType mode;

        public RequestTrackingNode(DefaultTreeModel tree, boolean leaf, RequestTrackingType mode) {
            super(tree, leaf, mode.toString(), mode.getDescription());
            this.mode = mode;
        }

        public RequestTrackingType getMode() {
            return mode;
        }

        public Icon getIcon() {
            return null;
        }
    }
}
