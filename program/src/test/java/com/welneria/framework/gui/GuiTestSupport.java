package com.welneria.framework.gui;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

/** Helpers of the GUI tests: they need a display (Xvfb, e.g. xvfb-run) and are skipped without one. */
final class GuiTestSupport {
    private GuiTestSupport() {
    }

    static void assumeDisplay() {
        // Without a display the test is skipped, not failed.
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display: run under Xvfb (xvfb-run mvn ...)");
    }

    static <T> T onEdt(Callable<T> task) {
        return SwingStyles.callOnEdt(task);
    }

    /** Waits (up to 10 s) until the condition, checked on the event thread, holds. */
    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Gives up after 10 s, checking every 50 ms on the event thread, where Swing state may be
        // read.
        long end = System.currentTimeMillis() + 10000;
        while (!onEdt(condition::getAsBoolean)) {
            assertTrue(System.currentTimeMillis() < end, "timed out waiting for " + what);
            Thread.sleep(50);
        }
    }

    /** Types the text (letters, digits, space) as key strokes into the focused component. */
    static void type(String text) throws Exception {
        Robot robot = new Robot();
        robot.setAutoDelay(20);
        for (char c : text.toCharArray()) {
            // An upper case letter is typed as Shift plus the key of its lower case letter, so 'H'
            // is Shift and the key for 'h'.
            boolean shift = Character.isUpperCase(c);
            int code = KeyEvent.getExtendedKeyCodeForChar(Character.toLowerCase(c));
            if (shift) {
                robot.keyPress(KeyEvent.VK_SHIFT);
            }
            robot.keyPress(code);
            robot.keyRelease(code);
            if (shift) {
                robot.keyRelease(KeyEvent.VK_SHIFT);
            }
        }
        robot.waitForIdle();
    }

    static void press(int keyCode) throws Exception {
        Robot robot = new Robot();
        robot.keyPress(keyCode);
        robot.keyRelease(keyCode);
        // Returns only once the key events have been handled.
        robot.waitForIdle();
    }
}
