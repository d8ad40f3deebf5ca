package com.zendeno.model.view;

import com.zendeno.model.view.options.PrimaryMeasure;
import com.zendeno.session.settings.ViewSettings;

import org.jdom2.Element;

/**
 * A view with a class table: the measure it shows first.
 */
public class MeasureSettings extends ViewSettings {
    /**
     * Starting value, which load also hands to readEnum along with the key.
     */
    private PrimaryMeasure primaryMeasure = PrimaryMeasure.INSTANCE_COUNT;

    public MeasureSettings(String name) {
        super(name);
    }

    public PrimaryMeasure getPrimaryMeasure() {
        return primaryMeasure;
    }

    public void setPrimaryMeasure(PrimaryMeasure primaryMeasure) {
        this.primaryMeasure = primaryMeasure;
    }

    @Override
    public void save(Element element) {
        // The superclass writes its keys into the same element first, so no key here may reuse one
        // of its names.
        super.save(element);
        writeEnum(element, "primaryMeasure", primaryMeasure);
    }

    @Override
    public void load(Element element) {
        super.load(element);
        // Reads the key that save writes; a rename has to change both.
        primaryMeasure = readEnum(element, "primaryMeasure", primaryMeasure);
    }
}
