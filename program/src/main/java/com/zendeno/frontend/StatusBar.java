package com.zendeno.frontend;

import com.welneria.framework.gui.viewselector.ViewItem;
import com.zendeno.frontend.base.DialogHost;
import com.zendeno.frontend.base.StatusModel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * The status line at the bottom of a session window: a message (with an icon, or with a button
 * that explains it), the progress of a running operation, the recording actions, the connection
 * state and the time of the profiled JVM. Its methods may be called from any thread.
 */
public class StatusBar extends JPanel implements StatusModel {
    /** setConnectionState: a live session is connected */
    public static final int CONNECTED = 1;
    /** the session is detached or its JVM has gone */
    public static final int DISCONNECTED = 2;
    /** a snapshot is open */
    public static final int SNAPSHOT = 4;

    /**
     * What formatTime gives for 0 ms. reset and a new window show it.
     */
    private static final String INITIAL_TIME = "00:00";

    private final JLabel messageLabel = new JLabel();
    private final JButton messageButton = new JButton();
    private final JProgressBar progressBar = new JProgressBar(0, 100);
    private final JPanel actionPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 2, 0));
    private final JPanel recordingPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 2, 0));
    private final JLabel connectionLabel = new JLabel();
    private final JLabel timeLabel = new JLabel(INITIAL_TIME);
    /**
     * Volatile because it is set and read on different threads.
     */
    private volatile long startTime;
    /**
     * The last formatted time, which any thread can read without waiting for the EDT.
     */
    private volatile String jvmTime = INITIAL_TIME;

    /**
     * @param window the window whose session this shows
     */
    public StatusBar(DialogHost window) {
        super(new BorderLayout(6, 0));
        setName("statusBar");
        setBorder(BorderFactory.createEmptyBorder(2, 6, 2, 6));
        messageButton.setBorderPainted(false);
        messageButton.setContentAreaFilled(false);
        messageButton.setVisible(false);
        JPanel messagePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
        messagePanel.add(messageButton);
        messagePanel.add(messageLabel);
        progressBar.setVisible(false);
        JPanel statePanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 8, 0));
        statePanel.add(progressBar);
        statePanel.add(recordingPanel);
        statePanel.add(actionPanel);
        statePanel.add(connectionLabel);
        statePanel.add(timeLabel);
        add(messagePanel, BorderLayout.CENTER);
        add(statePanel, BorderLayout.EAST);
        reset();
    }

    @Override
    public void showStatus(final String message, final Icon icon) {
        // Every Swing change goes through onEdt, so these methods can be called from any thread.
        // Changes made off the EDT run later, in the order of the calls.
        onEdt(() -> {
            messageButton.setVisible(false);
            messageLabel.setIcon(icon);
            messageLabel.setText(message);
        });
    }

    /**
     * Shows the message behind a button that runs action (its small icon, its description as the
     * tool tip), e.g. to explain why the JVM has gone.
     */
    public void showStatus(final String message, final Action action) {
        onEdt(() -> {
            // setAction also takes the action's name as text. Clearing the text leaves only the
            // icon, with the message in the label beside it.
            messageButton.setAction(action);
            messageButton.setText(null);
            messageButton.setVisible(true);
            messageLabel.setIcon(null);
            messageLabel.setText(message);
        });
    }

    public void setStatus(String message) {
        // The cast picks the Icon overload; a bare null would be ambiguous with the Action one.
        showStatus(message, (Icon) null);
    }

    /**
     * A view of the window is shown: the message of the view shown before goes (the view shows its
     * own selection and filter with setStatusItems and setStatusMessage).
     */
    public void showSection(ViewItem section) {
        // The section itself is not used; showing any view only clears the message.
        showStatus(null, (Icon) null);
    }

    /** Lays out and paints the status bar again after its contents changed. */
    public void update() {
        onEdt(() -> {
            revalidate();
            repaint();
        });
    }

    /**
     * The progress of a running operation in percent; a negative value hides it.
     */
    public void setProgressValue(final int value) {
        onEdt(() -> {
            // Example: -1 hides the bar and sets it to 0, while 40 shows it at 40 percent.
            progressBar.setVisible(value >= 0);
            progressBar.setValue(Math.max(0, value));
        });
    }

    /**
     * A recording action whose button the status line shows.
     */
    public void addStatusAction(final Action action) {
        onEdt(() -> {
            // An action that is already shown is not added twice. Every component here is a
            // JButton added below.
            for (java.awt.Component component : actionPanel.getComponents()) {
                if (((JButton) component).getAction() == action) {
                    return;
                }
            }
            JButton button = new JButton(action);
            button.setHideActionText(true);
            button.setBorderPainted(false);
            button.setContentAreaFilled(false);
            actionPanel.add(button);
            actionPanel.revalidate();
        });
    }

    /**
     * The recordings that are on (or, in a snapshot, were recorded): an icon for each recording
     * action (its own, else its "commonIcon"), with its name as the tool tip.
     */
    public void showActiveRecordings(final List<? extends Action> actions) {
        // Copied on the calling thread, so later changes to the caller's list do not reach the EDT
        // task.
        final List<Action> shown = new ArrayList<Action>(actions);
        onEdt(() -> {
            recordingPanel.removeAll();
            for (Action action : shown) {
                // null entries are skipped.
                if (action == null) {
                    continue;
                }
                Object icon = action.getValue(Action.SMALL_ICON);
                if (!(icon instanceof Icon)) {
                    icon = action.getValue("commonIcon");
                }
                // Without an icon the label stays empty but keeps the name as its tool tip.
                JLabel label = new JLabel(icon instanceof Icon ? (Icon) icon : null);
                // String.valueOf gives "null" for an action without a name.
                label.setToolTipText(String.valueOf(action.getValue(Action.NAME)));
                recordingPanel.add(label);
            }
            recordingPanel.revalidate();
            recordingPanel.repaint();
        });
    }

    public void setConnectionState(final int state) {
        // Any other value, including a combination of the constants, clears the text.
        onEdt(() -> connectionLabel.setText(state == CONNECTED ? "Connected" : state == SNAPSHOT ? "Snapshot" : state == DISCONNECTED ? "Disconnected" : ""));
    }

    /**
     * The uptime of the profiled JVM in ms when the session connected; the JVM time counts on from
     * there with setElapsedTime.
     */
    public void setStartTime(long startTime) {
        this.startTime = startTime;
        // Shows the start time at once, as elapsed time 0.
        setElapsedTime(0);
    }

    /**
     * The ms since the session connected.
     */
    public void setElapsedTime(long elapsed) {
        // Formatted on the caller's thread and captured by the task. jvmTime changes at once, the
        // label only later on the EDT.
        final String time = formatTime(startTime + elapsed);
        jvmTime = time;
        onEdt(() -> timeLabel.setText(time));
    }

    /**
     * The JVM time as shown, "mm:ss", or "h:mm:ss" from an hour on.
     */
    public String getJvmTime() {
        return jvmTime;
    }

    static String formatTime(long millis) {
        // Example: 3,725,000 ms is 3725 s, which gives hours 1 and "02:05", so the result is
        // "1:02:05". A negative time shows as 00:00.
        long seconds = Math.max(0, millis) / 1000;
        long hours = seconds / 3600;
        // Minutes wrap at 60 because the hours are shown on their own; below an hour there is no
        // hours part.
        String minutesSeconds = String.format("%02d:%02d", seconds / 60 % 60, seconds % 60);
        return hours > 0 ? hours + ":" + minutesSeconds : minutesSeconds;
    }

    /**
     * Back to an empty window's status: no message, no progress, no connection, JVM time 00:00.
     */
    @Override
    public void reset() {
        // The fields change at once and the labels change on the EDT.
        startTime = 0;
        jvmTime = INITIAL_TIME;
        onEdt(() -> {
            messageButton.setVisible(false);
            messageLabel.setIcon(null);
            // A space rather than an empty text keeps the label's height, so the bar does not
            // shrink.
            messageLabel.setText(" ");
            progressBar.setVisible(false);
            connectionLabel.setText("");
            timeLabel.setText(INITIAL_TIME);
        });
    }

    /**
     * On the EDT the task runs before the call returns; on any other thread it is queued.
     */
    private static void onEdt(Runnable runnable) {
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        } else {
            SwingUtilities.invokeLater(runnable);
        }
    }
}
