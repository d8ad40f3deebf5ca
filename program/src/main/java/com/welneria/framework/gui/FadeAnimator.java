package com.welneria.framework.gui;

import javax.swing.Timer;

/**
 * Fades something out: it stays opaque for a while, then its alpha falls from 1 to 0 in steps on
 * the event thread, each step told to the listener, and the end as well.
 */
public class FadeAnimator {
    private static final int HOLD_MILLIS = 2500;
    private static final int STEP_MILLIS = 40;
    private static final float STEP = 0.05f;

    /** Told of the fade. */
    public interface Listener {
        void alphaChanged(float alpha);

        void fadeFinished();
    }

    private final Listener listener;
    private final Timer timer;
    private float alpha = 1f;

    public FadeAnimator(Listener listener) {
        this.listener = listener;
        // The fade starts on construction: 2500 ms opaque, then one step every 40 ms.
        timer = new Timer(STEP_MILLIS, e -> step());
        timer.setInitialDelay(HOLD_MILLIS);
        timer.start();
    }

    private void step() {
        // 20 steps of 0.05 take about 800 ms. Clamping at 0 makes the test below end the fade
        // despite float rounding.
        alpha = Math.max(0f, alpha - STEP);
        listener.alphaChanged(alpha);
        if (alpha == 0f) {
            timer.stop();
            listener.fadeFinished();
        }
    }

    public float getAlpha() {
        return alpha;
    }

    /** Ends the fade where it is, without telling the listener. */
    public void stop() {
        timer.stop();
    }
}
