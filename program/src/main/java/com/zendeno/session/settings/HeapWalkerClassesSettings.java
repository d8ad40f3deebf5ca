package com.zendeno.session.settings;

import com.zendeno.model.view.MeasureSettings;
import com.zendeno.session.settings.types.SizeScale;

import org.jdom2.Element;

/**
 * The heap walker's classes view.
 */
public class HeapWalkerClassesSettings extends MeasureSettings {
    private SizeScale sizeScale = SizeScale.AUTOMATIC;

    public HeapWalkerClassesSettings() {
        super("heapWalkerClasses");
    }

    public SizeScale getSizeScale() {
        return sizeScale;
    }

    public void setSizeScale(SizeScale sizeScale) {
        this.sizeScale = sizeScale;
    }

    @Override
    public void save(Element element) {
        // sizeScale goes into the same element as the measure settings written by super.save, so
        // its attribute name must stay distinct from theirs.
        super.save(element);
        writeEnum(element, "sizeScale", sizeScale);
    }

    @Override
    public void load(Element element) {
        super.load(element);
        sizeScale = readEnum(element, "sizeScale", sizeScale);
    }
}
