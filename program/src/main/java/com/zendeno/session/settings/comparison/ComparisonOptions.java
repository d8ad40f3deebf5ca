package com.zendeno.session.settings.comparison;

import com.zendeno.session.settings.types.SizeScale;

import org.jdom2.Element;

/**
 * The allocation hot spot comparison.
 */
public class ComparisonOptions extends BaseOptions {
    /**
     * The default also stands when a stored element has no sizeScale attribute.
     */
    private SizeScale sizeScale = SizeScale.AUTOMATIC;

    public ComparisonOptions() {
        // The view name is fixed here rather than passed in, unlike HotSpotOptions.
        super("allocationHotSpots");
    }

    public SizeScale getSizeScale() {
        return sizeScale;
    }

    public void setSizeScale(SizeScale sizeScale) {
        this.sizeScale = sizeScale;
    }

    @Override
    public void save(Element element) {
        super.save(element);
        writeEnum(element, "sizeScale", sizeScale);
    }

    @Override
    public void load(Element element) {
        super.load(element);
        sizeScale = readEnum(element, "sizeScale", sizeScale);
    }
}
