/*
 * Toggle action that switches the object-id display of the references panel. Its state comes from
 * its own ToggleButtonModel, which a toggle button or check box item can share through
 * getToggleModel. After the switch, a session event is fired and the app context is told that
 * settings changed.
 */
package com.zendeno.frontend.reference.actions;

import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.references.AbstractReferencesPanel;
import com.zendeno.session.AppContext;
import com.zendeno.session.SessionEvent;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ButtonModel;
import javax.swing.JToggleButton;

public class ShowObjectIdsAction extends AbstractAction
{
    private AbstractReferencesPanel view;
    private ButtonModel toggleModel;

    public ShowObjectIdsAction(AbstractReferencesPanel panel)
    {
        this.view = panel;
        this.toggleModel = new JToggleButton.ToggleButtonModel();
        putValue("Name", "Show Object IDs");
        putValue("SmallIcon", FrontendUi.emptyIcon);
    }

    public ButtonModel getToggleModel()
    {
        return this.toggleModel;
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent)
    {
        // Reads the shared model rather than the event, because the button has already flipped the
        // model's selected state when the action fires.
        boolean isSelected = this.toggleModel.isSelected();
        this.view.setDisplayed(isSelected);

        // Fired after setDisplayed, so listeners of the selection model see the new display state.
        this.view.getSession().getSelectionModel().fireEvent(new SessionEvent(this, ""));

        AppContext.getInstance().settingsChanged();
    }
}
