/*
 * Shows cumulated incoming references, with a mode combo choosing between reference holders and
 * plain incoming references. reloadData takes the matching result from the heap walker's current
 * view model, and child expansion goes through the controller's incoming-reference call with a
 * callback. Three menu actions each set a one-shot selection mode on the default query action and
 * then run it. The updating flag keeps restoreState from starting a reload when it sets the combo.
 */
package com.zendeno.frontend.heapwalker.references;

import com.welneria.framework.gui.BaseAction;
import com.zendeno.core.comm.event.MessageListener;
import com.zendeno.frontend.references.ReferenceDirection;
import com.zendeno.core.api.query.spec.SelectionMode;
import com.zendeno.core.snapshot.ObjectStats;
import com.zendeno.core.heap.snapshot.ReferenceResult;
import com.zendeno.core.model.ObjectRef;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.SessionController;
import com.zendeno.frontend.table.ContextMenuBuilder;
import com.zendeno.frontend.table.SortableTableModel;
import com.zendeno.frontend.views.ViewHost;
import com.zendeno.frontend.heapwalker.SetViewModel;
import com.zendeno.frontend.views.heapwalker.panels.ComboBoxToolItem;
import com.zendeno.frontend.heapwalker.views.HeapWalkerTreeContext;
import com.zendeno.frontend.views.heapwalker.state.ViewState;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.Box;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import org.jdom2.Element;

public class CumulatedInReferencesView extends AbstractReferenceView implements ActionListener {
    private static final String VIEW_ID = "zendeno.views.heapwalker.references.cumulatedIn";
    private static final String TYPE_NAME = "cumulatedIn";

    private ReferenceTypeAction referencedAction;
    private ReferenceTypeAction unreferencedAction;
    private ReferenceTypeAction holdersAction;

    private JMenuItem referencedItem;
    private JMenuItem unreferencedItem;
    private JMenuItem holdersItem;

    private JComboBox<ReferenceMode> modeCombo;

    private boolean updating;

    public CumulatedInReferencesView(HeapWalkerTreeContext viewContext, ViewHost viewHost) {
        super(viewContext, viewHost);
        setName("Cumulated incoming references");
    }

    public void actionPerformed(ActionEvent e) {
        // Only user changes to the combo reload; restoreState raises updating while it sets the
        // selection.
        if(e.getSource() == modeCombo && !updating) {
            reloadData();
        }
    }

    public String getViewId() {
        return VIEW_ID;
    }

    protected void writeAttributes(Element element) {
        super.writeAttributes(element);
        element.setAttribute("showReferenceHolders", Boolean.toString(getMode() == ReferenceMode.SHOW_HOLDERS));
    }

    public void reloadData() {
        SetViewModel currentSelection = getProfile().getCurrentView();
        ReferenceResult result = null;
        // Holders mode shows incoming holders; every other mode shows incoming references.
        if (getMode() == ReferenceMode.SHOW_HOLDERS) {
            result = currentSelection.getIncomingHolders();
        } else {
            result = currentSelection.getIncomingReferences();
        }
        setResult(result);
    }

    public void setIncomingVisible(boolean vis) {
        super.setIncomingVisible(vis);
        modeCombo.setEnabled(vis);
    }

    public ReferenceTypeAction getReferencedAction() {
        return referencedAction;
    }

    public ReferenceTypeAction getUnreferencedAction() {
        return unreferencedAction;
    }

    public ReferenceTypeAction getHoldersAction() {
        return holdersAction;
    }

    protected ReferenceDirection getDirection() {
        return ReferenceDirection.INCOMING;
    }

    /**
     * The combo is the only place the mode is kept, so it must exist before anything asks for the
     * mode.
     */
    public ReferenceMode getMode() {
        return (ReferenceMode) modeCombo.getSelectedItem();
    }

    public ReferenceMode getDefaultMode() {
        return ReferenceMode.SHOW_HOLDERS;
    }

