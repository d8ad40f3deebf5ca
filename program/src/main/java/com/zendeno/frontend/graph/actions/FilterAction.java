/*
 * Checkable menu action whose on/off state lives in a toggle button model it owns. When the action
 * fires, it passes that state to the call graph view's setRecording.
 */
package com.zendeno.frontend.graph.actions;

import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.callgraph.CpuCallGraphView;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ButtonModel;
import javax.swing.JToggleButton;

public class FilterAction extends AbstractAction {
    private CpuCallGraphView graphView;
    private ButtonModel model;

    public FilterAction(CpuCallGraphView graphView) {
        this.graphView = graphView;

        // This is a standalone ToggleButtonModel, so the checked state belongs to this action.
        // Every button or menu item given this model shares that state.
        model = new JToggleButton.ToggleButtonModel();

        putValue(NAME, "Show Signature Tooltips");
        putValue(SMALL_ICON, FrontendUi.emptyIcon);
    }

    public ButtonModel getModel() {
        return model;
    }

    /** The call graph panel and its view menu ask for the model under these names. */
    public ButtonModel getButtonModel() {
        return model;
    }

    /**
     * All three getters return the same single model instance, so a state change made through any
     * of them is seen through the others.
     */
    public ButtonModel getToggleModel() {
        return model;
    }

    public void actionPerformed(ActionEvent e) {
        // The model's selection is read at the moment the action fires and forwarded as is;
        // nothing is stored in the action itself.
        graphView.setRecording(model.isSelected());
    }
}
