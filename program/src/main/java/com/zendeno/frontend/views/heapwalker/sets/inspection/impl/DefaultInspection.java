package com.zendeno.frontend.views.heapwalker.sets.inspection.impl;

import com.zendeno.frontend.heapwalker.HeapWalkerView;
import com.zendeno.frontend.heapwalker.inspection.model.InspectionType;

/**
 * An inspection without options of its own (null fields, objects retained by inner classes, many
 * incoming references, self references, duplicate classes, class loader grouping): its panel shows
 * the description only.
 */
public class DefaultInspection extends InspectionImpl {

    /**
     * Overrides nothing, so its options panel and option list are whatever InspectionImpl gives.
     */
    public DefaultInspection(InspectionType inspectionType, HeapWalkerView heapWalker) {
        super(inspectionType, heapWalker);
    }
}
