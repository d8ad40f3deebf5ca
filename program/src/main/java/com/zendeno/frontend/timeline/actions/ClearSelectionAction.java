/*
 * An action that clears a timeline SelectionModel. Its label is singular or plural depending on
 * the model's selection mode, and it starts disabled.
 */
package com.zendeno.frontend.timeline.actions;

import com.welneria.framework.text.TextUtil;
import com.welneria.framework.gui.BaseAction;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.view.detail.timeline.SelectionModel;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

public class ClearSelectionAction extends BaseAction
{
  private static final Icon CLEAR_ICON = FrontendUi.loadImage("clear_selection_16.png");

  private SelectionModel model;

  public ClearSelectionAction(SelectionModel model)
  {
    this.model = model;

    // With MULTIPLE_INTERVALS the word is "selections", so the tooltip reads "Clear all
    // selections"; otherwise it reads "Clear all selection".
    String whatIsSelected = "selection" + (model.getSelectionMode() == SelectionModel.SelectionMode.MULTIPLE_INTERVALS ? "s" : "");
    putValue(SMALL_ICON, CLEAR_ICON);
    putValue(NAME, "Clear " + TextUtil.capitalize(whatIsSelected));
    putValue(SHORT_DESCRIPTION, "Clear all " + whatIsSelected);
    // Stays disabled until other code enables it.
    setEnabled(false);
  }

  public void actionPerformed(ActionEvent event)
  {
    model.clearSelection();
  }
}
