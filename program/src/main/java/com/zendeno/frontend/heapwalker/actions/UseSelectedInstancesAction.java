package com.zendeno.frontend.heapwalker.actions;

import com.welneria.framework.gui.BaseAction;
import com.zendeno.frontend.objectset.ObjectSetPanel;

import java.awt.event.ActionEvent;

import javax.swing.Action;

/**
 * An action to set the object selection to the currently selected instances.
 *
 * @exclude
 */
public class UseSelectedInstancesAction extends BaseAction {

  private ObjectSetPanel view;


  /** {@exclude} Constructor. */
  public UseSelectedInstancesAction(ObjectSetPanel view) {
    this.view = view;
    putValue(Action.NAME, "Use Selected Instances");
  }

  @Override
  public void actionPerformed(ActionEvent evt) {
    // All work is delegated to the panel given at construction.
    view.useSelected();
  }


}
