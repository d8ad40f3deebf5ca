/*
 * Tree column titled "Reference type" that shows each row's reference value as text, formatted
 * with the main panel's name format, display options and heap settings. Values must be
 * ReferenceValue instances, or the cast fails.
 */
package com.zendeno.frontend.references.outgoing.type;

import com.zendeno.core.model.ObjectSizeInfo;
import com.zendeno.core.model.ReferenceValue;
import com.zendeno.frontend.MainPanel;
import com.zendeno.frontend.heapwalker.common.tree.ReferenceTreeNode;
import com.zendeno.frontend.views.common.tree.columns.ReferenceColumn;

public class ReferenceTypeColumn extends ReferenceColumn {
    public ReferenceTypeColumn(ReferenceTreeNode model) {
        super("Reference type", model);
    }

    @Override
    public Object getValue(ObjectSizeInfo referenceValue) {
        MainPanel mainPanel = getTreeNode().getMainPanel();

        return ((ReferenceValue)referenceValue)
                .describe(mainPanel.getNameFormat(), mainPanel.getDisplayOptions(), mainPanel.getHeapSettings())
                .getText();
    }
}
