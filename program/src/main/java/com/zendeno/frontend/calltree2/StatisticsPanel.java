/*
 * Abstract detail panel that shows node statistics as a grid with three value columns: this
 * invocation, the selected sub-tree and all invocations in the tree. initLayout has to run first;
 * it adds the headers and hint labels and only the rows that the showsTotal, showsCount and
 * showsSelfCount hooks allow, and it registers each value label. setData builds a NodeStatistics
 * off the event thread and fills the same rows when it is done, while refresh clears every
 * registered label. Subclasses supply the singular and plural names used in the labels and the
 * help text.
 */
package com.zendeno.frontend.calltree2;

import com.welneria.framework.gui.HintLabel;
import com.welneria.framework.gui.SwingStyles;
import com.zendeno.core.data.stats.NodeStatistics;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.detail.DetailView;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingWorker;

import net.miginfocom.swing.MigLayout;

public abstract class StatisticsPanel extends JPanel implements DetailView {
    private JLabel totalMain;
    private JLabel totalAux1;
    private JLabel totalAux2;
    private JLabel selfMain;
    private JLabel selfAux1;
    private JLabel selfAux2;
    private JLabel totalCount;
    private JLabel totalCountAux1;
    private JLabel totalCountAux2;
    private JLabel selfCount;
    private JLabel selfCountAux1;
    private JLabel selfCountAux2;
    /**
     * Holds every value label created through newValueLabel, so that refresh can clear all of
     * them.
     */
    private List<JLabel> labels = new ArrayList<JLabel>();

    protected void initLayout() {
        // The wrap constraint with four column specs makes each row hold four cells: a row heading
        // followed by the three value columns.
        setLayout(new MigLayout("insets 5 5 10 0, wrap", "[]2*para[]2*para[]2*para[]", "[][][][]"));
        // skip leaves the first cell empty, so the three headers sit above the value columns.
        add(SwingStyles.boldLabel(new JLabel("This Invocation")), "skip");
        // split 2 places the header and its hint label in a single cell.
        add(SwingStyles.boldLabel(new JLabel("Sub-Tree")), "split 2");
        add(new HintLabel(SwingStyles.htmlWithWidth(400) + "Statistics for " + pluralName()
                   + " in the <b>selected sub-tree</b> including recursive calls to the same node." + subTreeHelp()));
        add(SwingStyles.boldLabel(new JLabel("All Invocations")), "split 2");
        add(new HintLabel(SwingStyles.htmlWithWidth(400) + "Statistics for " + pluralName() + " in the <b>entire tree</b> that is shown in this view.<br>" + allTreeHelp()));
        // spanx with grow stretches the separator across all four columns.
        add(new JSeparator(JSeparator.HORIZONTAL), "spanx, grow");
        if (showsTotal()) {
            add(SwingStyles.boldLabel(new JLabel("Total")));
            // sgx puts this label into a horizontal size group.
            add(totalMain = newValueLabel(), "sgx");
            add(totalAux1 = newValueLabel());
            add(totalAux2 = newValueLabel());
            add(SwingStyles.boldLabel(new JLabel("Self")));
            add(selfMain = newValueLabel());
            add(selfAux1 = newValueLabel());
            add(selfAux2 = newValueLabel());
        }
        if (showsCount()) {
            add(SwingStyles.boldLabel(new JLabel(totalLabelText())));
            add(totalCount = newValueLabel());
            add(totalCountAux1 = newValueLabel());
            add(totalCountAux2 = newValueLabel());
        }
        if (showsSelfCount()) {
            add(SwingStyles.boldLabel(new JLabel(selfLabelText())));
            add(selfCount = newValueLabel());
            add(selfCountAux1 = newValueLabel());
            add(selfCountAux2 = newValueLabel());
        }
    }

    /**
     * Adds the "Total " prefix only when a self-count row follows; e.g. a singular name of "Call"
     * gives "Total Call" with self counts and "Call" without them.
     */
    private String totalLabelText() {
        return (showsSelfCount() ? "Total " : "") + singularName();
    }

    private String selfLabelText() {
        return "Self " + singularName();
    }

    protected boolean showsTotal() {
        return true;
    }

    protected boolean showsCount() {
        return true;
    }

    protected boolean showsSelfCount() {
        return false;
    }

