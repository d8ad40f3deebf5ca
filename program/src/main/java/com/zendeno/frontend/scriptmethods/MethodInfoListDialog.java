/*
 * Selection dialog over the jclasslib method entries read from a class file, which MethodChooser
 * uses to pick one method or all of them. Its renderer shows each method as its name followed by
 * the verbose argument list from SignatureParser, with the same method icon on every row.
 */
package com.zendeno.frontend.scriptmethods;

import com.welneria.framework.gui.list.BaseListCellRenderer;
import com.zendeno.api.platform.util.SignatureParser;
import com.zendeno.frontend.detail.views.methods.Icons;

import java.awt.Component;

import javax.swing.JList;
import javax.swing.ListCellRenderer;

import org.gjt.jclasslib.structures.InvalidByteCodeException;
import org.gjt.jclasslib.structures.MethodInfo;

public class MethodInfoListDialog extends MethodSelectDialog<MethodInfo> {

    public MethodInfoListDialog(MethodPanelHost host, boolean multipleAllowed) {
        super(host, multipleAllowed);
    }

    @Override
    protected ListCellRenderer createCellRenderer() {
        return new MethodInfoCellRenderer();
    }

    private static class MethodInfoCellRenderer extends BaseListCellRenderer {
        @Override
        public Component getListCellRendererComponent(JList list,
                                                      Object value, int index, boolean isSelected, boolean cellHasFocus) {
            MethodInfo methodInfo = (MethodInfo) value;
            String description;
            try {
                // SignatureParser turns the descriptor's JVM-form argument types into readable
                // text. If the name or descriptor can't be read, the row shows "<error>" and the
                // stack trace is printed.
                description = (methodInfo).getName() +
                        SignatureParser.getVerboseArguments(methodInfo.getDescriptor());
            } catch (InvalidByteCodeException e) {
                description = "<error>";
                e.printStackTrace();
            }
            super.getListCellRendererComponent(list,
                    description,
                    index, isSelected, cellHasFocus);

            setIcon(Icons.icon);

            return this;
        }
    }
}
