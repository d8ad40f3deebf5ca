package com.welneria.framework.gui;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.Window;

import javax.swing.JDialog;

/**
 * A dialog of the application. Its size when it is shown comes from getPreferredWidth and
 * getPreferredHeight (by default getInitialWidth and getInitialHeight): a positive value is the
 * size, a negative one leaves the size that the content needs, but at least its absolute value.
 */
public class CustomDialog extends JDialog {
    /**
     * The last dialog on which setVisible(true) was called. It is not cleared on hiding, so
     * getActiveDialog checks isShowing.
     */
    private static CustomDialog lastShown;

    public CustomDialog(CustomFrame owner) {
        super(owner);
    }

    public CustomDialog(CustomDialog owner) {
        super(owner);
    }

    public CustomDialog(Frame owner) {
        super(owner);
    }

    /** The active window if it is a dialog of the application, else the dialog shown last that still shows. */
    public static CustomDialog getActiveDialog() {
        Window window = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
        if (window instanceof CustomDialog) {
            return (CustomDialog) window;
        }
        CustomDialog dialog = lastShown;
        // Null when the active window is not a dialog of the application and the last shown one is
        // hidden.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    @Override
    public void setVisible(boolean visible) {
        if (visible) {
            lastShown = this;
        }
        super.setVisible(visible);
    }

    protected int getInitialWidth() {
        return -1;
    }

    protected int getInitialHeight() {
        return -1;
    }

    protected int getPreferredWidth() {
        return getInitialWidth();
    }

    protected int getPreferredHeight() {
        return getInitialHeight();
    }

    /** The size the content needs, with the window's decorations. */
    public Dimension getFittingSize() {
        if (!isDisplayable()) {
            // A window has zero insets until it is displayable, so addNotify is needed for the
            // preferred size to include the title bar and borders.
            addNotify();
        }
        return getPreferredSize();
    }

    /** The size from getPreferredWidth/Height, centered over the owner (or the screen). */
    public Rectangle getInitialBounds() {
        Dimension fitting = getFittingSize();
        int width = getPreferredWidth();
        int height = getPreferredHeight();
        // A width of -300 gives 300 for content 250 wide and 400 for content 400 wide; a width of
        // 500 gives 500 in any case.
        width = width > 0 ? width : Math.max(fitting.width, -width);
        height = height > 0 ? height : Math.max(fitting.height, -height);
        Window owner = getOwner();
        // An owner of zero width, or no owner, centers the dialog on the screen of this dialog's
        // graphics configuration.
        Rectangle area = owner != null && owner.getWidth() > 0 ? owner.getBounds()
                : getGraphicsConfiguration().getBounds();
        return new Rectangle(area.x + (area.width - width) / 2, area.y + (area.height - height) / 2, width, height);
    }
}
