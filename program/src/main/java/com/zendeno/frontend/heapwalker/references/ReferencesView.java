package com.zendeno.frontend.heapwalker.references;

import com.zendeno.frontend.detail.FilterProvider;
import com.zendeno.frontend.heap.actions.ObjectSetAction;
import com.zendeno.frontend.heapwalker.references.tree.outgoing.OutgoingReferencesView;
import com.zendeno.frontend.heapwalker.views.HeapWalkerTreeContext;
import com.zendeno.frontend.objectset.HeapWalkerHost;
import com.zendeno.frontend.references.ReferenceActions;
import com.zendeno.frontend.references.ReferenceDirection;
import com.zendeno.frontend.views.ViewHost;

import com.welneria.framework.gui.options.DefaultOptionModel;
import com.welneria.framework.gui.options.OptionModel;

import java.awt.CardLayout;
import java.util.EnumMap;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * The references view of an object set (the walker panel's "references" card): one reference view
 * of the set shown at a time by its direction, the outgoing reference tree and the cumulated
 * outgoing and incoming reference tables. It is the context the reference views are made with.
 */
public class ReferencesView extends HeapWalkerTreeContext {

    private static final String VIEW_ID = "zendeno.views.heapwalker.references";

    private Map<ReferenceDirection, ReferenceActions> views;
    private CardLayout cardLayout;
    private JPanel cardPanel;
    /**
     * The key of the shown view. It is set to OUTGOING in createComponents and only ever changed
     * to a key that views holds, so getTreeView finds an entry once the components exist.
     */
    private ReferenceDirection direction;

    public ReferencesView(HeapWalkerHost host) {
        super(host, true);
    }

    public String getViewId() {
        return VIEW_ID;
    }

    public String getTitle() {
        return getTreeView().getTitle();
    }

    /** The reference view shown now. */
    public ReferenceActions getTreeView() {
        // Before createComponents has run, views is null and this throws.
        return views.get(direction);
    }

    /** The direction of the references shown now. */
    public ReferenceDirection getViewMode() {
        return direction;
    }

    /** Shows the references of the set in the given direction; a direction without a view keeps the one shown. */
    public void setReferenceDirection(ReferenceDirection newDirection) {
        // The same direction returns early, so the shown view is not closed and opened again.
        if (newDirection == direction || !views.containsKey(newDirection)) {
            return;
        }
        // The order is kept: the old view is deactivated and closed before the card changes, and
        // the new one is activated and opened after it is shown.
        ReferenceActions previous = getTreeView();
        previous.setActive(false);
        previous.onClose();
        direction = newDirection;
        cardLayout.show(cardPanel, direction.getElementName());
        ReferenceActions current = getTreeView();
        current.setActive(true);
        current.onOpen();
    }

    /** The object chosen from outside is shown with its outgoing references, its row selected. */
    public void expandSelection() {
        // This does nothing if the outgoing view is already shown. The cast below holds because
        // createComponents puts an OutgoingReferencesView under OUTGOING.
        setReferenceDirection(ReferenceDirection.OUTGOING);
        ((OutgoingReferencesView)views.get(ReferenceDirection.OUTGOING)).selectFirstRow();
    }

    protected void createComponents() {
        // Made before super.createComponents(), which asks for the content panel.
        views = new EnumMap<>(ReferenceDirection.class);
        cardLayout = new CardLayout();
        cardPanel = new JPanel(cardLayout);
        ViewHost viewHost = getWalkerView().getHost();
        addView(ReferenceDirection.OUTGOING, new OutgoingReferencesView(this));
        addView(ReferenceDirection.CUMULATED_OUT, new CumulatedOutReferencesView(this, viewHost));
        addView(ReferenceDirection.CUMULATED_IN, new CumulatedInReferencesView(this, viewHost));
        // The starting direction must be one of the keys added above, because getTreeView looks
        // views up by it.
        direction = ReferenceDirection.OUTGOING;
        super.createComponents();
    }

    private <V extends JComponent & ReferenceActions> void addView(ReferenceDirection viewDirection, V view) {
        views.put(viewDirection, view);
        // The card is named by the direction's element name, which is the same name
        // setReferenceDirection shows it by.
        cardPanel.add(view, viewDirection.getElementName());
    }

    protected JPanel createContentPanel() {
        return cardPanel;
    }

    protected ObjectSetAction getDefaultAction() {
        return getHeapWalker().getReferencesAction();
    }

    protected Action getApplyAction() {
        // The apply action follows the shown view, so it changes whenever the direction does.
        return getTreeView().getAction();
    }

    /** The references view has no choice of objects or sizes of its own: its selectors are empty. */
    protected OptionModel createObjectsModel() {
        return new DefaultOptionModel();
    }

    protected OptionModel createSizesModel() {
        return new DefaultOptionModel();
    }

    public FilterProvider getFilterProvider() {
        return null;
    }

    /**
     * Only the shown view is activated and opened; the other views stay inactive.
     */
    public void activate() {
        getTreeView().setActive(true);
        getTreeView().onOpen();
    }

    public void viewHidden() {
        super.viewHidden();
        // Only the shown view is deactivated here. It is not closed: onClose is called only on a
        // change of direction.
        getTreeView().setActive(false);
    }
}
