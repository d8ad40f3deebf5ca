package com.zendeno.frontend.views.mbean.detail;

import com.zendeno.core.session.mbean.MBeanAttributesData;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.views.mbean.MBeanPanel;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

/**
 * The detail of the MBean selected in the MBean view: its attributes with their values (a writable
 * attribute of a simple type is edited in place and set through the view) and its operations (a
 * double click asks for the arguments and invokes the operation through the view).
 */
public class MBeanDetailView extends JPanel {
    /**
     * Type names exactly as MBeanAttributeInfo and MBeanParameterInfo report them. Only these
     * types can be edited in place, and the list must match the cases of parseValue.
     */
    private static final List<String> SIMPLE_TYPES = java.util.Arrays.asList("java.lang.String", "boolean", "java.lang.Boolean",
            "char", "java.lang.Character", "byte", "java.lang.Byte", "short", "java.lang.Short", "int", "java.lang.Integer", "long",
            "java.lang.Long", "float", "java.lang.Float", "double", "java.lang.Double");

    private final MBeanPanel panel;
    private final AttributeModel attributeModel = new AttributeModel();
    private final OperationModel operationModel = new OperationModel();
    private final JTable attributeTable = new JTable(attributeModel);
    private final JTable operationTable = new JTable(operationModel);
    private final JTabbedPane tabs = new JTabbedPane();
    /**
     * False until activate. setData drops data while this is false.
     */
    private boolean active;
    /** The attribute selected when an update started; selected again when the data comes. */
    private String pendingSelection;

