package com.welneria.framework.wizard;

import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import com.welneria.framework.gui.CustomDialog;
import com.welneria.framework.gui.CustomFrame;

/**
 * The modal dialog that shows a {@link WizardModel}. It opens centered over its owner frame, else
 * over the window it was opened from (unless the wizard is standalone), else on the screen; its
 * close box cancels the wizard.
 */
public class WizardDialog extends CustomDialog {
    private final WizardModel model;
    private CustomFrame ownerFrame;
    private Window originatingWindow;

    WizardDialog(WizardModel model) {
        // No owner window. Placement is done by getInitialBounds instead.
        super((Frame) null);
        this.model = model;
        setModal(true);
        // The close box goes through confirmCancel, which decides whether the wizard closes.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                WizardDialog.this.model.confirmCancel();
            }
        });
        getContentPane().add(model);
    }

    public void setOwnerFrame(CustomFrame ownerFrame) {
        this.ownerFrame = ownerFrame;
    }

    /** The window that was active when the wizard was opened. */
    public Window getOriginatingWindow() {
        return originatingWindow;
    }

    void setOriginatingWindow(Window originatingWindow) {
        this.originatingWindow = originatingWindow;
    }

    @Override
    protected int getPreferredWidth() {
        return model.getPreferredWidth();
    }

    @Override
    protected int getPreferredHeight() {
        return model.getPreferredHeight();
    }

    @Override
    public Rectangle getInitialBounds() {
        Rectangle bounds = super.getInitialBounds();
        // The owner frame comes first. A standalone wizard ignores the window it was opened from.
        Window over = ownerFrame != null ? ownerFrame : model.isStandalone() ? null : originatingWindow;
        if (over != null && over.isShowing()) {
            Rectangle area = over.getBounds();
            // Centres over that window: a 1000x800 window at (100,50) and a 600x400 dialog give
            // (300,250). A window that isn't showing leaves the base bounds.
            bounds.setLocation(area.x + (area.width - bounds.width) / 2, area.y + (area.height - bounds.height) / 2);
        }
        return bounds;
    }
}
