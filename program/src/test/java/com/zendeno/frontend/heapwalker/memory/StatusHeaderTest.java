package com.zendeno.frontend.heapwalker.memory;

import com.zendeno.session.snapshots.SshConfig;

import org.junit.jupiter.api.Test;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The line above the allocation views: the object set of the heap walker's selection settings,
 * counted from 1; hidden again when there are no settings (no session).
 */
class StatusHeaderTest {

    @Test
    void showsTheCurrentSetAndHidesWithoutSettings() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            StatusHeader header = new StatusHeader();
            SshConfig info = new SshConfig();
            // Snapshot id 2 is shown as object set 3, because the label counts sets from 1.
            info.setSnapshotId(2);

            header.setInfo(info);
            assertTrue(header.isVisible());
            assertEquals("Allocations of object set 3", ((JLabel) header.getComponent(0)).getText());

            // Null stands for no session: the header hides rather than showing a stale set.
            header.setInfo(null);
            assertFalse(header.isVisible());
        });
    }
}
