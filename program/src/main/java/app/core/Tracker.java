package app.core;

/** Times one computation: from {@link #start} to {@link #stop}. */
public class Tracker {

    /**
     * -1 means "not running". A stop() without a start() leaves elapsed as it was.
     */
    private long started = -1;

    private long elapsed;

    public void start() {
        started = System.nanoTime();
    }

    public void stop() {
        if (started >= 0) {
            // Nanoseconds to whole milliseconds, rounded down: 2_500_000 ns gives 2.
            elapsed = (System.nanoTime() - started) / 1_000_000;
            started = -1;
        }
    }

    public boolean isRunning() {
        return started >= 0;
    }

    /** The milliseconds between the last start and stop. */
    public long getElapsed() {
        return elapsed;
    }
}
