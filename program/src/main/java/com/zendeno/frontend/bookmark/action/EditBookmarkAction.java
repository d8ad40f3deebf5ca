/*
 * Swing action that edits the bookmark currently selected in a BookmarkView. The constructor fills
 * in the label, tooltip, accelerator and icon, and each trigger hands off to the stored view.
 */
package com.zendeno.frontend.bookmark.action;

import com.welneria.framework.gui.BaseAction;
import com.welneria.framework.gui.CommonIcons;
import com.welneria.framework.gui.keys.shortcuts.EditShortcut;
import com.zendeno.frontend.views.base.bookmark.BookmarkView;

import java.awt.event.ActionEvent;

public class EditBookmarkAction extends BaseAction
{
  private BookmarkView view;

  public EditBookmarkAction(BookmarkView bookmarkView)
  {
    this.view = bookmarkView;
    // These string keys have the same values as the javax.swing.Action constants NAME,
    // SHORT_DESCRIPTION, ACCELERATOR_KEY and SMALL_ICON.
    putValue("Name", "Edit");
    putValue("ShortDescription", "Edit bookmark");
    putValue("AcceleratorKey", EditShortcut.KEY_STROKE);
    putValue("SmallIcon", CommonIcons.EDIT);
  }

  @Override
  public void actionPerformed(ActionEvent actionEvent)
  {
    this.view.editSelected();
  }
}
