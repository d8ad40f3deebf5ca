package com.zendeno.frontend.probetracker;

import com.zendeno.agent.probe.structures.TrackingInfo;
import com.zendeno.api.agent.ProbeObjectType;
import com.zendeno.api.agent.ProbeValueType;
import com.zendeno.core.model.TrackedObject;
import com.zendeno.frontend.probe.ProbePanel;

import java.awt.Component;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

/**
 * The tracker dialog's tab of control objects: the probe's control objects (as its control object
 * view lists them) to choose one or more from, and whether their event durations, counts or
 * throughputs are tracked. The objects are tracked by their ids.
 */
public class ControlObjectSelectionPanel extends JPanel implements TrackerElementPanel {
    private final TrackerSelectionDialog dialog;
    private final ProbePanel probePanel;
    private final DefaultListModel<TrackedObject> objectModel = new DefaultListModel<TrackedObject>();
    private final JList<TrackedObject> objectList = new JList<TrackedObject>(objectModel);
    private final JRadioButton timesButton = new JRadioButton("Event durations", true);
    private final JRadioButton countButton = new JRadioButton("Event counts");
    private final JRadioButton throughputButton = new JRadioButton("Event throughputs");

    public ControlObjectSelectionPanel(TrackerSelectionDialog dialog, ProbePanel probePanel) {
        // One column: the label, the list that takes all extra height, then the three buttons on
        // one row.
        super(new MigLayout("wrap", "[grow]", "[][grow][]"));
        this.dialog = dialog;
        this.probePanel = probePanel;
        objectList.setCellRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                // The list shows each object's description, not its toString.
                Object text = value instanceof TrackedObject ? ((TrackedObject) value).getDescription() : value;
                return super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
            }
        });
        objectList.addListSelectionListener(e -> {
            // The state is updated once the selection settles, not at every step of a drag.
            if (!e.getValueIsAdjusting()) {
                updateSelectionState();
            }
        });
        ButtonGroup group = new ButtonGroup();
        group.add(timesButton);
        group.add(countButton);
        group.add(throughputButton);

        add(new JLabel("Control objects:"));
        add(new JScrollPane(objectList), "grow");
        add(timesButton, "split 3");
        add(countButton);
        add(throughputButton);
    }

    /** Lists the probe's control objects as they are now; the objects selected before stay selected. */
    public void prepareForDisplay() {
        // The selection is carried over by id, because the model is filled again and clear drops
        // the selection.
        Set<Long> selectedIds = new HashSet<Long>();
        for (TrackedObject object : objectList.getSelectedValuesList()) {
            selectedIds.add(object.getId());
        }
        objectModel.clear();
        List<TrackedObject> objects = probePanel.getTrackedItems();
        // A probe panel with no tracked items leaves the list empty and nothing selected.
        if (objects != null) {
            for (TrackedObject object : objects) {
                objectModel.addElement(object);
                if (selectedIds.contains(object.getId())) {
                    // Each match is selected on its own row. Objects whose id is gone lose their
                    // selection.
                    objectList.addSelectionInterval(objectModel.size() - 1, objectModel.size() - 1);
                }
            }
        }
        // The enabled state follows the list, which may have lost its selection.
        updateSelectionState();
    }

    @Override
    public TrackingInfo getSelectedTrackingInfo() {
        List<TrackedObject> selected = objectList.getSelectedValuesList();
        // Null when nothing is selected; the dialog is told the tab has no selection through
        // updateSelectionState.
        if (selected.isEmpty()) {
            return null;
        }
        String[] ids = new String[selected.size()];
        for (int i = 0; i < ids.length; i++) {
            // Ids go as decimal text (id 42 gives "42"), as CONTROL_OBJECT_FROM_ID tracks them.
            ids[i] = String.valueOf(selected.get(i).getId());
        }
        // Event durations is the default, since that button starts selected and the group always
        // keeps one selected.
        ProbeValueType valueType = countButton.isSelected() ? ProbeValueType.COUNT
                : throughputButton.isSelected() ? ProbeValueType.THROUGHPUT : ProbeValueType.TIMES;
        return new TrackingInfo(ids, ProbeObjectType.CONTROL_OBJECT_FROM_ID, valueType);
    }

    @Override
    public void updateSelectionState() {
        dialog.updateEnabledState(this, !objectList.isSelectionEmpty());
    }
}
