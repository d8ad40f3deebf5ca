package com.zendeno.frontend.views.base.bookmark;

/**
 * A view that lists bookmarks, as its edit and remove actions see it: both act on the bookmarks
 * selected in it.
 */
public interface BookmarkView {

    /** Opens the selected bookmark for editing. */
    void editSelected();

    /** Removes the selected bookmarks. */
    void removeSelected();
}
