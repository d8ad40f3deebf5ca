package com.zendeno.frontend.view.detail.timeline;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * How a timeline maps time (ms) to pixels. A zoom level picks one of the fixed scales, from 1 ms a
 * pixel up to an hour a pixel; fitting to the window instead spreads the timeline's time intervals
 * over the width it has. Times are shown relative to an offset, and pixels count from an origin
 * (the left edge of the data area). Bookmarks can be shown on the timeline and in its list.
 */
public class ZoomState {

    public static final int SECOND_MS = 1000;
    /**
     * This is 60,000 ms, and HOUR_MS is 3,600,000 ms.
     */
    public static final int MINUTE_MS = 60 * SECOND_MS;
    public static final int HOUR_MS = 60 * MINUTE_MS;

    /**
     * Time units a pixel, by zoom level.
     */
    private static final double[] SCALES = {1, 2, 5, 10, 20, 50, 100, 200, 500, 1000, 2000, 5000, 10000, 20000, 60000,
                                            120000, 300000, 600000, 1800000, 3600000};

    /**
     * Level 6 starts the timeline at 100 ms a pixel.
     */
    private int zoomLevel = 6;
    private boolean fitToWindow;
    private int intervalCount;
    private int availableWidth;
    private int pixelOrigin;
    private int offset;
    private boolean bookmarksShown = true;
    private boolean bookmarkListShown;
    /**
     * Must follow zoomLevel, because fields are initialized in the order they are written.
     */
    private double scale = SCALES[zoomLevel];
    /**
     * Copy-on-write, so listeners can register while a change is being announced.
     */
    private final List<ChangeListener> listeners = new CopyOnWriteArrayList<>();

    public int getZoomLevel() {
        return zoomLevel;
    }

    /**
     * Sets the level, kept within the levels there are, at a fixed scale.
     */
    public void setZoomLevel(int zoomLevel) {
        // Clamped: -3 gives level 0, and 25 gives level 19, the last one.
        this.zoomLevel = Math.max(0, Math.min(SCALES.length - 1, zoomLevel));
        // Choosing a level ends fitting to the window.
        fitToWindow = false;
        apply();
    }

    public boolean isFitToWindow() {
        return fitToWindow;
    }

    public void setFitToWindow(boolean fitToWindow) {
        // Neither recomputes the scale nor tells the listeners; apply does both.
        this.fitToWindow = fitToWindow;
    }

    /**
     * The count of time intervals that the timeline has data for, each of the interval length.
     */
    public int getIntervalCount() {
        return intervalCount;
    }

    public void setIntervalCount(int intervalCount) {
        this.intervalCount = intervalCount;
    }

    /**
     * The time between two samples of the timeline's data (ms).
     */
    public int getIntervalLength() {
        // Always one second, so apply spreads intervalCount seconds over the width.
        return SECOND_MS;
    }

    /**
     * The width in pixels that the data area has when fitting to the window.
     */
    public void setAvailableWidth(int availableWidth) {
        this.availableWidth = availableWidth;
    }

    /**
     * Computes the scale from the mode, the level or the intervals and width, and tells the
     * listeners.
     */
    public void apply() {
        // With no intervals or no width yet, the level's scale is used even when fitting.
        if (fitToWindow && intervalCount > 0 && availableWidth > 0) {
            // For example, 600 intervals × 1000 ms / 1200 px = 500 ms a pixel.
            scale = (double) intervalCount * getIntervalLength() / availableWidth;
        } else {
            scale = SCALES[zoomLevel];
        }
        notifyChanged();
    }

    /**
     * Time units a pixel.
     */
    public double getScale() {
        return scale;
    }

    public double getUnitsPerPixel() {
        // Returns the same value as getScale.
        return scale;
    }

    public int getPixelOrigin() {
        return pixelOrigin;
    }

    public void setPixelOrigin(int pixelOrigin) {
        this.pixelOrigin = pixelOrigin;
    }

    /**
     * The time that the shown times count from.
     */
    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    /**
     * The time (relative to the offset) at a pixel.
     */
    public int pixelToTime(int pixel) {
        // Truncates toward zero: at scale 2.5 with origin 10, pixel 13 gives 7.5, so 7.
        return (int) ((pixel - pixelOrigin) * scale);
    }

    public int timeToPixel(int time) {
        // Rounds: time 7 at scale 2.5 is 2.8, so pixel 3, plus the origin gives 13.
        return (int) Math.round(time / scale) + pixelOrigin;
    }

    /**
     * A time as [h:]mm:ss, with tenths of a second where a pixel is less than a second.
     */
    public String formatTime(int time) {
        // For example, 3,725,400 ms is 1 h, 2 min and 5 s: "1:02:05", or "1:02:05.4" with tenths.
        int hours = time / HOUR_MS;
        int minutes = time % HOUR_MS / MINUTE_MS;
        int seconds = time % MINUTE_MS / SECOND_MS;
        StringBuilder text = new StringBuilder();
        if (hours > 0) {
            text.append(hours).append(':');
        }
        // Minutes are padded only after hours: 65,000 ms gives "1:05".
        text.append(String.format(hours > 0 ? "%02d:%02d" : "%d:%02d", minutes, seconds));
        // Tenths appear at levels 0 to 8 (up to 500 ms a pixel), or at a fitted scale under a
        // second.
        if (scale < SECOND_MS) {
            text.append('.').append(time % SECOND_MS / 100);
        }
        return text.toString();
    }

    public boolean isBookmarksShown() {
        return bookmarksShown;
    }

    public void setBookmarksShown(boolean bookmarksShown) {
        this.bookmarksShown = bookmarksShown;
    }

    public boolean isBookmarkListShown() {
        return bookmarkListShown;
    }

    public void setBookmarkListShown(boolean bookmarkListShown) {
        this.bookmarkListShown = bookmarkListShown;
    }

    public void addChangeListener(ChangeListener listener) {
        listeners.add(listener);
    }

    public void notifyChanged() {
        ChangeEvent event = new ChangeEvent(this);
        for (ChangeListener listener : listeners) {
            listener.stateChanged(event);
        }
    }
}
