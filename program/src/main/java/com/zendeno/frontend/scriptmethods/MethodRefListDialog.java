/*
 * Selection dialog over method entries from the profiling session's model, used by MethodChooser
 * when searching profiled classes. It mirrors MethodInfoListDialog, which does the same for
 * methods read from class files.
 */
package com.zendeno.frontend.scriptmethods;

import com.welneria.framework.gui.list.BaseListCellRenderer;
import com.zendeno.core.model.MethodInfo;
import com.zendeno.frontend.detail.views.methods.Icons;

import java.awt.Component;

import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class MethodRefListDialog extends MethodSelectDialog<MethodInfo> {

    /**
     * multipleAllowed goes straight to MethodSelectDialog; MethodChooser passes its editable flag
     * here.
     */
    public MethodRefListDialog(MethodPanelHost host, boolean multipleAllowed) {
        super(host, multipleAllowed);
    }

    @Override
    protected ListCellRenderer createCellRenderer() {
        return new MethodRefCellRenderer();
    }

    /**
     * Shows each MethodInfo's description as the text, with the same method icon on every row.
     */
    private static class MethodRefCellRenderer extends BaseListCellRenderer {
        @Override
        public Component getListCellRendererComponent(JList list,
                                                      Object value, int index, boolean isSelected, boolean cellHasFocus) {
            super.getListCellRendererComponent(list,
                    ((MethodInfo) value).getDescription(),
                    index, isSelected, cellHasFocus);

            setIcon(Icons.icon);

            return this;
        }
    }

}
