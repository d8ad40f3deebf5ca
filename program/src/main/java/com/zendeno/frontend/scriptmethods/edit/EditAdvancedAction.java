/*
 * A master-detail action labelled "Edit (Advanced)", with an icon and an Alt+E accelerator, that
 * asks its method chooser to edit the selected entry.
 */
package com.zendeno.frontend.scriptmethods.edit;

import com.welneria.framework.gui.masterdetail.actions.MasterDetailAction;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.scriptmethods.MethodChooser;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.KeyStroke;

public class EditAdvancedAction extends MasterDetailAction<MethodChooser> {
    /**
     * Both the accelerator and the icon are static, so every instance shares them.
     */
    private static final KeyStroke accelerator =
        KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.ALT_DOWN_MASK);
    
    private static final Icon icon = FrontendUi.loadImage("edit_16.png");

    public EditAdvancedAction(MethodChooser chooser) {
        super(chooser);
        putValue(Action.NAME, "Edit (Advanced)");
        putValue(Action.SMALL_ICON, icon);
        putValue(Action.ACCELERATOR_KEY, accelerator);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // getTarget() is the chooser passed to the constructor.
        getTarget().editSelected();
    }
}
