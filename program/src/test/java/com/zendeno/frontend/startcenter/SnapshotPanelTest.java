package com.zendeno.frontend.startcenter;

import com.welneria.framework.gui.recent.RecentFilesButton;
import com.zendeno.frontend.SnapshotStore;
import org.junit.jupiter.api.Test;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The start center's snapshot tab: its buttons choose what the tab starts, make it valid and tell
 * the dialog, and its recent snapshots button is enabled once the snapshot store keeps a snapshot.
 */
class SnapshotPanelTest {
    private static <T extends Component> T find(SnapshotPanel panel, Class<T> type, String name) {
        for (Component component : panel.getComponents()) {
            if (type.isInstance(component) && (name == null || name.equals(component.getName()))) {
                return type.cast(component);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " " + name);
    }

    @Test
    void buttonsChooseWhatTheTabStarts() {
        List<ActionEvent> events = new ArrayList<ActionEvent>();
        SnapshotPanel panel = new SnapshotPanel(null, events::add);

        find(panel, JButton.class, SnapshotPanel.COMPARE_KEY).doClick();
        assertEquals(AttachType.TYPE_COMPARE_SNAPSHOTS, panel.getResult());
        find(panel, JButton.class, SnapshotPanel.SINGLE_KEY).doClick();
        assertEquals(AttachType.TYPE_SNAPSHOT, panel.getResult());
        // The start center opens what the tab's button chose only when the tab counts as valid.
        assertTrue(panel.isCurrentValid());
        assertEquals(2, events.size());
        assertSame(panel, events.get(1).getSource());

        File snapshot = new File("SnapshotPanelTest-" + System.nanoTime() + ".jps");
        SnapshotStore.saveSnapshot(snapshot, Collections.singletonMap("loading", "false"));
        try {
            panel.setActive(true);
            assertTrue(find(panel, RecentFilesButton.class, null).isEnabled());
        } finally {
            SnapshotStore.deleteSnapshot(snapshot);
        }
    }
}
