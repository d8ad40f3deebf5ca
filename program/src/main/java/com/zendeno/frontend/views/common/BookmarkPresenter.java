/*
 * Connects a timeline view to the bookmarks kept by the window's main panel, converting between
 * pixel positions, offset-relative times and absolute times. Pixel positions go through the zoom
 * state's scale, origin and offset before bookmarks are looked up, added or shown as tooltips.
 * writeBookmarks emits them as HTML with colored markers, and editBookmark shows one dialog that
 * is created lazily and then reused.
 */
package com.zendeno.frontend.views.common;

import com.welneria.framework.gui.ColorMarker;
import com.zendeno.core.model.CommandType;
import com.zendeno.core.model.ProfilingCommand;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.MainPanel;
import com.zendeno.frontend.ui.detail.timeline.BookmarkSupport;
import com.zendeno.frontend.view.detail.timeline.TimelineView;
import com.zendeno.frontend.view.detail.timeline.ZoomState;
import com.zendeno.frontend.views.common.format.TimeFormatter;
import com.zendeno.frontend.views.common.widgets.BookmarkDialog;

import java.awt.BasicStroke;
import java.awt.Color;
import java.io.File;
import java.io.PrintWriter;
import java.util.List;
import javax.swing.JComponent;

public class BookmarkPresenter implements BookmarkSupport {

    private TimelineView<FrontendWindow, ?> panel;
    private BookmarkDialog detailDialog;

    public BookmarkPresenter(TimelineView<FrontendWindow, ?> panel) {
        this.panel = panel;
    }

    @Override
    public void writeBookmarks(PrintWriter out, File directory) {
        List<ProfilingCommand> bookmarks = getBookmarkSource().getSortedItems();
        ZoomState zoomState = panel.getZoomState();
        // Bookmarks are written only if there are any and either the bookmarks or the bookmark
        // list are shown.
        if (bookmarks.size() > 0 && (zoomState.isBookmarksShown() || zoomState.isBookmarkListShown())) {
            out.print("<p><b>Bookmarks:</b><br /><br />");
            for (ProfilingCommand cmd : bookmarks) {
                Color color = cmd.getColor();
                ColorMarker marker = new ColorMarker(color, null);
                BasicStroke stroke = cmd.getStroke();
                if (stroke.getDashArray() != null) {
                    // Dashed strokes produce a dashed marker, so the export matches how the
                    // bookmark is drawn.
                    marker.setDashed(true);
                }
                marker.write(out, directory);
                out.print("at ");
                // The printed time is relative to the zoom offset, matching the timeline's axis.
                out.print(zoomState.formatTime(cmd.getPosition() - zoomState.getOffset()));
                out.print(": ");
                out.print(cmd.getText());
                out.println("<br />");
            }
            out.print("</p>");
        }
    }

    @Override
    public String getTooltip(int position) {
        ZoomState zoomState = panel.getZoomState();
        double scale = zoomState.getScale();
        int offset = zoomState.getOffset();
        // Example: scale 2.0, pixel origin 10, offset 100, position 60 gives time 50*2+100 = 200;
        // range is 3 pixels times the scale, 6, so bookmarks in 194..206 are checked.
        int time = (int)((position - zoomState.getPixelOrigin()) * scale) + offset;
        int range = (int)(3.0 * scale);
        List<ProfilingCommand> bookmarks = getBookmarkSource().getItemsBetween(time - range, time + range);
        if (bookmarks.size() > 0) {
            ProfilingCommand command = findNearestBookmark(bookmarks, time);
            return command.getText();
        }
        return null;
    }

    private ProfilingCommand findNearestBookmark(List<ProfilingCommand> bookmarks, int time) {
        int minimumDelta = Integer.MAX_VALUE;
        ProfilingCommand result = null;
        for (ProfilingCommand command : bookmarks) {
            int delta = Math.abs(command.getPosition() - time);
            // The strict comparison keeps the earliest listed bookmark on ties; an empty list
            // gives null.
            if (delta < minimumDelta) {
                minimumDelta = delta;
                result = command;
            }
        }
        return result;
    }

    @Override
    public ProfilingCommand findBookmark(int position, int pixels) {
        ZoomState zoomState = panel.getZoomState();
        // The time is relative to the offset here; getBookmarks adds the offset itself, so only
        // the nearest search gets time plus offset.
        int time = zoomState.pixelToTime(position);
        int factor = (int)(pixels * zoomState.getScale());
        List<ProfilingCommand> bookmarks = getBookmarks(time - factor, time + factor);
        if (bookmarks.size() > 0) {
            return findNearestBookmark(bookmarks, time + zoomState.getOffset());
        } else {
            return null;
        }
    }

    @Override
    public List getBookmarks(int from, int to) {
        ZoomState zoomState = panel.getZoomState();
        int offset = zoomState.getOffset();
        return getBookmarkSource().getItemsBetween(from + offset, to + offset);
    }

    @Override
    public void addBookmarkAt(int position) {
        ZoomState zoomState = panel.getZoomState();
        // New bookmarks store absolute time, so the offset is added to the pixel's time.
        int time = zoomState.pixelToTime(position) + zoomState.getOffset();
        ProfilingCommand bookmark = new ProfilingCommand(CommandType.INTERACTIVE, time);
        addBookmark(bookmark);
    }

    private MainPanel getBookmarkSource() {
        return panel.getWindow().getMainPanel();
    }

    private FrontendWindow getView() {
        return panel.getWindow();
    }

    @Override
    public void addBookmark(ProfilingCommand command) {
        // panel must be a JComponent subclass for this cast and the one in removeBookmark.
        getBookmarkSource().addItem(command, (JComponent) panel);
    }

    @Override
    public void removeBookmark(ProfilingCommand command) {
        getView().getMainPanel().removeItem(command, (JComponent) panel);
    }

    @Override
    public boolean isValidPosition(int position) {
        if (position <= 0) {
            return false;
        } else {
            ZoomState zoomState = panel.getZoomState();
            // Valid positions are above zero and, once shifted by the offset, before the elapsed
            // time.
            return position + zoomState.getOffset() < getBookmarkSource().getElapsedTime();
        }
    }

    @Override
    public void editBookmark(ProfilingCommand bookmark) {
        if (detailDialog == null) {
            detailDialog = BookmarkDialog.create(panel.getWindow().getFrame());
        }
        detailDialog.setBookmark(bookmark);
        detailDialog.setVisible(true);
        // Listeners are notified only when the dialog is confirmed.
        if (detailDialog.isConfirmed()) {
            panel.getWindow().notifyListeners(bookmark, (JComponent) panel);
        }
    }

    @Override
    public String formatPosition(int position) {
        // Example: position 500 at 2.0 units per pixel formats 250.
        return TimeFormatter.format((long)(position / panel.getZoomState().getUnitsPerPixel()), panel.getWindow());
    }
}
