/*
 * Common base for the bookmark table's columns over ProfilingCommand rows. It keeps the table host
 * for subclasses and turns sorting off unless a subclass overrides isSortable.
 */
package com.zendeno.frontend.bookmark.column;

import com.zendeno.core.model.ProfilingCommand;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.table.ColumnDefinition;
import com.zendeno.frontend.table.TableHost;
import com.zendeno.frontend.views.base.bookmark.Bookmark;

public abstract class AbstractBookmarkColumn extends ColumnDefinition<ProfilingCommand>
{
  private TableHost<FrontendWindow, Bookmark> map;

  public AbstractBookmarkColumn(String name, TableHost<FrontendWindow, Bookmark> tableHost)
  {
    super(name);
    this.map = tableHost;
    // Runs after the host is stored, so a hook reached from initialize() can already use getMap().
    // Fields declared in subclasses are not yet set at this point.
    initialize();
  }

  @Override
  protected boolean isSortable()
  {
    return false;
  }

  protected TableHost<FrontendWindow, Bookmark> getMap() {
    return this.map;
  }
}
