package com.zendeno.frontend.callgraph;

import com.zendeno.core.callgraph.NodeData;
import com.zendeno.core.settings.profiling.ThreadStatus;
import com.zendeno.frontend.detail.TimeFormat;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.AbstractTableModel;

/**
 * A table of the nodes of a call graph to choose nodes from (the methods the call graph wizard
 * offers, the nodes to add to a shown graph): name, invocations, total and self time (for the
 * thread status the provider names), the largest total time first. A filter text keeps the nodes
 * whose name contains it, ignoring case.
 */
@SuppressWarnings("serial")
public class NodeSelectionTable extends JTable {

    /** Gives the thread status the nodes' times were measured in. */
    public interface SessionProvider {
        ThreadStatus getSession();
    }

    private static final String[] COLUMNS = {"Name", "Invocations", "Total time", "Self time"};

    private final SessionProvider sessionProvider;
    private final List<NodeData> allNodes = new ArrayList<NodeData>();
    private final List<NodeData> rows = new ArrayList<NodeData>();
    private String filterText = "";

    public NodeSelectionTable(SessionProvider sessionProvider) {
        this.sessionProvider = sessionProvider;
        setModel(new NodeModel());
        setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        getTableHeader().setReorderingAllowed(false);
        // A wider first column for the names; updateRows sets this again after each change of
        // structure.
        getColumnModel().getColumn(0).setPreferredWidth(300);
    }

    /** The nodes to choose from. */
    public void setNodes(Collection<NodeData> nodes) {
        allNodes.clear();
        allNodes.addAll(nodes);
        // Largest total first; Long.compare avoids the overflow that subtracting the totals could
        // cause.
        Collections.sort(allNodes, new Comparator<NodeData>() {
            @Override
            public int compare(NodeData n1, NodeData n2) {
                return Long.compare(n2.getTotal(), n1.getTotal());
            }
        });
        updateRows();
    }

    /** Shows the nodes whose name contains the text (ignoring case); an empty text shows all. */
    public void setFilterText(String text) {
        // Lowercased in a fixed locale so the matching does not depend on the default locale; a
        // null text shows all nodes.
        filterText = text == null ? "" : text.trim().toLowerCase(Locale.ENGLISH);
        updateRows();
    }

    /** The nodes shown now. */
    /** The table below a filter field whose text filters it as it is typed. */
    public JPanel createFilterPanel(final JTextField filterField) {
        // All three events are handled so any change to the field filters the table at once.
        filterField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                setFilterText(filterField.getText());
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                setFilterText(filterField.getText());
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                setFilterText(filterField.getText());
            }
        });
        JPanel filterRow = new JPanel(new BorderLayout(5, 0));
        filterRow.add(new JLabel("Filter:"), BorderLayout.WEST);
        filterRow.add(filterField, BorderLayout.CENTER);
        JPanel panel = new JPanel(new BorderLayout(0, 5));
        panel.add(filterRow, BorderLayout.NORTH);
        panel.add(new JScrollPane(this), BorderLayout.CENTER);
        return panel;
    }

    public List<NodeData> getNodes() {
        // A read-only view of the rows, which follows later changes of filter or nodes.
        return Collections.unmodifiableList(rows);
    }

    public NodeData[] getSelectedNodes() {
        int[] selected = getSelectedRows();
        NodeData[] result = new NodeData[selected.length];
        for (int i = 0; i < selected.length; i++) {
            // Selected view rows are mapped to model rows before the lookup.
            result[i] = rows.get(convertRowIndexToModel(selected[i]));
        }
        return result;
    }

    private void updateRows() {
        rows.clear();
        for (NodeData node : allNodes) {
            // When a filter is set, nodes without a name never match it.
            if (filterText.isEmpty() || (node.getName() != null && node.getName().toLowerCase(Locale.ENGLISH).contains(filterText))) {
                rows.add(node);
            }
        }
        ((AbstractTableModel) getModel()).fireTableStructureChanged();
        // The structure change rebuilt the columns with default widths, so the first is widened
        // again.
        getColumnModel().getColumn(0).setPreferredWidth(300);
    }

    private String getTimeSuffix() {
        // Without a provider or a status, the time headers get no suffix.
        ThreadStatus status = sessionProvider != null ? sessionProvider.getSession() : null;
        return status != null ? " (" + status.getLabel() + ")" : "";
    }

    private class NodeModel extends AbstractTableModel {
        @Override
        public int getRowCount() {
            return rows.size();
        }

        @Override
        public int getColumnCount() {
            return COLUMNS.length;
        }

        @Override
        public String getColumnName(int column) {
            // Only the two time columns get the thread status, for example "Total time (label)".
            return column >= 2 ? COLUMNS[column] + getTimeSuffix() : COLUMNS[column];
        }

        @Override
        public Object getValueAt(int row, int column) {
            NodeData node = rows.get(row);
            switch (column) {
                case 0:
                    return node.getName();
                case 1:
                    return node.getCount();
                case 2:
                    return formatTime(node.getTotal());
                default:
                    // Column 3, self time; no other column index exists.
                    return formatTime(node.getSelf());
            }
        }

        private String formatTime(long micros) {
            StringBuilder sb = new StringBuilder();
            // The value is passed to TimeFormat.appendTime unchanged, with null as its third
            // argument.
            TimeFormat.appendTime(sb, micros, null);
            return sb.toString();
        }
    }
}
