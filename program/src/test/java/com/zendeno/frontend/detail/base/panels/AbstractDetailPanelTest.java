package com.zendeno.frontend.detail.base.panels;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zendeno.frontend.base.DialogHost;

import org.junit.jupiter.api.Test;

class AbstractDetailPanelTest {

    @Test
    void contentsAreMadeOnTheFirstActivationOnly() {
        int[] made = new int[1];
        AbstractDetailPanel<DialogHost> panel = new AbstractDetailPanel<DialogHost>("owner") {
            @Override
            protected void initializeContents() {
                made[0]++;
            }
        };
        // Nothing is built when the panel is constructed.
        assertFalse(panel.isContentsInitialized());
        panel.onActivated();
        // A second activation does not build again, so the count stays 1.
        panel.onActivated();
        assertTrue(panel.isContentsInitialized());
        assertEquals(1, made[0]);
    }
}
