package com.zendeno.frontend.comparison.wizard.telemetry;

import com.welneria.framework.gui.HintLabel;
import com.welneria.framework.gui.tree.CheckableNode;
import com.zendeno.agent.probe.structures.Telemetry;
import com.zendeno.core.comparison.query.TelemetryQuery;
import com.zendeno.core.settings.profiling.ThreadStatus;
import com.zendeno.frontend.comparison.wizard.Comparison;
import com.zendeno.frontend.comparison.wizard.common.ComparisonOptionsPage;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

/**
 * The options page of a telemetry comparison: the measurements of the telemetries the query names,
 * one check box each (all checked at first), in the query's order. Telemetries have no thread
 * states to choose.
 */
public abstract class TelemetryOptionsPage extends ComparisonOptionsPage {

    /** A measurement of the query, shown as a check box. */
    public static class MeasurementRow extends JCheckBox implements CheckableNode {
        private final Telemetry telemetry;

        public MeasurementRow(Telemetry telemetry) {
            // Every measurement starts checked.
            super(telemetry.getTitle(), true);
            this.telemetry = telemetry;
        }

        public Telemetry getTelemetry() {
            return telemetry;
        }

        @Override
        public boolean isChecked() {
            return isSelected();
        }
    }

    /**
     * These fields have no initializers, because createComponents fills them from the superclass
     * constructor and an initializer would run afterwards.
     */
    private List<MeasurementRow> rows;
    private JPanel rowPanel;
    private TelemetryQuery query;

    protected TelemetryOptionsPage(Comparison comparison, String name) {
        super(comparison, name);
    }

    @Override
    protected boolean isExpandable() {
        // Not expandable, so the thread status is always the scope and no command-line option is
        // offered.
        return false;
    }

    @Override
    protected ThreadStatus getScope() {
        return ThreadStatus.ALL;
    }

    public TelemetryQuery getQuery() {
        return query;
    }

    /** Shows the measurements of the query's telemetries. */
    public void setQuery(TelemetryQuery query) {
        this.query = query;
        // A new query drops the old rows and their check states; all new rows start checked.
        rows.clear();
        rowPanel.removeAll();
        for (Telemetry telemetry : query.getTelemetries()) {
            MeasurementRow row = new MeasurementRow(telemetry);
            rows.add(row);
            rowPanel.add(row);
        }
        // Needed because rows were removed and added on a panel that may already be shown; without
        // it the layout and display stay stale.
        rowPanel.revalidate();
        rowPanel.repaint();
    }

    /** The measurement rows, in the order of the measurements. */
    public List<MeasurementRow> getMeasurementRows() {
        // The same list is cleared and refilled by setQuery, so a caller holding it sees later
        // queries.
        return rows;
    }

    @Override
    protected void createComponents() {
        super.createComponents();
        rows = new ArrayList<MeasurementRow>();
        rowPanel = new JPanel(new MigLayout("insets 0, wrap"));
    }

    @Override
    protected JPanel createContentPanel() {
        JPanel contentPanel = new JPanel(new MigLayout("insets 0, wrap", "[grow]", "[]para[grow]"));
        contentPanel.add(new HintLabel("Please select the measurements that should be compared:"), "growx");
        contentPanel.add(new JScrollPane(rowPanel), "grow");
        return contentPanel;
    }

    @Override
    public String getPageTitle() {
        return "Measurements";
    }

    @Override
    protected String getPageDescription() {
        return "Select the measurements to compare";
    }
}
