package com.zendeno.frontend.probetracker;

import com.zendeno.agent.probe.structures.TrackingInfo;
import com.zendeno.api.agent.ProbeObjectType;
import com.zendeno.api.agent.ProbeValueType;
import com.zendeno.frontend.j.g.actions.HotSpotAction;
import com.zendeno.frontend.probe.ProbePanel;
import com.zendeno.frontend.probes.hotspots.HotSpotTreeNode;
import com.zendeno.frontend.probes.hotspots.HotSpotsView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.TreeModel;

import net.miginfocom.swing.MigLayout;

/**
 * The tracker dialog's tab of hot spots: the probe's hot spots (the top rows of its hot spots view)
 * to choose one or more from, and whether their invocations or times are tracked. The hot spots
 * are tracked by their descriptions.
 */
public class HotSpotSelectionPanel extends JPanel implements TrackerElementPanel {
    private final TrackerSelectionDialog dialog;
    private final ProbePanel probePanel;
    private final DefaultListModel<String> hotSpotModel = new DefaultListModel<String>();
    private final JList<String> hotSpotList = new JList<String>(hotSpotModel);
    private final JRadioButton timesButton = new JRadioButton("Hot spot times", true);
    private final JRadioButton countButton = new JRadioButton("Hot spot invocations");

    public HotSpotSelectionPanel(TrackerSelectionDialog dialog, ProbePanel probePanel) {
        super(new MigLayout("wrap", "[grow]", "[][grow][]"));
        this.dialog = dialog;
        this.probePanel = probePanel;
        // Reacts only once a selection change settles, not to every event while the user drags
        // over the list.
        hotSpotList.addListSelectionListener(e -> {
            if (!e.getValueIsAdjusting()) {
                updateSelectionState();
            }
        });
        ButtonGroup group = new ButtonGroup();
        group.add(timesButton);
        group.add(countButton);

        add(new JLabel("Hot spots:"));
        add(new JScrollPane(hotSpotList), "grow");
        add(timesButton, "split 2");
        add(countButton);
    }

    /** Lists the hot spots the hot spots view shows now; those selected before stay selected. */
    public void prepareForDisplay() {
        // Copied before the model is cleared, because clearing the model also drops the list's
        // selection.
        Set<String> selected = new HashSet<String>(hotSpotList.getSelectedValuesList());
        hotSpotModel.clear();
        HotSpotsView view = (HotSpotsView) probePanel.findView(HotSpotAction.class);
        // Null when the probe has no hot spots view yet or its tree panel is not made; the list
        // then stays empty.
        JTree tree = view == null || view.getViewPanel().getTreePanel() == null ? null : view.getViewPanel().getTreePanel().getTree();
        if (tree != null) {
            TreeModel model = tree.getModel();
            Object root = model.getRoot();
            // Only the root's direct children are listed, the top rows of the view.
            for (int i = 0; root != null && i < model.getChildCount(root); i++) {
                Object node = model.getChild(root, i);
                // Only HotSpotTreeNode rows with a non-null isHotspotView result are listed, and
                // that result is the description.
                String description = node instanceof HotSpotTreeNode ? ((HotSpotTreeNode) node).isHotspotView() : null;
                if (description != null) {
                    hotSpotModel.addElement(description);
                    if (selected.contains(description)) {
                        // Selection is restored by description, so a hot spot that left the view
                        // loses its selection.
                        hotSpotList.addSelectionInterval(hotSpotModel.size() - 1, hotSpotModel.size() - 1);
                    }
                }
            }
        }
        // The list may have lost selected entries, so the dialog's OK button is re-evaluated.
        updateSelectionState();
    }

    @Override
    public TrackingInfo getSelectedTrackingInfo() {
        List<String> descriptions = hotSpotList.getSelectedValuesList();
        if (descriptions.isEmpty()) {
            return null;
        }
        // Times unless invocations are chosen, since the times button starts selected.
        ProbeValueType valueType = countButton.isSelected() ? ProbeValueType.COUNT : ProbeValueType.TIMES;
        return new TrackingInfo(descriptions.toArray(new String[descriptions.size()]), ProbeObjectType.HOTSPOT, valueType);
    }

    @Override
    public void updateSelectionState() {
        dialog.updateEnabledState(this, !hotSpotList.isSelectionEmpty());
    }
}
