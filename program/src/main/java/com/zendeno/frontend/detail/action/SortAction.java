/*
 * Abstract action for one sortable column, identified by an index. It starts with an empty icon,
 * shows an up or down arrow for the sort direction, and resetIcon returns it to the empty icon.
 */
package com.zendeno.frontend.detail.action;

import com.zendeno.frontend.FrontendUi;

import javax.swing.AbstractAction;
import javax.swing.Icon;

public abstract class SortAction extends AbstractAction {

  private static final Icon UP_ICON = FrontendUi.loadImage("up_16.png");
  private static final Icon DOWN_ICON = FrontendUi.loadImage("down_16.png");

  private int index;

  public SortAction(String name, int index) {
    this.index = index;
    putValue(AbstractAction.NAME, name);
    putValue(AbstractAction.SMALL_ICON, FrontendUi.emptyIcon);
    putValue(AbstractAction.SHORT_DESCRIPTION, name);
  }

  public int getIndex() {
    return index;
  }

  public void resetIcon() {
    putValue(AbstractAction.SMALL_ICON, FrontendUi.emptyIcon);
  }

  /**
   * True shows the up arrow, false the down arrow.
   */
  public void setDirectionIcon(boolean ascending) {
    putValue(AbstractAction.SMALL_ICON, ascending ? UP_ICON : DOWN_ICON);
  }

}
