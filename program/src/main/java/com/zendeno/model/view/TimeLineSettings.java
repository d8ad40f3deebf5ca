package com.zendeno.model.view;

import com.zendeno.model.view.options.BackgroundMode;

import org.jdom2.Element;

/**
 * A time line view: the time axis and the background of the rows.
 */
public class TimeLineSettings extends TimeSettings {
    /**
     * Subclasses such as ThreadsHistoryConfig add their keys to the same element, so the name
     * backgroundMode is taken.
     */
    private BackgroundMode backgroundMode = BackgroundMode.ALTERNATING;

    public TimeLineSettings(String name) {
        super(name);
    }

    public BackgroundMode getBackgroundMode() {
        return backgroundMode;
    }

    public void setBackgroundMode(BackgroundMode backgroundMode) {
        this.backgroundMode = backgroundMode;
    }

    @Override
    public void save(Element element) {
        // Time axis keys are written first, then the background.
        super.save(element);
        writeEnum(element, "backgroundMode", backgroundMode);
    }

    @Override
    public void load(Element element) {
        super.load(element);
        // The key must match the one save writes.
        backgroundMode = readEnum(element, "backgroundMode", backgroundMode);
    }
}
