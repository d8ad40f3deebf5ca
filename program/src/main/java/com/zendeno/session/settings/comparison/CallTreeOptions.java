package com.zendeno.session.settings.comparison;

import org.jdom2.Element;

/**
 * A call tree comparison.
 */
public class CallTreeOptions extends BaseOptions {
    /**
     * The size bar is the one flag here that defaults to on.
     */
    private boolean showSizeBar = true;
    private boolean showFullyQualifiedNames = false;
    private boolean showCommonCallStacksOnly = false;

    public CallTreeOptions(String name) {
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

    public boolean isShowCommonCallStacksOnly() {
        return showCommonCallStacksOnly;
    }

    public void setShowCommonCallStacksOnly(boolean showCommonCallStacksOnly) {
        this.showCommonCallStacksOnly = showCommonCallStacksOnly;
    }

    @Override
    public void save(Element element) {
        // The base attributes go on the same element first, so these keys must not clash with any
        // key of BaseOptions or ViewSettings.
        super.save(element);
        writeBoolean(element, "showSizeBar", showSizeBar);
        writeBoolean(element, "showFullyQualifiedNames", showFullyQualifiedNames);
        writeBoolean(element, "showCommonCallStacksOnly", showCommonCallStacksOnly);
    }

    @Override
    public void load(Element element) {
        super.load(element);
        // Each read falls back to the current value, so an older session file without these
        // attributes keeps the defaults.
        showSizeBar = readBoolean(element, "showSizeBar", showSizeBar);
        showFullyQualifiedNames = readBoolean(element, "showFullyQualifiedNames", showFullyQualifiedNames);
        showCommonCallStacksOnly = readBoolean(element, "showCommonCallStacksOnly", showCommonCallStacksOnly);
    }
}
