/*
 * Gives any BaseAction the name, tooltip text and icons of the show-paths-to-GC-root command, so
 * several actions can share one appearance.
 */
package com.zendeno.frontend.reference.actions;

import com.welneria.framework.gui.BaseAction;
import com.zendeno.frontend.FrontendUi;

import javax.swing.Icon;

public class PathToGcRootConfigurer
{
    /**
     * Both icons are loaded once when the class initializes, and the same Icon instances are
     * handed to every configured action.
     */
    private static final Icon largeIcon = FrontendUi.loadImage("path_to_root_24.png");
    private static final Icon smallIcon = FrontendUi.loadImage("path_to_root_16.png");

    public static void configure(BaseAction action)
    {
        action.putValue("Name", "Show Paths To GC Root");
        action.putValue("ShortDescription", "Show a path to garbage collector roots for the selected object.");
        action.putValue("SmallIcon", smallIcon);
        action.putValue("largeIcon", largeIcon);
    }
}
