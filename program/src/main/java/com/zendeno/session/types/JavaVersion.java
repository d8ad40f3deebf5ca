/*
 * Java versions listed newest first, with each constant's key and display name being the same
 * string. getConstants returns every constant through getAll.
 */
package com.zendeno.session.types;

import com.welneria.framework.constants.JDomConstant;

public enum JavaVersion implements JDomConstant {
  VERSION_1_8("1.8", "1.8"),
  VERSION_1_7("1.7", "1.7"),
  VERSION_1_6("1.6", "1.6"),
  VERSION_1_5("1.5", "1.5");

  private String displayName;
  private String version;

  /**
   * Matches on the display name exactly, so "1.7" gives VERSION_1_7, while an unknown or null name
   * gives null.
   */
  public static JavaVersion parse(String name) {
    for (JavaVersion javaVersion : values()) {
      if (javaVersion.getName().equals(name)) return javaVersion;
    }
    return null;
  }

  JavaVersion(String displayName, String version) {
    this.displayName = displayName;
    this.version = version;
  }

  @Override
  public String getKey() {
    return version;
  }

  public JavaVersion[] getAll() {
    return values();
  }

  @Override
  public String toString() {
    return displayName;
  }

  public String getName() {
    return displayName;
  }

  @Override
  public Enum[] getConstants() {
    return getAll();
  }
}
