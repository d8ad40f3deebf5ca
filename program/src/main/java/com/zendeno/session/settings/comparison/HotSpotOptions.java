package com.zendeno.session.settings.comparison;

import com.zendeno.session.settings.types.Alignment;

import org.jdom2.Element;

/**
 * A hot spot comparison of times.
 */
public class HotSpotOptions extends BaseOptions {
    /**
     * The same timeScale key as FilterOptions, so both views store the time unit alike.
     */
    private Alignment timeScale = Alignment.AUTOMATIC;

    /**
     * The view name comes from the caller, so one class serves several time hot spot views.
     */
    public HotSpotOptions(String name) {
        super(name);
    }

    public Alignment getTimeScale() {
        return timeScale;
    }

    public void setTimeScale(Alignment timeScale) {
        this.timeScale = timeScale;
    }

    @Override
    public void save(Element element) {
        super.save(element);
        writeEnum(element, "timeScale", timeScale);
    }

    @Override
    public void load(Element element) {
        super.load(element);
        timeScale = readEnum(element, "timeScale", timeScale);
    }
}
