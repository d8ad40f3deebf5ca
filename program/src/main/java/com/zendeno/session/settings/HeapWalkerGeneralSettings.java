package com.zendeno.session.settings;

import org.jdom2.Element;

/**
 * The heap walker's view helper and selection steps.
 */
public class HeapWalkerGeneralSettings extends ViewSettings {
    /**
     * The view helper and the selection steps are both shown by default.
     */
    private boolean showViewHelper = true;
    private boolean showSelectionSteps = true;

    public HeapWalkerGeneralSettings() {
        super("heapWalkerGeneral");
    }

    public boolean isShowViewHelper() {
        return showViewHelper;
    }

    public void setShowViewHelper(boolean showViewHelper) {
        this.showViewHelper = showViewHelper;
    }

    public boolean isShowSelectionSteps() {
        return showSelectionSteps;
    }

    public void setShowSelectionSteps(boolean showSelectionSteps) {
        this.showSelectionSteps = showSelectionSteps;
    }

    /**
     * The option the cumulated reference requests carry (weak references included, deep
     * outgoing references): off.
     */
    public boolean getReferenceOptions() {
        // A constant, not a stored setting: no attribute is written or read for it, and it is
        // never switched on.
        return false;
    }

    @Override
    public void save(Element element) {
        super.save(element);
        writeBoolean(element, "showViewHelper", showViewHelper);
        writeBoolean(element, "showSelectionSteps", showSelectionSteps);
    }

    @Override
    public void load(Element element) {
        super.load(element);
        showViewHelper = readBoolean(element, "showViewHelper", showViewHelper);
        showSelectionSteps = readBoolean(element, "showSelectionSteps", showSelectionSteps);
    }
}
