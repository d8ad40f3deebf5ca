package com.zendeno.frontend.views.common;

import com.zendeno.core.settings.profiling.ElementType;
import com.zendeno.frontend.FrontendUi;

import javax.swing.Icon;

/**
 * The icons of the aggregation levels: methods, classes, packages and components.
 */
public final class ElementIcons {
    /**
     * Loaded once with the class, so every call returns the same icon instances.
     */
    private static final Icon METHOD = FrontendUi.loadImage("method_16.png");
    private static final Icon CLASS = FrontendUi.loadImage("class_16.png");
    private static final Icon PACKAGE = FrontendUi.loadImage("package_16.png");
    private static final Icon COMPONENT = FrontendUi.loadImage("component_16.png");

    private ElementIcons() {
    }

    public static Icon iconFor(ElementType type) {
        // Null, METHOD and any type without an icon of its own get the method icon.
        if (type == null) {
            return METHOD;
        }
        switch (type) {
            case CLASS:
                return CLASS;
            case PACKAGE:
                return PACKAGE;
            case J2EE_COMPONENTS:
                return COMPONENT;
            default:
                return METHOD;
        }
    }
}
