package com.zendeno.frontend.views.heapwalker.sets.inspection.impl;

import com.welneria.framework.gui.HintLabel;
import com.welneria.framework.gui.viewselector.ViewItem;
import com.zendeno.frontend.heapwalker.HeapWalkerView;
import com.zendeno.frontend.heapwalker.inspection.model.InspectionType;
import com.zendeno.frontend.heapwalker.views.InspectionView;
import com.zendeno.frontend.heapwalker.views.inspection.config.param.FilterParam;
import com.zendeno.frontend.reference.filter.ReferenceFilter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * One inspection of the heap walker as an entry of its inspections selector: it shows the
 * inspection's description and its options, under the inspection's label and its category's icon,
 * within the group of its category ({@code InspectionGroup}). Each inspection type names the
 * implementation it is made of; every implementation has a public constructor taking the type and
 * the heap walker, which may be null where only the options are read (the help's list of the
 * inspections). An inspection that selects objects by the references they are held by shows the
 * controls of its {@link ReferenceFilter}.
 */
public abstract class InspectionImpl extends InspectionView implements ViewItem {

    private final InspectionType inspectionType;
    /**
     * Created on first use. Stays null for inspections without a reference filter.
     */
    private ReferenceFilter referenceFilter;
    /**
     * Makes getComponent add its children only once. A second layout would add the description and
     * the controls again.
     */
    private boolean laidOut;

    protected InspectionImpl(InspectionType inspectionType, HeapWalkerView heapWalker) {
        super(heapWalker);
        this.inspectionType = inspectionType;
        // One growing column with "wrap": each component gets its own row unless "split" joins it
        // with the next, as a label and its control do.
        setLayout(new MigLayout("wrap", "[grow]"));
    }

    public InspectionType getInspectionType() {
        return inspectionType;
    }

    /** The filter of a reference inspection, null for other inspections. */
    protected ReferenceFilter createReferenceFilter() {
        return null;
    }

    public ReferenceFilter getReferenceFilter() {
        // Created here rather than in the constructor, because an override run from the superclass
        // constructor would see its subclass not yet initialized.
        if (referenceFilter == null)
            referenceFilter = createReferenceFilter();
        return referenceFilter;
    }

    /** The inspection's options as they are set now: title, key, value and meaning of each. */
    public List<FilterParam> getOptions() {
        // The reference filter's options come first, then the inspection's own. The list is built
        // anew on every call.
        List<FilterParam> options = new ArrayList<FilterParam>();
        ReferenceFilter filter = getReferenceFilter();
        if (filter != null)
            options.addAll(filter.getParams());
        addOptions(options);
        return options;
    }

    /** Adds the options of the inspection's own controls. */
    protected void addOptions(List<FilterParam> options) {
    }

    /** Lays out the inspection's own controls below its description. */
    protected void layoutOptions(JPanel panel) {
    }

    /** Whether the options are complete, telling the user what is wrong otherwise. */
    public boolean isInputValid() {
        ReferenceFilter filter = getReferenceFilter();
        return filter == null || filter.isInputValid();
    }

    @Override
    public void onSelectionChanged() {
        // With a null old value the event always fires, even for the same type, since equal
        // non-null values suppress it.
        firePropertyChange("options", null, inspectionType);
    }

    @Override
    public Collection<? extends ViewItem> getChildren() {
        // A leaf in the inspections selector.
        return Collections.emptyList();
    }

    @Override
    public String getTitle() {
        return inspectionType.toString();
    }

    @Override
    public Icon getIcon(boolean selectedOrHover) {
        return inspectionType.getCategory().getIcon();
    }

    /** The inspection's panel, laid out on its first showing. */
    @Override
    public JComponent getComponent() {
        // Built on first showing only. The help's list reads the options without ever laying out
        // the panel.
        if (!laidOut) {
            laidOut = true;
            // The paragraph gap separates the description from the controls below it.
            add(new HintLabel(inspectionType.getDescription()).applyHintStyle(), "growx, wrap para");
            ReferenceFilter filter = getReferenceFilter();
            if (filter != null)
                add(filter.getPanel(), "growx");
            // Runs last, so the inspection's own controls sit below the filter's panel.
            layoutOptions(this);
        }
        return this;
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onSelect() {
    }

    @Override
    public void onHide() {
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public boolean isIconOnly() {
        return false;
    }
}
