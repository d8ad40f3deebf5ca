package com.zendeno.frontend.threads;

import com.zendeno.core.monitor.MonitorEvent;
import com.zendeno.frontend.views.common.StackFrameLoader;
import com.zendeno.frontend.views.monitors.history.LockHistory;
import com.zendeno.frontend.views.monitors.history.samples.LockSample;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.JWindow;

import net.miginfocom.swing.MigLayout;

/**
 * The popup of the thread history's tool tips: the monitor contention a thread was in at the slot
 * under the mouse, with the stacks of the waiting and the owning thread, named through the locking
 * history's frame context. A pinned popup stays open when the mouse leaves; the tool tip then only
 * hands it the next sample.
 */
public class ThreadDumpUpdateAction {

    private final LockHistory lockHistory;
    private final JWindow window = new JWindow();
    private final JLabel titleLabel = new JLabel();
    private final JToggleButton pinButton = new JToggleButton("Pin");
    private final DefaultListModel<Object> waitingModel = new DefaultListModel<>();
    private final DefaultListModel<Object> owningModel = new DefaultListModel<>();
    private final JLabel owningLabel = new JLabel("Stack of the owning thread:");
    private final JScrollPane owningScroll;

    public ThreadDumpUpdateAction(LockHistory lockHistory) {
        this.lockHistory = lockHistory;
        pinButton.setToolTipText("Keep the stacks shown when the mouse leaves the thread");
        JPanel header = new JPanel(new BorderLayout(8, 0));
        header.add(titleLabel, BorderLayout.CENTER);
        header.add(pinButton, BorderLayout.EAST);
        owningScroll = createScrollPane(owningModel);
        // One column filling the width; the two stack lists (rows 3 and 5) share the spare height,
        // while the header and labels keep their own.
        JPanel panel = new JPanel(new MigLayout("wrap", "[grow, fill]", "[][][grow][][grow]"));
        // A JWindow has no frame, so the border in the panel's foreground color marks the popup's
        // edge.
        panel.setBorder(BorderFactory.createLineBorder(panel.getForeground()));
        panel.add(header);
        panel.add(new JLabel("Stack of the waiting thread:"));
        panel.add(createScrollPane(waitingModel), "grow");
        panel.add(owningLabel);
        panel.add(owningScroll, "grow");
        window.getContentPane().add(panel);
        window.setSize(new Dimension(500, 400));
    }

    private static JScrollPane createScrollPane(DefaultListModel<Object> model) {
        JList<Object> list = new JList<>(model);
        // Keeps the list's own font size but switches to monospaced so the frames line up.
        list.setFont(new Font(Font.MONOSPACED, Font.PLAIN, list.getFont().getSize()));
        return new JScrollPane(list);
    }

    /**
     * Shows the sample: what the thread waited for and both stacks (the owning thread's only if it
     * was recorded).
     */
    public void setSample(LockSample sample) {
        MonitorEvent event = sample.getEvent();
        String kind = event.isBlocked() ? "Blocked on " : "Waiting in ";
        // An event that hasn't finished has no duration yet.
        String duration = event.isFinished() ? " for " + event.getDuration() + " ms" : " (still going on)";
        // The monitor id is shown in hex, e.g. 255 as "0xff".
        titleLabel.setText(kind + event.getMonitorClass() + " (id 0x" + Long.toHexString(event.getMonitorId()) + ")" + duration);
        Object frameContext = lockHistory.getFrameContext();
        StackFrameLoader.fillModel(frameContext, waitingModel, sample.getWaitingStack());
        StackFrameLoader.fillModel(frameContext, owningModel, sample.getOwningStack());
        // An empty owning stack means no owner was recorded, so its label and list are hidden;
        // validate lays the popup out again after the change.
        boolean owned = sample.getOwningStack().length > 0;
        owningLabel.setVisible(owned);
        owningScroll.setVisible(owned);
        window.validate();
    }

    public boolean isPinned() {
        return pinButton.isSelected();
    }

    public boolean isPopupVisible() {
        return window.isVisible();
    }

    /**
     * Shows the popup at the point of the screen.
     */
    public void showPopup(int x, int y) {
        window.setLocation(x, y);
        window.setVisible(true);
    }

    public void hidePopup() {
        window.setVisible(false);
    }
}
