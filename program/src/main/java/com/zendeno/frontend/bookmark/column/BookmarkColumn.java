/*
 * Column that shows each command itself as a colour swatch, highlighted when the command's kind is
 * BOOKMARK. Its comparator orders commands by name.
 */
package com.zendeno.frontend.bookmark.column;

import com.welneria.framework.gui.Renderers;
import com.welneria.framework.gui.quicksearch.QuickSearchRenderer;
import com.zendeno.core.model.ProfilingCommand;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.table.ColumnSortType;
import com.zendeno.frontend.table.TableHost;
import com.zendeno.frontend.views.base.bookmark.Bookmark;

import java.awt.Color;

public class BookmarkColumn extends AbstractBookmarkColumn
{
  public BookmarkColumn(TableHost<FrontendWindow, Bookmark> tableHost)
  {
    super("Bookmark", tableHost);
  }

  @Override
  public Object getValue(ProfilingCommand command)
  {
    // The whole command is the cell value, because the renderer reads both the colour and the kind
    // from it.
    return command;
  }

  @Override
  protected ColumnSortType getType()
  {
    return ColumnSortType.CUSTOM;
  }

  @Override
  protected QuickSearchRenderer createRenderer() {
    return new BookmarkCellRenderer();
  }

  @Override
  public int compare(ProfilingCommand first, ProfilingCommand second)
  {
    // Plain String.compareTo, so case matters. For example, "Zeta" comes before "alpha", since
    // upper-case letters have lower character codes.
    return first.getName().compareTo(second.getName());
  }

  @Override
  protected int getDefaultSortDirection() {
    return -1;
  }

  /**
   * Casts each cell value to ProfilingCommand. The cast works because getValue returns the command
   * itself; any other value type would throw ClassCastException.
   */
  private static class BookmarkCellRenderer extends Renderers.ColorRenderer
  {
    @Override
    protected Color getColor(Object value)
    {
      return ((ProfilingCommand)value).getColor();
    }

    @Override
    protected boolean isHighlighted(Object value)
    {
      return ((ProfilingCommand)value).getKind() == ProfilingCommand.BOOKMARK;
    }
  }
}
