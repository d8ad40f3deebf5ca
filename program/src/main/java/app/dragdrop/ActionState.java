package app.dragdrop;

import app.core.Result;
import app.core.Tracker;
import app.graph.GraphLayout;
import app.graph.LabelDataProvider;
import app.graph.LabelLayouter;

import javax.swing.Timer;

/**
 * Runs a layouter on the graph of a view, once or live: each run lays out a working copy of the
 * graph ({@link #compute}) and writes the result back. The state is a set of bits: {@link #ACTIVE}
 * (live: after the run a timer runs it again, as the {@link TimerSettings} say, whenever
 * {@link #shouldRefresh} allows) and {@link #PAUSED} (the timer stands still); state 0 runs once.
 * The timer runs only while the state is enabled; a hidden state writes results back without
 * redrawing the view.
 */
public abstract class ActionState {

    public static final byte ACTIVE = 1;

    public static final byte PAUSED = 2;

    /** A run waits for the timer. */
    public static final byte PENDING = 4;

    /**
     * A combination of the ACTIVE, PAUSED and PENDING bits.
     */
    private byte state;

    private boolean hidden;

    private boolean enabled = true;

    private TimerSettings timerSettings;

    private Timer timer;

    private LabelLayouter layouter;

    private ViewComponent component;

    private GraphView graphView;

    /**
     * A new tracker for each computation, so each Result times only its own run.
     */
    protected Tracker createTracker() {
        return new Tracker();
    }

    protected TimerSettings createTimerSettings() {
        return new TimerSettings();
    }

    /**
     * Made on first use, so a subclass's createTimerSettings decides the settings.
     */
    public TimerSettings getTimerSettings() {
        if (timerSettings == null) {
            timerSettings = createTimerSettings();
        }
        return timerSettings;
    }

    public byte getState() {
        return state;
    }

    /**
     * A state that is not live stops the timer. A live state does not start it; only apply() does.
     */
    public void setState(byte state) {
        this.state = state;
        if (!runsLive()) {
            stopTimer();
        }
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Enabling again does not restart the timer; the next apply() does.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!enabled) {
            stopTimer();
        }
    }

    /** Whether the timer of a live run is going. */
    public boolean isOpen() {
        return timer != null && timer.isRunning();
    }

    /** Whether a timer tick may run the layouter again; never unless a subclass says so. */
    protected boolean shouldRefresh(ViewComponent component) {
        return false;
    }

    /** Lays out a working copy of the view's graph, with the layout data of the provider. */
    protected Result compute(ViewComponent component, GraphView hostGraphView, LabelDataProvider labelDataProvider) {
        Tracker tracker = createTracker();
        tracker.start();
        // The layouter changes only the copy. The view's graph changes when run() applies the
        // Result.
        GraphLayout copy = new GraphLayout(hostGraphView, labelDataProvider);
        layouter.layoutGraph(copy);
        tracker.stop();
        return new Result(copy, tracker.getElapsed());
    }

    /** Runs the layouter on the graph that the component shows (the component must be a WorkspaceHost). */
    public void apply(ViewComponent component, LabelLayouter layouter) {
        if (!(component instanceof WorkspaceHost)) {
            throw new IllegalArgumentException("No graph for " + component);
        }
        start(component, ((WorkspaceHost) component).getView().getGraphView(), layouter);
    }

    public void apply(GraphView hostGraphView, LabelLayouter layouter) {
        start(null, hostGraphView, layouter);
    }

    /**
     * One run happens at once. The timer is started only if the state is live.
     */
    private void start(ViewComponent component, GraphView graphView, LabelLayouter layouter) {
        this.component = component;
        this.graphView = graphView;
        this.layouter = layouter;
        run();
        if (runsLive()) {
            // The timer is made once and then reused. Its callback reads this.component at each
            // tick, so ticks follow the component of the latest apply().
            if (timer == null) {
                timer = getTimerSettings().createTimer(e -> {
                    if (shouldRefresh(this.component)) {
                        run();
                    }
                });
            }
            // PENDING stays set until the next run() clears it.
            state |= PENDING;
            timer.start();
        }
    }

    private void run() {
        state &= ~PENDING;
        // The graph view serves both as the host view and as the label data provider.
        Result result = compute(component, graphView, graphView);
        result.apply();
        // A hidden run still writes the layout back and skips only the redraw. A component is
        // committed before it is refreshed. Without a component, every view of the graph updates.
        if (!hidden) {
            if (component != null) {
                component.commit();
                component.refresh();
            } else {
                graphView.updateViews();
            }
        }
    }

    /**
     * Live only while enabled, with ACTIVE set and PAUSED clear.
     */
    private boolean runsLive() {
        return enabled && (state & ACTIVE) != 0 && (state & PAUSED) == 0;
    }

    private void stopTimer() {
        if (timer != null) {
            timer.stop();
        }
    }
}
