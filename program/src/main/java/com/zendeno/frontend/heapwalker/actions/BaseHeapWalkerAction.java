package com.zendeno.frontend.heapwalker.actions;

import com.zendeno.frontend.heapwalker.HeapWalkerView;
import com.zendeno.frontend.objectset.ObjectSetPanel;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * @exclude Base class for object set actions
 */
public class BaseHeapWalkerAction extends AbstractAction {

  private ObjectSetPanel view;


  /** {@exclude} Constructor */
  public BaseHeapWalkerAction(ObjectSetPanel view) {
    this.view = view;
  }


  /**
   * Does nothing here; subclasses supply the behaviour.
   */
  @Override
  public void actionPerformed(ActionEvent e) {
  }


  /** @exclude Get the selection source */
  protected ObjectSetPanel getView() {
    return view;
  }

  /** @exclude Gets the heap walker for which this panel works */
  protected HeapWalkerView getProfile() {
    // Walks from the panel to its host's heap walker, so the panel passed to the constructor must
    // not be null.
    return view.getWalkerView();
  }

  /** The heap walker the new steps of the subclasses' selections go to (as {@link #getProfile()}). */
  protected HeapWalkerView getSession() {
    return getProfile();
  }


}
