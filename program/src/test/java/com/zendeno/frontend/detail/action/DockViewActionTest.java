package com.zendeno.frontend.detail.action;

import com.zendeno.frontend.base.DialogHost;
import com.zendeno.frontend.detail.FilterSection;
import org.junit.jupiter.api.Test;

import javax.swing.Action;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The dock action names what a click does next: a docked view offers to undock, an undocked one to dock. */
class DockViewActionTest {

    @Test
    void labelOffersTheOtherState() {
        FilterSection<DialogHost> view = new FilterSection<DialogHost>((DialogHost) null, null) {
            public String getSectionTitle() { return "View"; }
            protected String getKeyPrefix() { return "view"; }
            protected String getComponentName() { return "view"; }
        };
        DockViewAction action = new DockViewAction(view);
        assertEquals("Undock View", action.getValue(Action.NAME));

        action.actionPerformed(null);
        assertFalse(view.isDocked());
        assertEquals("Dock View", action.getValue(Action.NAME));

        action.actionPerformed(null);
        assertTrue(view.isDocked());
        assertEquals("Undock View", action.getValue(Action.NAME));
    }
}