    protected ContextMenuBuilder createContextMenu() {
        IncomingPopupMenu result = new IncomingPopupMenu(this);
        result.getPopupMenu().addPopupMenuListener(new PopupMenuListener() {
            // Action states are recomputed just before the menu shows, since the roots and the
            // mode may have changed since the last time.
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                updateActionStates();
            }

            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
            }

            public void popupMenuCanceled(PopupMenuEvent e) {
            }
        });
        return result;
    }

    protected void loadReferences(ObjectStats stats, MessageListener listener, SessionController controller, boolean merge, int newVersion, List<ObjectRef> currentPath, boolean filtered) {
        // The merge flag is true in holders mode, as AbstractReferenceView passes it.
        controller.requestIncomingWithCallback(stats, listener, merge, newVersion, currentPath, filtered);
    }

    protected void initActions() {
        super.initActions();
        referencedAction = new ReferenceTypeAction(SelectionMode.REFERENCED);
        unreferencedAction = new ReferenceTypeAction(SelectionMode.UNREFERENCED);
        holdersAction = new ReferenceTypeAction(SelectionMode.HOLDERS);
    }

    /**
     * The combo is built after the actions because the menu items wrap those actions; their names
     * are replaced by fixed labels and their empty icons are removed.
     */
    protected void initComponents() {
        super.initComponents();

        modeCombo = new JComboBox<>(ReferenceMode.values());
        modeCombo.setRenderer(new DefaultListCellRenderer());

        referencedItem = new JMenuItem(referencedAction);
        referencedItem.setText("Referenced Objects");
        referencedItem.setIcon(null);

        unreferencedItem = new JMenuItem(unreferencedAction);
        unreferencedItem.setText("Unreferenced Objects");
        unreferencedItem.setIcon(null);

        holdersItem = new JMenuItem(holdersAction);
        holdersItem.setText("Reference Holders");
        holdersItem.setIcon(null);
    }

    protected void initListeners() {
        super.initListeners();
        modeCombo.addActionListener(this);
    }

    /**
     * The combo is added hidden; setOutgoingVisible later shows or hides its parent, the tool item
     * added here.
     */
    public void addToolbarItems(Box box) {
        ComboBoxToolItem comboBoxToolItem = new ComboBoxToolItem(modeCombo, true);
        comboBoxToolItem.setVisible(false);
        box.add(comboBoxToolItem);
    }

    public void saveState(ViewState state) {
        super.saveState(state);
        state.setReferenceMode((ReferenceMode) modeCombo.getSelectedItem());
    }

    public void restoreState(ViewState state) {
        super.restoreState(state);
        updating = true;
            modeCombo.setSelectedItem(state.getReferenceMode());
        updating = false;
    }

    public void setOutgoingVisible(boolean vis) {
        super.setOutgoingVisible(vis);
        modeCombo.getParent().setVisible(vis);
    }

    public void addMenuItems(JPopupMenu popupMenu) {
        super.addMenuItems(popupMenu);

        popupMenu.add(holdersItem);
        popupMenu.add(referencedItem);
        popupMenu.add(unreferencedItem);
    }

    public String getTitle() {
        return TYPE_NAME;
    }

    public boolean isIncoming() {
        return true;
    }

    public void onClose() {
        super.onClose();
        updateActionStates();
    }

    /**
     * Referenced and unreferenced need only roots. Holders also need at least one expandable root,
     * plus a positive total shallow size or an instance root unless the mode is holders.
     */
    private void updateActionStates() {
        boolean hasRoots = getRootObjects() != null;
        referencedAction.setEnabled(hasRoots);
        unreferencedAction.setEnabled(hasRoots);
        holdersAction.setEnabled(
            hasRoots && !hasNoExpandableRoots() &&
                    (getMode() != ReferenceMode.SHOW_HOLDERS || getTotalShallowSize() > 0 || containsInstances())
        );
    }

    protected ReferenceRow createRow(Object node, SortableTableModel tableModel) {
        return new IncomingReferenceRow(node, tableModel);
    }

    protected void populateModel(ReferenceModel model) {
        super.populateModel(model);
        // Child models in referenced mode get the view's root source model.
        if(getMode() == ReferenceMode.SHOW_REFERENCED) {
            model.setRootModel((ReferenceModel) getTreeModel().getSourceModel());
        }
    }

    protected ReferenceModel newRootModel() {
        return new IncomingReferenceModel(this);
    }

    protected ReferenceModel newModel() {
        return new IncomingReferenceModel(this);
    }

    protected SortableTableModel createTableModel() {
        return newModel();
    }

    protected SortableTableModel createDefaultTableModel() {
        return newRootModel();
    }

    /**
     * Sets the override on the default query action, so the next query uses this mode instead of
     * the combo's mode, then runs the context's default action.
     */
    public class ReferenceTypeAction extends BaseAction {
        private SelectionMode type;

        public ReferenceTypeAction(SelectionMode type) {
            this.type = type;
            putValue(BaseAction.NAME, type.getDisplayName());
            putValue(BaseAction.SMALL_ICON, FrontendUi.emptyIcon);
        }

        public void actionPerformed(ActionEvent e) {
            getDefaultAction().setType(type);
            getContext().runDefaultAction();
        }
    }
}
