package com.zendeno.frontend.views.base.bookmark;

import com.zendeno.core.model.ProfilingCommand;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.bookmark.column.BookmarkColumn;
import com.zendeno.frontend.bookmark.column.TimeColumn;
import com.zendeno.frontend.table.ColumnDefinition;
import com.zendeno.frontend.table.SortableTableModel;
import com.zendeno.frontend.table.TableHost;

import java.util.List;

/**
 * The model of a bookmark table: one row for each bookmark (a {@link ProfilingCommand}), with its
 * name and color, and its time.
 */
public class Bookmark extends SortableTableModel<ProfilingCommand> {

    public Bookmark(TableHost<FrontendWindow, Bookmark> host) {
        super(host);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void collectColumns(List<ColumnDefinition<ProfilingCommand>> columns) {
        // The cast relies on getHost returning the host passed to the constructor, which has this
        // type.
        TableHost<FrontendWindow, Bookmark> host = (TableHost<FrontendWindow, Bookmark>) getHost();
        // Column order: the bookmark with its name and color, then its time.
        columns.add(new BookmarkColumn(host));
        columns.add(new TimeColumn(host));
    }
}