    protected abstract String pluralName();

    protected abstract String singularName();

    /**
     * Builds the sub-tree hint as an HTML list with one item per row that the hooks enable, so the
     * help always matches the rows shown.
     */
    protected String subTreeHelp() {
        List<String> items = new ArrayList<String>();
        if (showsTotal()) {
            items.add("\"Total\" is the total " + metricName() + " and is always the same as the total " + metricName() + " of the selected node");
            items.add("\"Self\" is the sum of the self " + metricName() + " from the selected node and all recursive invocations");
        }
        if (showsCount()) {
            items.add("\"" + totalLabelText() + "\" is the sum of the number of " + pluralName() + " from the selected node and all recursive invocations");
        }
        if (showsSelfCount()) {
            items.add("\"" + selfLabelText() + "\" is the number of " + pluralName() + " from the selected node and all recursive invocations without considering descendant nodes");
        }

        return SwingStyles.listHtml(items);
    }

    /**
     * Uses the same item pattern as subTreeHelp, worded for all occurrences of the selected node
     * in the tree.
     */
    protected String allTreeHelp() {
        List<String> items = new ArrayList<String>();
        if (showsTotal()) {
            items.add("\"Total\" is the sum of the total " + metricName() + " of all top-level occurrences of the selected node");
            items.add("\"Self\" is the sum of the self " + metricName() + " of all occurrences of the selected node");
        }
        if (showsCount()) {
            items.add("\"" + totalLabelText() + "\" is the sum of the number of " + pluralName() + " of all occurrences of the selected node");
        }
        if (showsSelfCount()) {
            items.add("\"" + selfLabelText() + "\" is the number of " + pluralName() + " of all occurrences of the selected node without considering descendant nodes");
        }

        return SwingStyles.listHtml(items);
    }

    /**
     * The metric name defaults to the plural name and is used only in the Total and Self help
     * items.
     */
    protected String metricName() {
        return pluralName();
    }

    private JLabel newValueLabel() {
        JLabel label = new JLabel();
        labels.add(label);
        return label;
    }

    @Override
    public void setData(Object data) {
        final CallTreeNodeInfo info = (CallTreeNodeInfo)data;

        // The SwingWorker calls createDataItem in doInBackground and fills the labels in done,
        // which Swing runs on the event thread.
        new SwingWorker() {
            protected NodeStatistics loadStatistics() throws Exception {
                return info.createDataItem();
            }

            @Override
            protected void done() {
                try {
                    // get returns the background result or throws when loading failed; any
                    // exception is rethrown unchecked.
                    final NodeStatistics item = (NodeStatistics)get();

                    // Each block tests the same hook as initLayout, so only labels created there
                    // are touched; the hooks must give the same answers as when the layout was
                    // built, otherwise the fields are still null.
                    if (showsTotal()) {
                        totalMain.setText(info.formatValue(item.getTotal()));
                        totalAux1.setText(info.formatValue(item.getSubTreeTotal()));
                        totalAux2.setText(info.formatValue(item.getAllTotal()));
                        selfMain.setText(info.formatValue(item.getSelf()));
                        selfAux1.setText(info.formatValue(item.getSubTreeSelf()));
                        selfAux2.setText(info.formatValue(item.getAllSelf()));
                    }
                    if (showsCount()) {
                        totalCount.setText(FrontendApplication.formatNumber(item.getCount()));
                        totalCountAux1.setText(FrontendApplication.formatNumber(item.getSubTreeCount()));
                        totalCountAux2.setText(FrontendApplication.formatNumber(item.getAllCount()));
                    }
                    if (showsSelfCount()) {
                        selfCount.setText(FrontendApplication.formatNumber(item.getSelfCount()));
                        selfCountAux1.setText(FrontendApplication.formatNumber(item.getSubTreeSelfCount()));
                        selfCountAux2.setText(FrontendApplication.formatNumber(item.getAllSelfCount()));
                    }
                } catch (Exception ex) {
                    throw new RuntimeException(ex);
                }
            }

            @Override
            protected Object doInBackground() throws Exception {
                return loadStatistics();
            }
        }.execute();
    }

    @Override
    public void refresh() {
        // Clears the text only; the labels stay in the layout until the next setData fills them.
        for (JLabel label : labels) {
            label.setText("");
        }
    }
}
