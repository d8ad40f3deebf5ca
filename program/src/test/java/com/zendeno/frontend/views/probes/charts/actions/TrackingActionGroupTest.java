package com.zendeno.frontend.views.probes.charts.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenu;

import org.junit.jupiter.api.Test;

class TrackingActionGroupTest {

    private static Action chart(String name) {
        return new AbstractAction(name) {
            @Override
            public void actionPerformed(ActionEvent e) {
            }
        };
    }

    @Test
    void menuListsChartsAndDisablingReachesThem() {
        Action times = chart("Hot Spot Times");
        Action counts = chart("Hot Spot Counts");
        // The menu holds the given actions themselves, in the given order.
        TrackingActionGroup group = new TrackingActionGroup(List.of(times, counts), "hot spots");

        JMenu menu = group.getMenu();
        assertEquals(2, menu.getItemCount());
        assertSame(times, menu.getItem(0).getAction());
        assertSame(counts, menu.getItem(1).getAction());
        // The button is made once and then reused.
        assertSame(group.getButton(), group.getButton());
        assertTrue(group.getButton().getText().startsWith("Track hot spots"));

        // Disabling the group reaches the button and every chart action, and enabling restores
        // them.
        group.setEnabled(false);
        assertFalse(group.getButton().isEnabled());
        assertFalse(times.isEnabled());
        assertFalse(counts.isEnabled());
        group.setEnabled(true);
        assertTrue(counts.isEnabled());
    }
}
