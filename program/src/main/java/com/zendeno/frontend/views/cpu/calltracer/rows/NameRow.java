package com.zendeno.frontend.views.cpu.calltracer.rows;

import com.zendeno.frontend.views.cpu.calltracer.filter.HiddenFilter;

/**
 * A package row of the call tracer: consecutive calls into classes of one package within a
 * thread row. Its children are the class rows.
 */
public class NameRow extends FilterRow<String> {

    public NameRow(String packageName, long time) {
        super(packageName, time);
    }

    /**
     * Narrows the children of a package row to class rows.
     */
    public void addChild(CallRow row) {
        super.addChild(row);
    }

    @Override
    public HiddenFilter getFilter() {
        return HiddenFilter.forPackage(getKey());
    }

    @Override
    public String toString() {
        // An empty name is the default package.
        return getKey().length() == 0 ? "<default package>" : getKey();
    }
}
