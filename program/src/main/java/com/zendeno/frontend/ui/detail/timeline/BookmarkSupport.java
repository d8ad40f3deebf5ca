package com.zendeno.frontend.ui.detail.timeline;

import com.zendeno.core.model.ProfilingCommand;

import java.io.File;
import java.io.PrintWriter;
import java.util.List;

/**
 * The bookmarks of a timeline: shown at pixel positions of the time axis, added, edited and
 * removed from it, described in its tool tips and written into its HTML export.
 */
public interface BookmarkSupport {

    /** Writes the bookmarks into an HTML export whose files go to the directory. */
    void writeBookmarks(PrintWriter out, File directory);

    /** The tool tip of the bookmarks at the pixel position, null for none. */
    String getTooltip(int position);

    /** The bookmark within the given number of pixels of the position, null for none. */
    ProfilingCommand findBookmark(int position, int pixels);

    /** The bookmarks between two pixel positions. */
    List getBookmarks(int from, int to);

    /** Adds a bookmark at the time of the pixel position. */
    void addBookmarkAt(int position);

    /**
     * This takes a ready bookmark, unlike addBookmarkAt, which starts from a pixel position.
     */
    void addBookmark(ProfilingCommand command);

    void removeBookmark(ProfilingCommand command);

    /** Whether a bookmark can be placed at the pixel position (within the recorded time). */
    boolean isValidPosition(int position);

    /**
     * The bookmark is one of this timeline's, such as one returned by findBookmark.
     */
    void editBookmark(ProfilingCommand bookmark);

    /** The time of a pixel position as text. */
    String formatPosition(int position);
}
