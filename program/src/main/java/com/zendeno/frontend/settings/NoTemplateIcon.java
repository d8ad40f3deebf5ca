/*
 * Supplies the list-item icon for the no-template case. The image is loaded once into a shared
 * static field that every instance returns.
 */
package com.zendeno.frontend.settings;

import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.settings.common.ListItemIcon;

import javax.swing.Icon;

public class NoTemplateIcon extends ListItemIcon {
    public final static Icon NO_TEMPLATE_ICON = FrontendUi.loadImage("no_template_16.png");

    @Override
    protected Icon getIcon() {
        return NO_TEMPLATE_ICON;
    }
}
