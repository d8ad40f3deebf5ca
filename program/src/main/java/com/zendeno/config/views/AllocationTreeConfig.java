package com.zendeno.config.views;

import com.zendeno.session.settings.ViewSettings;
import com.zendeno.session.settings.types.PercentageBase;
import com.zendeno.session.settings.types.SizeScale;

import org.jdom2.Element;

/**
 * An allocation call tree view.
 */
public class AllocationTreeConfig extends ViewSettings {
    private boolean showSizeBar = true;
    private boolean showFullyQualifiedNames = false;
    private boolean showSignature = false;
    private PercentageBase percentageBase = PercentageBase.TOTAL;
    private SizeScale sizeScale = SizeScale.AUTOMATIC;
    /**
     * Cumulated is off by default and is saved and loaded like the other flags.
     */
    private boolean cumulated = false;

    /**
     * The name comes from the caller, so each instance can be saved under its own name.
     */
    public AllocationTreeConfig(String name) {
        super(name);
    }

    public boolean isShowSizeBar() {
        return showSizeBar;
    }

    public void setShowSizeBar(boolean showSizeBar) {
        this.showSizeBar = showSizeBar;
    }

    public boolean isShowFullyQualifiedNames() {
        return showFullyQualifiedNames;
    }

    public void setShowFullyQualifiedNames(boolean showFullyQualifiedNames) {
        this.showFullyQualifiedNames = showFullyQualifiedNames;
    }

    public boolean isShowSignature() {
        return showSignature;
    }

    public void setShowSignature(boolean showSignature) {
        this.showSignature = showSignature;
    }

    public PercentageBase getPercentageBase() {
        return percentageBase;
    }

    public void setPercentageBase(PercentageBase percentageBase) {
        this.percentageBase = percentageBase;
    }

    public SizeScale getSizeScale() {
        return sizeScale;
    }

    public void setSizeScale(SizeScale sizeScale) {
        this.sizeScale = sizeScale;
    }

    public boolean isCumulated() {
        return cumulated;
    }

    public void setCumulated(boolean cumulated) {
        this.cumulated = cumulated;
    }

    @Override
    public void save(Element element) {
        // Super is called first, as in the other view configs, and the base entries share this
        // element.
        super.save(element);
        writeBoolean(element, "showSizeBar", showSizeBar);
        writeBoolean(element, "showFullyQualifiedNames", showFullyQualifiedNames);
        writeBoolean(element, "showSignature", showSignature);
        writeEnum(element, "percentageBase", percentageBase);
        writeEnum(element, "sizeScale", sizeScale);
        // A key added here needs the same key in load, or the value is written but never read
        // back.
        writeBoolean(element, "cumulated", cumulated);
    }

    @Override
    public void load(Element element) {
        // Each field passes its current value as the default when it is read.
        super.load(element);
        showSizeBar = readBoolean(element, "showSizeBar", showSizeBar);
        showFullyQualifiedNames = readBoolean(element, "showFullyQualifiedNames", showFullyQualifiedNames);
        showSignature = readBoolean(element, "showSignature", showSignature);
        percentageBase = readEnum(element, "percentageBase", percentageBase);
        sizeScale = readEnum(element, "sizeScale", sizeScale);
        cumulated = readBoolean(element, "cumulated", cumulated);
    }
}
