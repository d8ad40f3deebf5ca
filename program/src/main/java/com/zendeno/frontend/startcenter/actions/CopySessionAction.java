/*
 * Action labelled "Copy", with an icon, a tooltip and the Alt+C accelerator. When triggered, it
 * calls copySession on the SessionCommands target given at construction, so that target decides
 * which session is copied.
 */
package com.zendeno.frontend.startcenter.actions;

import com.welneria.framework.gui.actions.base.TargetAction;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.startcenter.SessionCommands;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.Icon;
import javax.swing.KeyStroke;

public class CopySessionAction extends TargetAction<SessionCommands> {
    private static final KeyStroke copyKey = KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.ALT_DOWN_MASK);
    private static final Icon copyIcon = FrontendUi.loadImage("copy_16.png");

    public CopySessionAction(SessionCommands commands) {
        super(commands);

        putValue(NAME, "Copy");
        putValue(SHORT_DESCRIPTION, "Copy the selected session");
        putValue(SMALL_ICON, copyIcon);
        putValue(ACCELERATOR_KEY, copyKey);
    }

    public void actionPerformed(ActionEvent ae) {
        getTarget().copySession();
    }

}
