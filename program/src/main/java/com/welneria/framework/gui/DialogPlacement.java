package com.welneria.framework.gui;

import java.awt.Window;

/** Where a dialog opens: centered over its owner, or moved down and right from the owner's corner. */
public class DialogPlacement {
    private static final int OFFSET = 30;

    public enum Mode {
        CENTER, OFFSET
    }

    private DialogPlacement() {
    }

    public static void place(Window dialog, Window owner, Mode mode) {
        // The offset needs a showing owner. Otherwise the dialog is centred, and a null owner
        // centres it on the screen.
        if (mode == Mode.OFFSET && owner != null && owner.isShowing()) {
            dialog.setLocation(owner.getX() + OFFSET, owner.getY() + OFFSET);
        } else {
            dialog.setLocationRelativeTo(owner);
        }
    }
}
