package app.dragdrop;

import java.awt.event.ActionListener;

import javax.swing.Timer;

/** How a live run repeats: the delay between runs, whether it repeats, whether late ticks are merged. */
public class TimerSettings {

    /**
     * The delay is in milliseconds; the Swing Timer constructor also uses it as the initial delay.
     */
    private int delay = 500;

    /**
     * By default the timer fires once.
     */
    private boolean repeats;

    /**
     * By default, ticks that queue up while the listener is busy are merged into one.
     */
    private boolean coalesce = true;

    public int getDelay() {
        return delay;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public boolean isRepeats() {
        return repeats;
    }

    public void setRepeats(boolean repeats) {
        this.repeats = repeats;
    }

    public boolean isCoalesce() {
        return coalesce;
    }

    public void setCoalesce(boolean coalesce) {
        this.coalesce = coalesce;
    }

    /** A Swing timer with these settings, not started. */
    public Timer createTimer(ActionListener listener) {
        Timer timer = new Timer(delay, listener);
        timer.setRepeats(repeats);
        timer.setCoalesce(coalesce);
        return timer;
    }
}
