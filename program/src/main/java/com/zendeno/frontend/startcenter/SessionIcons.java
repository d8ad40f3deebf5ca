/*
 * Loads one icon per session type on first request and caches it, falling back to a shared empty
 * icon when the type has no icon path.
 */
package com.zendeno.frontend.startcenter;

import com.zendeno.frontend.FrontendUi;
import com.zendeno.session.types.SessionType;

import java.util.EnumMap;

import javax.swing.Icon;

public class SessionIcons {

  private static EnumMap<SessionType,Icon> ICON_CACHE = new EnumMap<SessionType, Icon>(SessionType.class);

  public static Icon getIcon(SessionType sessionType) {
    Icon icon = ICON_CACHE.get(sessionType);
    if (icon == null) {
      String iconPath = sessionType.getIconPath();
      if (iconPath != null) {
        icon = FrontendUi.loadImage(iconPath);
      }
      else {
        icon = FrontendUi.emptyIcon;
      }
      // Empty icons are cached too, so a type without a path is looked up only once.
      ICON_CACHE.put(sessionType, icon);
    }
    return icon;
  }

}
