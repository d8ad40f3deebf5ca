package com.zendeno.session.settings;

import com.zendeno.session.settings.types.SizeScale;

import org.jdom2.Element;

/**
 * The heap walker's reference views and reference graph. Instances are loaded in blocks of the
 * instance block size.
 */
public class ReferenceViewSettings extends ViewSettings {
    /**
     * The largest block size and warning threshold that the settings offer.
     */
    public static final int MAX_VALUE = 1000000;

    private SizeScale sizeScale = SizeScale.AUTOMATIC;
    private boolean showObjectIds = false;
    private boolean showDeclaringClass = true;
    private boolean showNullFields = false;
    /**
     * 100 instances per block by default, so 250 instances load in three blocks.
     */
    private int instanceBlockSize = 100;
    private boolean compactCollectionReferences = true;
    private boolean graphShowObjectIds = false;
    private boolean graphShortenPackages = true;
    /**
     * By default the warning threshold is 1000 references.
     */
    private int referenceWarningThreshold = 1000;
    private boolean showWeak = false;

    public ReferenceViewSettings() {
        super("references");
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

    public boolean isShowDeclaringClass() {
        return showDeclaringClass;
    }

    public void setShowDeclaringClass(boolean showDeclaringClass) {
        this.showDeclaringClass = showDeclaringClass;
    }

    public boolean isShowNullFields() {
        return showNullFields;
    }

    public void setShowNullFields(boolean showNullFields) {
        this.showNullFields = showNullFields;
    }

    /** Sizes are shown in the reference views (in the size scale); the reference trees show transitive references with them. */
    public boolean isSizeShown() {
        // A constant, not stored, so it is always on.
        return true;
    }

    /** GC roots are asked for with an object's incoming references. */
    public boolean isShowGcRoots() {
        // A constant, not stored, so it is always on.
        return true;
    }

    /**
     * Whether the outgoing references view lists every reference field of an object, those with
     * null values too: the null fields option.
     */
    public boolean isExpandingFields() {
        // Mirrors showNullFields, so it needs no attribute of its own and changes with
        // setShowNullFields.
        return showNullFields;
    }

    public int getInstanceBlockSize() {
        return instanceBlockSize;
    }

    /**
     * The value is stored as given; MAX_VALUE is not checked here.
     */
    public void setInstanceBlockSize(int instanceBlockSize) {
        this.instanceBlockSize = instanceBlockSize;
    }

    public boolean isCompactCollectionReferences() {
        return compactCollectionReferences;
    }

    public void setCompactCollectionReferences(boolean compactCollectionReferences) {
        this.compactCollectionReferences = compactCollectionReferences;
    }

    public boolean isGraphShowObjectIds() {
        return graphShowObjectIds;
    }

    public void setGraphShowObjectIds(boolean graphShowObjectIds) {
        this.graphShowObjectIds = graphShowObjectIds;
    }

    public boolean isGraphShortenPackages() {
        return graphShortenPackages;
    }

    public void setGraphShortenPackages(boolean graphShortenPackages) {
        this.graphShortenPackages = graphShortenPackages;
    }

    public int getReferenceWarningThreshold() {
        return referenceWarningThreshold;
    }

    /**
     * The value is stored as given; MAX_VALUE is not checked here.
     */
    public void setReferenceWarningThreshold(int referenceWarningThreshold) {
        this.referenceWarningThreshold = referenceWarningThreshold;
    }

    /**
     * Whether the outgoing reference tree shows weak references as such; it then leaves them
     * folded when it expands a path, as it does with cycles. Off unless the stored settings say so.
     */
    public boolean isShowWeak() {
        // No setter exists, so only load changes this value.
        return showWeak;
    }

    /**
     * Whether the cumulated reference views load their references through the view's filter.
     */
    public boolean isFiltered() {
        // A constant, not stored, so it is always off.
        return false;
    }

    @Override
    public void save(Element element) {
        super.save(element);
        writeEnum(element, "sizeScale", sizeScale);
        writeBoolean(element, "showObjectIds", showObjectIds);
        writeBoolean(element, "showDeclaringClass", showDeclaringClass);
        writeBoolean(element, "showNullFields", showNullFields);
        writeInt(element, "instanceBlockSize", instanceBlockSize);
        writeBoolean(element, "compactCollectionReferences", compactCollectionReferences);
        writeBoolean(element, "graphShowObjectIds", graphShowObjectIds);
        writeBoolean(element, "graphShortenPackages", graphShortenPackages);
        writeInt(element, "referenceWarningThreshold", referenceWarningThreshold);
        // showWeak is written back, so a true value that was loaded survives the next save.
        writeBoolean(element, "showWeak", showWeak);
    }

    @Override
    public void load(Element element) {
        super.load(element);
        sizeScale = readEnum(element, "sizeScale", sizeScale);
        showObjectIds = readBoolean(element, "showObjectIds", showObjectIds);
        showDeclaringClass = readBoolean(element, "showDeclaringClass", showDeclaringClass);
        showNullFields = readBoolean(element, "showNullFields", showNullFields);
        // The current block size is the fallback for a missing value.
        instanceBlockSize = readInt(element, "instanceBlockSize", instanceBlockSize);
        compactCollectionReferences = readBoolean(element, "compactCollectionReferences", compactCollectionReferences);
        graphShowObjectIds = readBoolean(element, "graphShowObjectIds", graphShowObjectIds);
        graphShortenPackages = readBoolean(element, "graphShortenPackages", graphShortenPackages);
        referenceWarningThreshold = readInt(element, "referenceWarningThreshold", referenceWarningThreshold);
        showWeak = readBoolean(element, "showWeak", showWeak);
    }
}
