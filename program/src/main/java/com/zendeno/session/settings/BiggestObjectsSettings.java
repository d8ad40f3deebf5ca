package com.zendeno.session.settings;

import com.zendeno.session.settings.types.PercentageBase;
import com.zendeno.session.settings.types.SizeScale;

import org.jdom2.Element;

/**
 * The heap walker's biggest objects view.
 */
public class BiggestObjectsSettings extends ViewSettings {
    /**
     * Defaults: automatic size scale, object ids hidden, retained size bar shown, percentages of
     * the total.
     */
    private SizeScale sizeScale = SizeScale.AUTOMATIC;
    private boolean showObjectIds = false;
    private boolean showRetainedSizeBar = true;
    private PercentageBase percentageBase = PercentageBase.TOTAL;

    public BiggestObjectsSettings() {
        super("biggestObjects");
    }

    public SizeScale getSizeScale() {
        return sizeScale;
    }

    public void setSizeScale(SizeScale sizeScale) {
        this.sizeScale = sizeScale;
    }

    public boolean isShowObjectIds() {
        return showObjectIds;
    }

    public void setShowObjectIds(boolean showObjectIds) {
        this.showObjectIds = showObjectIds;
    }

    public boolean isShowRetainedSizeBar() {
        return showRetainedSizeBar;
    }

    public void setShowRetainedSizeBar(boolean showRetainedSizeBar) {
        this.showRetainedSizeBar = showRetainedSizeBar;
    }

    public PercentageBase getPercentageBase() {
        return percentageBase;
    }

    public void setPercentageBase(PercentageBase percentageBase) {
        this.percentageBase = percentageBase;
    }

    @Override
    public void save(Element element) {
        // super.save writes the base view attributes into the same element, so attribute names
        // here must not clash with theirs.
        super.save(element);
        writeEnum(element, "sizeScale", sizeScale);
        writeBoolean(element, "showObjectIds", showObjectIds);
        writeBoolean(element, "showRetainedSizeBar", showRetainedSizeBar);
        writeEnum(element, "percentageBase", percentageBase);
    }

    @Override
    public void load(Element element) {
        super.load(element);
        // Each read gets the field's current value as its fallback, so the field defaults below
        // stand wherever nothing is stored.
        sizeScale = readEnum(element, "sizeScale", sizeScale);
        showObjectIds = readBoolean(element, "showObjectIds", showObjectIds);
        showRetainedSizeBar = readBoolean(element, "showRetainedSizeBar", showRetainedSizeBar);
        percentageBase = readEnum(element, "percentageBase", percentageBase);
    }
}