    public MBeanDetailView(MBeanPanel panel) {
        super(new BorderLayout());
        this.panel = panel;
        attributeTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        operationTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        tabs.addTab("Attributes", new JScrollPane(attributeTable));
        tabs.addTab("Operations", new JScrollPane(operationTable));
        add(tabs, BorderLayout.CENTER);
        operationTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // A double click only. rowAtPoint gives -1 below the last row.
                if (e.getClickCount() == 2) {
                    int row = operationTable.rowAtPoint(e.getPoint());
                    if (row > -1) {
                        // The view row indexes the model's list directly, which holds because the
                        // table has no sorter.
                        invoke(operationModel.operations.get(row));
                    }
                }
            }
        });
    }

    public void activate() {
        active = true;
    }

    /** The view is hidden: an edit in progress is dropped. */
    public void deactivate() {
        active = false;
        // Cancelled rather than stopped, so the typed text is never set on the MBean.
        if (attributeTable.isEditing()) {
            attributeTable.getCellEditor().cancelCellEditing();
        }
    }

    public void dispose() {
        deactivate();
        // Passes an empty map, which is also what a null map becomes in setData.
        attributeModel.setData(null, Collections.<String, Object>emptyMap());
        operationModel.setOperations(null);
    }

    /**
     * New data of the selected MBean has been asked for: the selected attribute is kept for it, an
     * edit in progress ends.
     */
    public void startUpdate() {
        int row = attributeTable.getSelectedRow();
        // The row indexes the model's list directly, since the table has no sorter.
        pendingSelection = row > -1 ? attributeModel.attributes.get(row).getName() : null;
        if (attributeTable.isEditing()) {
            // Cancelled so that the typed value cannot land on a row that holds another attribute
            // once the new data arrives.
            attributeTable.getCellEditor().cancelCellEditing();
        }
    }

    public void setData(MBeanAttributesData data) {
        // While inactive the data is dropped, and pendingSelection waits for the next update.
        if (!active) {
            return;
        }
        MBeanInfo info = data.getMBeanInfo();
        // Without MBean info both tables are emptied.
        attributeModel.setData(info == null ? null : info.getAttributes(), data.getAttributeValues());
        operationModel.setOperations(info == null ? null : info.getOperations());
        // fireTableDataChanged clears the table's selection, so the saved attribute is selected
        // again by name. The name stays set until the next startUpdate, and if it is missing
        // nothing is selected.
        if (pendingSelection != null) {
            for (int i = 0; i < attributeModel.attributes.size(); i++) {
                if (attributeModel.attributes.get(i).getName().equals(pendingSelection)) {
                    attributeTable.getSelectionModel().setSelectionInterval(i, i);
                }
            }
        }
    }

    private void invoke(MBeanOperationInfo operation) {
        List<Object> values = new ArrayList<Object>();
        for (MBeanParameterInfo parameter : operation.getSignature()) {
            // One dialog per parameter, in signature order. Cancelling any dialog (null) aborts
            // the invocation with nothing invoked.
            String text = JOptionPane.showInputDialog(this, parameter.getName() + " (" + parameter.getType() + "):",
                    "Invoke " + operation.getName(), JOptionPane.QUESTION_MESSAGE);
            if (text == null) {
                return;
            }
            try {
                // NumberFormatException is an IllegalArgumentException, so bad numbers,
                // out-of-range values (e.g. "300" for byte) and unsupported types all end here.
                values.add(parseValue(parameter.getType(), text));
            } catch (IllegalArgumentException e) {
                FrontendUi.showMessage(this, "\"" + text + "\" is no value of type " + parameter.getType() + ".", null, JOptionPane.ERROR_MESSAGE);
                return;
            }
        }
        // The values are in the order of the operation's signature.
        panel.invokeOperation(operation, values);
    }

    /** Whether a value of the type can be typed in (see parseValue). */
    static boolean isEditableType(String type) {
        return SIMPLE_TYPES.contains(type);
    }

    /**
     * The value of a simple type (primitives, their wrappers, String) for the text typed in.
     *
     * @throws IllegalArgumentException if the text is no value of the type or the type is not simple
     */
    static Object parseValue(String type, String text) {
        switch (type) {
            // Taken as typed, with surrounding spaces kept.
            case "java.lang.String": return text;
            case "boolean": case "java.lang.Boolean":
                // Only "true" or "false" in any case, after trimming. Boolean.valueOf alone would
                // turn any other text into false.
                if (!text.trim().equalsIgnoreCase("true") && !text.trim().equalsIgnoreCase("false")) {
                    throw new IllegalArgumentException(text);
                }
                return Boolean.valueOf(text.trim());
            case "char": case "java.lang.Character":
                // Exactly one character, not trimmed, so a single space is a valid char.
                if (text.length() != 1) {
                    throw new IllegalArgumentException(text);
                }
                return text.charAt(0);
            // Numbers are trimmed first; e.g. " 42 " for int gives 42.
            case "byte": case "java.lang.Byte": return Byte.valueOf(text.trim());
            case "short": case "java.lang.Short": return Short.valueOf(text.trim());
            case "int": case "java.lang.Integer": return Integer.valueOf(text.trim());
            case "long": case "java.lang.Long": return Long.valueOf(text.trim());
            case "float": case "java.lang.Float": return Float.valueOf(text.trim());
            case "double": case "java.lang.Double": return Double.valueOf(text.trim());
            default: throw new IllegalArgumentException(type);
        }
    }

    static String formatValue(Object value) {
        // Arrays are formatted recursively, primitive ones included through Array.get; e.g.
        // int[][] {{1, 2}, {3}} gives "[[1, 2], [3]]". Null gives "null".
        if (value != null && value.getClass().isArray()) {
            StringBuilder text = new StringBuilder("[");
            for (int i = 0; i < Array.getLength(value); i++) {
                text.append(i > 0 ? ", " : "").append(formatValue(Array.get(value, i)));
            }
            return text.append(']').toString();
        }
        return String.valueOf(value);
    }

    private class AttributeModel extends AbstractTableModel {
        private final List<MBeanAttributeInfo> attributes = new ArrayList<MBeanAttributeInfo>();
        /**
         * Never null: setData turns a null map into an empty one.
         */
        private Map<String, Object> values = Collections.emptyMap();

        void setData(MBeanAttributeInfo[] infos, Map<String, Object> values) {
            attributes.clear();
            if (infos != null) {
                Collections.addAll(attributes, infos);
            }
            this.values = values == null ? Collections.<String, Object>emptyMap() : values;
            fireTableDataChanged();
        }

        @Override
        public int getRowCount() {
            return attributes.size();
        }

        @Override
        public int getColumnCount() {
            return 3;
        }

        @Override
        public String getColumnName(int column) {
            return column == 0 ? "Name" : column == 1 ? "Value" : "Type";
        }

        @Override
        public Object getValueAt(int row, int column) {
            MBeanAttributeInfo info = attributes.get(row);
            switch (column) {
                case 0: return info.getName();
                // An unreadable attribute shows an empty value. A readable one missing from the
                // map shows "null".
                case 1: return info.isReadable() ? formatValue(values.get(info.getName())) : "";
                default: return info.getType();
            }
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            MBeanAttributeInfo info = attributes.get(row);
            // Only the value column, and only for a writable attribute of a type parseValue
            // handles.
            return column == 1 && info.isWritable() && isEditableType(info.getType());
        }

        @Override
        public void setValueAt(Object value, int row, int column) {
            MBeanAttributeInfo info = attributes.get(row);
            try {
                // The typed value is parsed by the attribute's type and sent through the panel.
                // The cell keeps showing the old value until new data comes.
                panel.setAttribute(info, parseValue(info.getType(), String.valueOf(value)));
            } catch (IllegalArgumentException e) {
                FrontendUi.showMessage(MBeanDetailView.this, "\"" + value + "\" is no value of type " + info.getType() + ".", null, JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * Static because it needs nothing of the view.
     */
    private static class OperationModel extends AbstractTableModel {
        private final List<MBeanOperationInfo> operations = new ArrayList<MBeanOperationInfo>();

        void setOperations(MBeanOperationInfo[] infos) {
            operations.clear();
            if (infos != null) {
                Collections.addAll(operations, infos);
            }
            fireTableDataChanged();
        }

        @Override
        public int getRowCount() {
            return operations.size();
        }

        @Override
        public int getColumnCount() {
            return 3;
        }

        @Override
        public String getColumnName(int column) {
            return column == 0 ? "Name" : column == 1 ? "Parameters" : "Return type";
        }

        @Override
        public Object getValueAt(int row, int column) {
            MBeanOperationInfo info = operations.get(row);
            switch (column) {
                case 0: return info.getName();
                case 1:
                    StringBuilder text = new StringBuilder();
                    for (MBeanParameterInfo parameter : info.getSignature()) {
                        // Each parameter as "type name", joined by ", "; e.g. "int count,
                        // java.lang.String key". Empty for no parameters.
                        text.append(text.length() > 0 ? ", " : "").append(parameter.getType()).append(' ').append(parameter.getName());
                    }
                    return text.toString();
                default: return info.getReturnType();
            }
        }
    }
}
