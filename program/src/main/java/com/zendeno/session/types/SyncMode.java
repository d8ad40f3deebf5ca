/*
 * Three synchronization modes stored under the keys "1", "2" and "3"; toString returns the
 * description, and getConstants returns every constant through getAll.
 */
package com.zendeno.session.types;

import com.welneria.framework.constants.JDomConstant;

public enum SyncMode implements JDomConstant {
  MANUAL("1", "Manual synchronization"),
  COPY("2", "Copy config file to directory"),
  COMMAND("3", "Execute command");

  private String key;
  private String description;

  SyncMode(String key, String description) {
    this.key = key;
    this.description = description;
  }

  @Override
  public String getKey() {
    return key;
  }

  public SyncMode[] getAll() {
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
