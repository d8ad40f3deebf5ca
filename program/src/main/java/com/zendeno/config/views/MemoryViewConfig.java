package com.zendeno.config.views;

import com.zendeno.config.views.diff.DifferenceSorting;
import com.zendeno.config.views.options.SortMode;
import com.zendeno.model.view.MeasureSettings;
import com.zendeno.session.settings.types.SizeScale;

import org.jdom2.Element;

/**
 * The memory views of all and of recorded objects.
 */
public class MemoryViewConfig extends MeasureSettings {
    /**
     * These initial values are also the defaults that load passes.
     */
    private SizeScale sizeScale = SizeScale.AUTOMATIC;
    private DifferenceSorting differenceSorting = DifferenceSorting.ABSOLUTE;
    private SortMode sortMode = SortMode.NORMAL;

    public MemoryViewConfig() {
        // Both memory views share the fixed settings name "memory".
        super("memory");
    }

    public SizeScale getSizeScale() {
        return sizeScale;
    }

    public void setSizeScale(SizeScale sizeScale) {
        this.sizeScale = sizeScale;
    }

    public DifferenceSorting getDifferenceSorting() {
        return differenceSorting;
    }

    public void setDifferenceSorting(DifferenceSorting differenceSorting) {
        this.differenceSorting = differenceSorting;
    }

    public SortMode getSortMode() {
        return sortMode;
    }

    public void setSortMode(SortMode sortMode) {
        this.sortMode = sortMode;
    }

    @Override
    public void save(Element element) {
        // Measure settings are written first, and this class's keys must not clash with theirs.
        super.save(element);
        writeEnum(element, "sizeScale", sizeScale);
        writeEnum(element, "differenceSorting", differenceSorting);
        writeEnum(element, "sortMode", sortMode);
    }

    @Override
    public void load(Element element) {
        // Load follows the same order and keys as save, passing current values as defaults.
        super.load(element);
        sizeScale = readEnum(element, "sizeScale", sizeScale);
        differenceSorting = readEnum(element, "differenceSorting", differenceSorting);
        sortMode = readEnum(element, "sortMode", sortMode);
    }
}
