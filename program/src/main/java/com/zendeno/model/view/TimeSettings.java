package com.zendeno.model.view;

import com.zendeno.config.views.options.GridLines;
import com.zendeno.model.view.options.BookmarkMode;
import com.zendeno.session.settings.ViewSettings;

import org.jdom2.Element;

/**
 * The time axis of a view: grid lines, bookmarks and whether the whole time range is scaled to fit.
 */
public class TimeSettings extends ViewSettings {
    /**
     * These defaults apply to every view built on this class, time lines included.
     */
    private GridLines gridMode = GridLines.MAJOR;
    private BookmarkMode bookmarkMode = BookmarkMode.LINES;
    private boolean scaleToFit = false;

    public TimeSettings(String name) {
        super(name);
    }

    public GridLines getGridMode() {
        return gridMode;
    }

    public void setGridMode(GridLines gridMode) {
        this.gridMode = gridMode;
    }

    public BookmarkMode getBookmarkMode() {
        return bookmarkMode;
    }

    public void setBookmarkMode(BookmarkMode bookmarkMode) {
        this.bookmarkMode = bookmarkMode;
    }

    public boolean isScaleToFit() {
        return scaleToFit;
    }

    public void setScaleToFit(boolean scaleToFit) {
        this.scaleToFit = scaleToFit;
    }

    @Override
    public void save(Element element) {
        // The ViewSettings keys come first; subclasses append theirs after this, all into one
        // element.
        super.save(element);
        writeEnum(element, "gridMode", gridMode);
        writeEnum(element, "bookmarkMode", bookmarkMode);
        writeBoolean(element, "scaleToFit", scaleToFit);
    }

    @Override
    public void load(Element element) {
        super.load(element);
        // load reads the same three keys save writes, in the same order; renaming one in only one
        // place loses the stored value.
        gridMode = readEnum(element, "gridMode", gridMode);
        bookmarkMode = readEnum(element, "bookmarkMode", bookmarkMode);
        scaleToFit = readBoolean(element, "scaleToFit", scaleToFit);
    }
}
