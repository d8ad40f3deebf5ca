/*
 * Menu entry for one recording profile. Firing it applies the profile to the window's overview
 * panel. Its icon is a small bar that shows the profile's estimated overhead.
 */
package com.zendeno.frontend.actions;

import com.welneria.framework.gui.BaseAction;
import com.zendeno.session.config.RecordingProfile;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.config.OverheadEstimator;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.UIManager;

public class RecentSessionAction extends BaseAction {
    private RecordingProfile descriptor;
    private FrontendWindow session;

    public RecentSessionAction(RecordingProfile descriptor, FrontendWindow session) {
        this.descriptor=descriptor;
        putValue(Action.NAME, descriptor.getName());
        putValue(Action.SMALL_ICON, new UsageIcon());
        this.session=session;
    }

    public void actionPerformed(ActionEvent e) {
        session.getOverviewPanel().applyState(descriptor);
    }

    /**
     * Returns the profile name, so lists or combo boxes that render items with toString show the
     * name.
     */
    public String toString() {
        return (String)getValue(NAME);
    }

    // bar whose filled part shows the estimated overhead percentage of the profile
    private class UsageIcon implements Icon {
        public void paintIcon(Component c, Graphics g, int x, int y) {
            // The width is recomputed on every paint from the 23 pixels inside the border. A 50
            // percent estimate gives (25-2)*0.01*50 = 11.5, which is truncated to 11 pixels.
            int filledWidth=(int)((getIconWidth()-2)*0.01*OverheadEstimator.estimate(descriptor).getPercentage());
            g.setColor(UIManager.getColor("ProgressBar.foreground"));
            g.fillRect(x+1, y, filledWidth, getIconHeight());
            g.setColor(Color.DARK_GRAY);
            // The border is drawn after the fill so it stays on top. Width and height are reduced
            // by one because drawRect covers one pixel more than its size.
            g.drawRect(x, y, getIconWidth()-1, getIconHeight()-1);
        }

        public int getIconWidth() {
            return 25;
        }

        public int getIconHeight() {
            return 12;
        }
    }
}
