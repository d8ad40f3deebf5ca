/*
 * Loads each attach mode's icon through the frontend image loader on first request, then keeps it
 * in a static map that every caller shares.
 */
package com.zendeno.frontend.sessionsettings;

import com.zendeno.frontend.FrontendUi;
import com.zendeno.session.types.AttachMode;

import java.util.EnumMap;

import javax.swing.Icon;

public class IconCache {
    private static EnumMap<AttachMode, Icon> iconCache = new EnumMap<>(AttachMode.class);

    public static Icon getIcon(AttachMode attachMode) {
        Icon icon = iconCache.get(attachMode);
        if (icon == null) {
            icon = FrontendUi.loadImage(attachMode.getIconPath());
            iconCache.put(attachMode, icon);
        }
        return icon;
    }

}
