package com.welneria.framework.gui;

import java.awt.Component;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * A frame of the application. The frames remember the order in which they were activated, so that
 * dialogs opened without a given owner find the frame the user worked in last.
 */
public class CustomFrame extends JFrame {
    /**
     * Kept in activation order, the frame activated last at the end. This list is also the lock
     * for both lists. A frame leaves both lists only when it is closed, not when it is hidden, so
     * readers skip frames that are not showing.
     */
    private static final List<CustomFrame> frames = new ArrayList<CustomFrame>();
    /**
     * Kept in creation order; activation does not reorder it.
     */
    private static final List<CustomFrame> openedFrames = new ArrayList<CustomFrame>();

    public CustomFrame() {
        this("");
    }

    public CustomFrame(String title) {
        super(title);
        // Every frame registers here, OwnerFrame instances included.
        synchronized (frames) {
            frames.add(this);
            openedFrames.add(this);
        }
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowActivated(WindowEvent e) {
                synchronized (frames) {
                    // Removing before adding moves the frame to the end, so a frame is never
                    // listed twice.
                    frames.remove(CustomFrame.this);
                    frames.add(CustomFrame.this);
                }
            }

            @Override
            public void windowClosed(WindowEvent e) {
                synchronized (frames) {
                    frames.remove(CustomFrame.this);
                    openedFrames.remove(CustomFrame.this);
                }
            }
        });
    }

    /** The showing frame that was activated last, or null. */
    public static CustomFrame getActiveFrame() {
        synchronized (frames) {
            // Scans from the end so the most recently activated showing frame wins.
            for (int i = frames.size() - 1; i >= 0; i--) {
                if (frames.get(i).isShowing()) {
                    return frames.get(i);
                }
            }
        }
        return null;
    }

    /** The active window of the application (a dialog as well) while it shows, else the active frame. */
    public static Window getActiveWindow() {
        Window window = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
        // An active window that is no longer showing, such as one being hidden, falls back to the
        // last active frame.
        return window != null && window.isShowing() ? window : getActiveFrame();
    }

    /** The window holding the keyboard focus, else the active window. */
    public static Window getFocusedWindow() {
        Window window = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusedWindow();
        return window != null ? window : getActiveWindow();
    }

    /** The first frame that was opened and still shows, else any showing frame, else null. */
    public static Frame getMainFrame() {
        synchronized (frames) {
            for (CustomFrame frame : openedFrames) {
                if (frame.isShowing()) {
                    return frame;
                }
            }
        }
        // Falls back to any AWT frame, including frames not made by this class.
        for (Frame frame : Frame.getFrames()) {
            if (frame.isShowing()) {
                return frame;
            }
        }
        return null;
    }

    /** The main frame of the application: the window that messages without an owner belong to. */
    public static Window getRootWindow() {
        return getMainFrame();
    }

    /**
     * The window that a dialog about the component opens over: the component's window, else the
     * active window, else a new invisible owner over the main frame (give it back with releaseWindow).
     */
    public static Window getWindowFor(Component component) {
        Window window = component == null ? null
                : component instanceof Window ? (Window) component : SwingUtilities.getWindowAncestor(component);
        if (window == null) {
            window = getActiveWindow();
        }
        // No frame can be made without a display, so the result can be null here.
        if (window == null && !GraphicsEnvironment.isHeadless()) {
            // The caller owns this invisible frame and must pass it to releaseWindow, or it stays
            // registered.
            window = new OwnerFrame(getMainFrame());
        }
        return window;
    }

    /** Disposes of an owner that getWindowFor made; other windows stay. */
    public static void releaseWindow(Window window) {
        if (window instanceof OwnerFrame) {
            window.dispose();
        }
    }

    /** A plain frame, the owner of dialogs that are opened when no window of the application is. */
    public static class Simple extends CustomFrame {
    }

    /**
     * An invisible owner that lies over another frame (or in the middle of the screen if there is
     * none), so that a dialog it owns opens centered over that frame.
     */
    public static class OwnerFrame extends CustomFrame {
        public OwnerFrame(Frame frame) {
            setUndecorated(true);
            if (frame != null) {
                setBounds(frame.getBounds());
                setIconImages(frame.getIconImages());
            } else {
                // With no frame to cover, the zero-size frame is centred on the screen.
                setLocationRelativeTo(null);
            }
        }
    }
}
