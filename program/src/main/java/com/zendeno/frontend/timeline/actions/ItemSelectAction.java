/*
 * An action that selects one timeline item through its ItemSelector. Its name and tooltip both
 * come from the item's toString at construction and do not follow later changes to that text.
 */
package com.zendeno.frontend.timeline.actions;

import com.zendeno.frontend.view.detail.timeline.ItemSelector;
import com.zendeno.frontend.ui.view.timeline.TimelineItem;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ItemSelectAction extends AbstractAction
{
  private ItemSelector<?, ?> owner;
  private TimelineItem item;


  public ItemSelectAction(ItemSelector<?, ?> owner, TimelineItem item)
  {
    this.owner = owner;
    this.item = item;

    String name = item.toString();
    putValue(NAME, name);
    putValue(SHORT_DESCRIPTION, name);
  }

  /**
   * Returns an item from the model that this action selects.
   */
  public TimelineItem getItem()
  {
    return item;
  }

  public void actionPerformed(ActionEvent event)
  {
    owner.select(item);
  }
}
