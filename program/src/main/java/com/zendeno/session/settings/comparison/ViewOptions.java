package com.zendeno.session.settings.comparison;

import com.zendeno.config.views.DifferenceConfig;
import com.zendeno.config.views.diff.DifferenceSorting;
import com.zendeno.model.view.MeasureSettings;
import com.zendeno.session.settings.types.SizeScale;

import org.jdom2.Element;

/**
 * The objects comparison.
 */
public class ViewOptions extends MeasureSettings implements DifferenceConfig {
    /**
     * This view extends MeasureSettings, not BaseOptions, so it repeats the difference fields and
     * has no signature setting.
     */
    private SizeScale sizeScale = SizeScale.AUTOMATIC;
    private DifferenceSorting differenceSorting = DifferenceSorting.ABSOLUTE;
    private boolean showZeroValues = false;

    public ViewOptions() {
        super("objects");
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

    public boolean isShowZeroValues() {
        return showZeroValues;
    }

    public void setShowZeroValues(boolean showZeroValues) {
        this.showZeroValues = showZeroValues;
    }

    @Override
    public void save(Element element) {
        super.save(element);
        writeEnum(element, "sizeScale", sizeScale);
        // The same keys as BaseOptions uses for these two settings; keep them in step so both
        // kinds of view read a stored value alike.
        writeEnum(element, "differenceSorting", differenceSorting);
        writeBoolean(element, "showZeroValues", showZeroValues);
    }

    @Override
    public void load(Element element) {
        super.load(element);
        // Each read falls back to the current value, so attributes missing from the element keep
        // the field defaults.
        sizeScale = readEnum(element, "sizeScale", sizeScale);
        differenceSorting = readEnum(element, "differenceSorting", differenceSorting);
        showZeroValues = readBoolean(element, "showZeroValues", showZeroValues);
    }
}
