package com.zendeno.session.settings.comparison;

import com.zendeno.config.views.DifferenceConfig;
import com.zendeno.config.views.diff.DifferenceSorting;
import com.zendeno.session.settings.ViewSettings;

import org.jdom2.Element;

/**
 * A comparison view: the signature and the difference column.
 */
public class BaseOptions extends ViewSettings implements DifferenceConfig {
    /**
     * The signature and zero-value rows are hidden unless the user turns them on.
     */
    private boolean showSignature = false;
    private DifferenceSorting differenceSorting = DifferenceSorting.ABSOLUTE;
    private boolean showZeroValues = false;

    public BaseOptions(String name) {
        super(name);
    }

    public boolean isShowSignature() {
        return showSignature;
    }

    public void setShowSignature(boolean showSignature) {
        this.showSignature = showSignature;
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
        // These attribute names are what the session file stores, so renaming one leaves stored
        // values unread; they share the element with the view's own and subclass attributes.
        writeBoolean(element, "showSignature", showSignature);
        writeEnum(element, "differenceSorting", differenceSorting);
        writeBoolean(element, "showZeroValues", showZeroValues);
    }

    @Override
    public void load(Element element) {
        super.load(element);
        // The current field value is passed as the fallback, so an absent attribute keeps the
        // default from the field declaration.
        showSignature = readBoolean(element, "showSignature", showSignature);
        differenceSorting = readEnum(element, "differenceSorting", differenceSorting);
        showZeroValues = readBoolean(element, "showZeroValues", showZeroValues);
    }
}
