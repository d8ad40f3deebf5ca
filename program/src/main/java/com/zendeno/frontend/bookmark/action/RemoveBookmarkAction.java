/*
 * Swing action that removes whatever is selected in a BookmarkView, shown with a delete
 * accelerator and a remove icon.
 */
package com.zendeno.frontend.bookmark.action;

import com.welneria.framework.gui.BaseAction;
import com.welneria.framework.gui.CommonIcons;
import com.welneria.framework.gui.keys.shortcuts.DeleteShortcut;
import com.zendeno.frontend.views.base.bookmark.BookmarkView;

import java.awt.event.ActionEvent;

public class RemoveBookmarkAction extends BaseAction
{
  private BookmarkView view;

  public RemoveBookmarkAction(BookmarkView bookmarkView)
  {
    this.view = bookmarkView;
    putValue("Name", "Remove");
    putValue("ShortDescription", "Remove selection");
    putValue("AcceleratorKey", DeleteShortcut.KEY_STROKE);
    putValue("SmallIcon", CommonIcons.REMOVE);
  }

  @Override
  public void actionPerformed(ActionEvent actionEvent)
  {
    // The event's details are ignored. What gets removed depends only on the view's selection at
    // the moment the action fires.
    this.view.removeSelected();
  }
}
