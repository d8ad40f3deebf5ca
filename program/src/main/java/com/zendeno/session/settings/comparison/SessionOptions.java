package com.zendeno.session.settings.comparison;

import com.zendeno.session.settings.types.SizeScale;

import org.jdom2.Element;

/**
 * The allocation call tree comparison.
 */
public class SessionOptions extends CallTreeOptions {
    private SizeScale sizeScale = SizeScale.AUTOMATIC;
    /**
     * Off by default; an older session file without the attribute leaves it off.
     */
    private boolean cumulateAllocations = false;

    public SessionOptions() {
        super("allocationCallTree");
    }

    public SizeScale getSizeScale() {
        return sizeScale;
    }

    public void setSizeScale(SizeScale sizeScale) {
        this.sizeScale = sizeScale;
    }

    public boolean isCumulateAllocations() {
        return cumulateAllocations;
    }

    public void setCumulateAllocations(boolean cumulateAllocations) {
        this.cumulateAllocations = cumulateAllocations;
    }

    @Override
    public void save(Element element) {
        super.save(element);
        // Written after the call tree and base attributes on the same element, so sizeScale and
        // cumulateAllocations must stay distinct from their keys.
        writeEnum(element, "sizeScale", sizeScale);
        writeBoolean(element, "cumulateAllocations", cumulateAllocations);
    }

    @Override
    public void load(Element element) {
        super.load(element);
        sizeScale = readEnum(element, "sizeScale", sizeScale);
        cumulateAllocations = readBoolean(element, "cumulateAllocations", cumulateAllocations);
    }
}
