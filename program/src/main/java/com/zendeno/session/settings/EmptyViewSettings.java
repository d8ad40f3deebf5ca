package com.zendeno.session.settings;

import org.jdom2.Element;

/**
 * The settings of a view that stores none: nothing is written or read.
 */
public class EmptyViewSettings extends ViewSettings {
    public EmptyViewSettings(String name) {
        super(name);
    }

    /**
     * With these overridden, save and load are never reached and no child element is written for
     * this view.
     */
    @Override
    public void writeSettings(Element parent) {
    }

    @Override
    public void readSettings(Element parent) {
    }
}
