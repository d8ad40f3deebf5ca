package com.welneria.framework.wizard;

import com.welneria.framework.gui.CustomDialog;

/** What the pages of a wizard that edits an item ask of it: the dialog to open their own dialogs over, and where to tell of a change. */
public interface WizardContext {
    CustomDialog getParentDialog();

    /**
     * Pages call this to report whether the edited item has changed.
     */
    void setChanged(boolean changed);
}
