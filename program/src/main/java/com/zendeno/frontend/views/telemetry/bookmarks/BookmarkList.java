package com.zendeno.frontend.views.telemetry.bookmarks;

import com.welneria.framework.gui.menu.MenuBuilder;
import com.zendeno.core.model.ProfilingCommand;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.bookmark.action.EditBookmarkAction;
import com.zendeno.frontend.bookmark.action.RemoveBookmarkAction;
import com.zendeno.frontend.table.ContextMenuBuilder;
import com.zendeno.frontend.table.SortableTableModel;
import com.zendeno.frontend.table.TableHost;
import com.zendeno.frontend.detail.FilterSectionPanel;
import com.zendeno.frontend.views.base.bookmark.Bookmark;
import com.zendeno.frontend.views.base.bookmark.BookmarkView;
import com.zendeno.frontend.views.common.widgets.BookmarkDialog;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

/**
 * The table of the session's bookmarks (the profiling commands the main panel keeps), one row a
 * bookmark with its name and time. The selected bookmarks are edited (double click or the edit
 * action) and removed from here; {@link #reload()} reads the bookmarks again.
 */
@SuppressWarnings("serial")
public class BookmarkList extends TableHost<FrontendWindow, Bookmark> implements BookmarkView {

    private EditBookmarkAction editAction;
    private RemoveBookmarkAction removeAction;
    private BookmarkDialog dialog;

    public BookmarkList(FilterSectionPanel<FrontendWindow> section) {
        super(section);
    }

    @Override
    protected SortableTableModel createTableModel() {
        // The Bookmark model supplies the rows.
        return new Bookmark(this);
    }

    @Override
    protected void createActions() {
        super.createActions();
        editAction = new EditBookmarkAction(this);
        removeAction = new RemoveBookmarkAction(this);
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        getTable().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // A double left click edits; with more or fewer than one row selected,
                // editSelected does nothing.
                if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e)) {
                    editSelected();
                }
            }
        });
    }

    @Override
    public boolean isMultiSelection() {
        return true;
    }

    @Override
    protected ContextMenuBuilder createContextMenu() {
        return new ContextMenuBuilder(this, true) {
            @Override
            protected void populateMenu(MenuBuilder contextMenu) {
                // The table's own actions come first, then a separator, then the base class's
                // entries.
                contextMenu.add(editAction, MenuBuilder.DEFAULT_SECTION);
                contextMenu.add(removeAction, MenuBuilder.DEFAULT_SECTION);
                contextMenu.addSeparator(MenuBuilder.DEFAULT_SECTION);
                super.populateMenu(contextMenu);
            }
        };
    }

    @Override
    protected void onSelectionChanged() {
        super.onSelectionChanged();
        int count = getTable().getSelectedRowCount();
        // Editing needs exactly one selected row; removing needs at least one.
        editAction.setEnabled(count == 1);
        removeAction.setEnabled(count > 0);
    }

    /** Reads the bookmarks of the session again, sorted by time. */
    public void reload() {
        getTableModel().updateRows(getWindow().getMainPanel().getSortedItems());
        // Updating the rows can change the selection, so the actions are enabled or disabled
        // again.
        onSelectionChanged();
    }

    /** Lays the table out again after a reload, while the view is being shown. */
    public void refreshView() {
        refreshLayout();
    }

    public void editSelected() {
        List<ProfilingCommand> selected = getSelectedBookmarks();
        // Callers other than the mouse listener can get here with any selection.
        if (selected.size() != 1) {
            return;
        }
        ProfilingCommand bookmark = selected.get(0);
        if (dialog == null) {
            // Created once, with the window of the first edit as its owner, and reused afterwards.
            dialog = BookmarkDialog.create(SwingUtilities.getWindowAncestor(this));
        }
        dialog.setBookmark(bookmark);
        dialog.setVisible(true);
        // Listeners are told and the table is reloaded only if the dialog was confirmed.
        if (dialog.isConfirmed()) {
            getWindow().notifyListeners(bookmark, this);
            reload();
        }
    }

    public void removeSelected() {
        // The selection is collected before the first removal, so removing does not change the
        // list being walked.
        for (ProfilingCommand bookmark : getSelectedBookmarks()) {
            // Each bookmark is removed with this view as the source; the table is reloaded once,
            // after all removals.
            getWindow().getMainPanel().removeItem(bookmark, this);
        }
        reload();
    }

    private List<ProfilingCommand> getSelectedBookmarks() {
        JTable table = getTable();
        List<ProfilingCommand> result = new ArrayList<ProfilingCommand>();
        for (int row : table.getSelectedRows()) {
            // View rows are turned into model rows, since the table may be sorted.
            result.add((ProfilingCommand)getTableModel().getRowObject(table.convertRowIndexToModel(row)));
        }
        return result;
    }
}
