/*
 * Session kinds, each with a stored key, a label returned by toString, an icon path and an
 * AttachMode. forMode filters all constants by their mode. UNKNOWN has an empty key and a null
 * mode, so it only matches a null mode.
 */
package com.zendeno.session.types;

import com.welneria.framework.constants.JDomConstant;
import com.install4j.api.Util;

import java.util.ArrayList;
import java.util.List;

public enum SessionType implements JDomConstant {
  UNKNOWN("", "unknown", null, null),
  LOCAL_ATTACH("6", "Select from all local JVMs", "session_local_attach_16.png", AttachMode.ATTACH),
  REMOTE_ATTACH("2", "Attach to profiled JVM (local or remote)", "session_remote_attach_16.png", AttachMode.ATTACH),
  APPLICATION("1", "Application", "session_application_16.png", AttachMode.LAUNCH),
  APPLET("3", "Applet", "session_applet_16.png", AttachMode.LAUNCH),
  WEBSTART("5", "Web Start", "session_webstart_16.png", AttachMode.LAUNCH);

  private String key;
  private String label;
  private String iconPath;
  private AttachMode mode;

  /**
   * Results keep declaration order. forMode(ATTACH) gives LOCAL_ATTACH and REMOTE_ATTACH, and
   * forMode(LAUNCH) gives APPLICATION, APPLET and WEBSTART, with WEBSTART left out when
   * Util.isMacOS() is true. forMode(null) gives only UNKNOWN.
   */
  public static SessionType[] forMode(AttachMode m) {
    List<SessionType> typeList = new ArrayList<>();
    for (SessionType sessionType : values()) {
      if (sessionType.getMode() == m && !(Util.isMacOS() && sessionType == WEBSTART)) {
        typeList.add(sessionType);
      }
    }
    return typeList.toArray(new SessionType[typeList.size()]);
  }

  SessionType(String key, String label, String iconPath, AttachMode mode) {
    this.key = key;
    this.label = label;
    this.iconPath = iconPath;
    this.mode = mode;
  }

  public AttachMode getMode() {
    return mode;
  }

  public String getIconPath() {
    return iconPath;
  }

  @Override
  public String getKey() {
    return key;
  }

  public SessionType[] getAll() {
    return values();
  }

  @Override
  public String toString() {
    return label;
  }

  @Override
  public Enum[] getConstants() {
    return getAll();
  }
}
