/*
 * Fills a combo box with the probe's telemetries and, while doing so, tells the owning view which
 * chart groups to create. A telemetry with sub index 0 heads a split group: it becomes a combo
 * entry, and the telemetries with a higher sub index that follow it become that group's series. A
 * non-zero entry that comes before any head becomes its own entry and a single-series group.
 * Picking an entry passes it to the owner's selectTelemetry.
 */
package com.zendeno.frontend.probe.telemetry;

import com.welneria.framework.gui.TypedComboBox;
import com.welneria.framework.gui.renderer.StyledCellRenderer;
import com.jidesoft.swing.StyledLabelBuilder;
import com.zendeno.agent.probe.structures.Telemetry;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JList;
import javax.swing.JPanel;

public class TelemetryGroupSelector extends JPanel
{
    private ProbeTelemetriesView owner;

    private TypedComboBox<Telemetry> telemetryCombo;

    public TelemetryGroupSelector(ProbeTelemetriesView owner)
    {
        setOpaque(false);
        this.owner = owner;
        telemetryCombo = new TypedComboBox<Telemetry>();
        telemetryCombo.setRenderer(new TelemetryGroupRenderer());

        // Groups are built before the listener is added, so adding items does not call
        // selectTelemetry; the explicit call below activates the initial entry once, if there is
        // one.
        populate();
        if (telemetryCombo.getItemCount() > 0)
        {
            notifySelectionChanged();
        }
        telemetryCombo.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                notifySelectionChanged();
            }
        });

        setLayout(new BorderLayout());
        add(telemetryCombo, BorderLayout.CENTER);
        telemetryCombo.setMaximumRowCount(20);
    }

    private void populate()
    {
        List<Telemetry> splitGroup = null;
        // Counts only sub-index telemetries, that is the event data sets; heads add nothing. For
        // example, A(0), A1(1), A2(2), B(0), B1(1) give group A index 0 with two series and group
        // B index 2 with one series.
        int groupIndex = 0;
        boolean groupRecording = false;
        for (Telemetry telemetry : getTelemetries())
        {
            // A sub index of 0 starts a new split group
            if (telemetry.getSubIndex() == 0)
            {
                // Closes the previous group before the new head is added, because addGroup takes
                // the last combo item as the group's key.
                addGroup(splitGroup, groupIndex, groupRecording);
                splitGroup = new ArrayList<>();
                groupRecording = telemetry.isStacked();
                telemetryCombo.addItem(telemetry);
            }
            else
            {
                if (splitGroup != null)
                {
                    splitGroup.add(telemetry);
                    groupIndex++;
                }
                else
                {
                    // Reached only before the first head, so recording is still false here.
                    telemetryCombo.addItem(telemetry);
                    List<Telemetry> singletonList = Collections.singletonList(telemetry);
                    owner.addGroup(telemetry, singletonList, groupIndex, groupRecording);
                    groupIndex++;
                    groupRecording = false;
                }
            }
        }

        // Last split group
        addGroup(splitGroup, groupIndex, groupRecording);
    }

    private void addGroup(List<Telemetry> splitGroup, int groupIndex, boolean groupRecording)
    {
        if (splitGroup != null)
        {
            int groupSize = splitGroup.size();
            // groupIndex already points past the group's last member, so subtracting the size
            // gives its first member, for example 2 - 2 = 0.
            owner.addGroup(telemetryCombo.getItemAt(telemetryCombo.getItemCount() - 1),
                           splitGroup,
                           groupIndex - groupSize,
                           groupRecording);
        }
    }

    private void notifySelectionChanged()
    {
        owner.selectTelemetry(getSelected());
    }

    public Telemetry getSelected()
    {
        return (Telemetry) telemetryCombo.getSelectedItem();
    }

    private List<Telemetry> getTelemetries()
    {
        return owner.getProbe().getDescriptor().getProbeDefinition().getTelemetries();
    }

    private static class TelemetryGroupRenderer extends StyledCellRenderer
    {
        @Override
        protected void configureLabel(StyledLabelBuilder builder, JList list, Object value, int index, boolean isSelected,
                                      boolean cellHasFocus)
        {
            builder.add(((Telemetry) value).getName());
        }
    }

    public boolean selectIndex(int index)
    {
        // An out-of-range index leaves the selection unchanged and returns false.
        if (index >= 0 && index < telemetryCombo.getItemCount())
        {
            telemetryCombo.setSelectedIndex(index);
            return true;
        }
        else
        {
            return false;
        }
    }
}
