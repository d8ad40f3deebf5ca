/*
 * Action that opens the bytecode of the class the provider currently returns. It opens it in the
 * window of the object set panel's walker view, using that window's session configuration. It
 * starts disabled, so it does nothing until enabled elsewhere.
 */
package com.zendeno.frontend.reference.actions;

import com.welneria.framework.gui.BaseAction;
import com.zendeno.core.model.ClassDescriptor;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.references.ReferenceTargetProvider;
import com.zendeno.frontend.objectset.ObjectSetPanel;

import java.awt.event.ActionEvent;

public class ShowBytecodeAction extends BaseAction
{
    private ObjectSetPanel session;
    private ReferenceTargetProvider selector;


    public ShowBytecodeAction(ObjectSetPanel panel, ReferenceTargetProvider provider)
    {
        this.session = panel;
        this.selector = provider;
        putValue("Name", "Show Bytecode");
        putValue("SmallIcon", FrontendUi.loadImage("bytecode_16.png"));
        setEnabled(false);
    }


    @Override
    public void actionPerformed(ActionEvent actionEvent)
    {
        // When the provider returns no class, the action does nothing.
        ClassDescriptor classDescriptor = this.selector.getReferenceTarget();
        if (classDescriptor != null)
        {
            FrontendWindow window = this.session.getWalkerView().getWindow();


            FrontendApplication.getInstance().showBytecode(window, classDescriptor, null, window.getSessionConfig());
        }
    }
}
