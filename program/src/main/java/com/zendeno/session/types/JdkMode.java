/*
 * Two JDK modes stored under the keys "auto" and "manual"; toString returns the description, and
 * getConstants lists both constants through getAll.
 */
package com.zendeno.session.types;

import com.welneria.framework.constants.JDomConstant;

public enum JdkMode implements JDomConstant {
  AUTO("Automatic detection or fallback to default JDK version", "auto"),
  MANUAL("Use target version", "manual");

  private String description;
  private String key;

  JdkMode(String description, String key) {
    this.description = description;
    this.key = key;
  }

  @Override
  public String getKey() {
    return key;
  }

  public JdkMode[] getAll() {
    return values();
  }

  @Override
  public String toString() {
    return description;
  }

  @Override
  public Enum[] getConstants() {
    return getAll();
  }
}
