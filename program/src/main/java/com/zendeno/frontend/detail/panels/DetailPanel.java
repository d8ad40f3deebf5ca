package com.zendeno.frontend.detail.panels;

import com.zendeno.frontend.FrontendWindow;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.WindowConstants;

/**
 * A tool window of the main window that is shown and hidden rather than opened and closed (the
 * bookmark editor): a non-modal window with the subclass's title and content, named by its key,
 * at its preferred size. Closing it only hides it.
 */
public abstract class DetailPanel {
    private final FrontendWindow frame;
    private JDialog window;

    protected DetailPanel(FrontendWindow frame) {
        this.frame = frame;
    }

    protected abstract String getKey();

    protected abstract String getTitle();

    protected abstract JComponent createContent();

    protected int getPreferredWidth() {
        return 500;
    }

    protected int getPreferredHeight() {
        return 400;
    }

    public FrontendWindow getFrame() {
        return frame;
    }

    /**
     * Builds the window around the content; the subclass calls it once its fields are set.
     */
    protected void initialize() {
        // Non-modal (false) dialog owned by the main window's frame.
        window = new JDialog(frame.getFrame(), getTitle(), false);
        window.setName(getKey());
        // Closing only hides, so the next setShown brings back the same window and content.
        window.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
        window.setContentPane(createContent());
        // The size is set before centring, so setLocationRelativeTo centres the final size.
        window.setSize(new Dimension(getPreferredWidth(), getPreferredHeight()));
        window.setLocationRelativeTo(frame.getFrame());
    }

    public Component getRootComponent() {
        return window;
    }

    public boolean isShown() {
        return window != null && window.isVisible();
    }

    public void setShown(boolean shown) {
        if (shown) {
            window.setVisible(true);
            // Raises a window that was already visible but lay behind others.
            window.toFront();
        } else {
            window.setVisible(false);
        }
    }
}
