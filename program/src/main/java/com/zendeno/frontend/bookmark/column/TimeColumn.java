/*
 * Column that shows each command's time multiplied by 10000, drawn by a millisecond TimeRenderer
 * built from the host's window. It is 300 pixels wide and uses a custom sort type.
 */
package com.zendeno.frontend.bookmark.column;

import com.welneria.framework.gui.quicksearch.QuickSearchRenderer;
import com.zendeno.core.model.ProfilingCommand;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.ui.detail.TimeUnits;
import com.zendeno.frontend.table.ColumnSortType;
import com.zendeno.frontend.table.TableHost;
import com.zendeno.frontend.views.base.bookmark.Bookmark;
import com.zendeno.frontend.views.base.render.TimeRenderer;

public class TimeColumn extends AbstractBookmarkColumn
{
  public TimeColumn(TableHost<FrontendWindow, Bookmark> tableHost)
  {
    super("Time", tableHost);
  }

  @Override
  public Object getValue(ProfilingCommand command)
  {
    long l = command.getTime();
    // Example: a time of 3 becomes 30000. The product is computed in long arithmetic, so times
    // above Long.MAX_VALUE / 10000 wrap around.
    l *= 10000L;
    return Long.valueOf(l);
  }

  @Override
  protected ColumnSortType getType()
  {
    return ColumnSortType.CUSTOM;
  }

  @Override
  protected QuickSearchRenderer createRenderer() {
    // Reads the window from the host the base class stored. The three true flags and the unit are
    // passed to TimeRenderer unchanged.
    return new TimeRenderer(getMap().getWindow(), true, true, true, TimeUnits.Unit.MILLISECONDS);
  }

  @Override
  protected int getPreferredWidth() {
    return 300;
  }

  @Override
  protected int getDefaultSortDirection() {
    return 2;
  }
}
