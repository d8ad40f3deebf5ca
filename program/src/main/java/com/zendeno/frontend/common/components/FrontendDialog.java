package com.zendeno.frontend.common.components;

import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.dialogs.base.ContentDialog;

/**
 * An OK/Cancel dialog of a window ({@link ContentDialog}) under the names its subclasses give its
 * parts: the initial size, the help topic, the check on OK ({@link #onOk}, the dialog stays open on
 * false), whether it may be cancelled, and {@link #setShowing} when it is shown or hidden.
 */
public abstract class FrontendDialog extends ContentDialog {

    protected FrontendDialog(FrontendWindow window) {
        super(window);
    }

    /** The width the dialog opens with, -1 for what its content needs. */
    protected int getInitialWidth() {
        // The -1 reaches getPreferredWidth unchanged, and the same holds for the height.
        return -1;
    }

    /** The height the dialog opens with, -1 for what its content needs. */
    protected int getInitialHeight() {
        return -1;
    }

    protected String getHelpTopic() {
        return null;
    }

    /** Checks and takes the input on OK; false keeps the dialog open. */
    protected boolean onOk() {
        return true;
    }

    /** Called when the dialog is shown or hidden. */
    public void setShowing(boolean show) {
    }

    /** Whether the dialog was closed other than with OK. */
    public boolean isCancelled() {
        return isCanceled();
    }

    @Override
    protected int getPreferredWidth() {
        return getInitialWidth();
    }

    @Override
    protected int getPreferredHeight() {
        return getInitialHeight();
    }

    @Override
    protected String getHelpId() {
        return getHelpTopic();
    }

    @Override
    protected boolean isInputValid() {
        // The check on OK and the taking of the input are one step. Returning false keeps the
        // dialog open with nothing taken.
        return onOk();
    }

    @Override
    protected void onShown(boolean show) {
        // Called for both showing and hiding; show tells which.
        setShowing(show);
    }
}
