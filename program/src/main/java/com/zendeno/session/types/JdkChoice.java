/*
 * Two JDK choices stored under the keys "auto" and "override"; toString returns the description,
 * and getConstants lists both constants.
 */
package com.zendeno.session.types;

import com.welneria.framework.constants.JDomConstant;

public enum JdkChoice implements JDomConstant {
  DEFAULT("Default JDK", "auto"),
  JDK("Override default JDK with", "override");

  private String description;
  private String key;

  JdkChoice(String description, String key) {
    this.description = description;
    this.key = key;
  }

  @Override
  public String getKey() {
    return key;
  }

  public JdkChoice[] getAll() {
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
