/*
 * Connection kinds stored by key ("direct" or "ssh") and shown through their descriptions. getAll
 * is an instance method, so any constant can reach the full set, and getConstants returns that
 * same array.
 */
package com.zendeno.session.types;

import com.welneria.framework.constants.JDomConstant;

public enum ConnectionType implements JDomConstant {
  DIRECT("direct", "Direct network connection to"),
  SSH("ssh", "SSH tunnel");

  private String key;
  private String description;

  ConnectionType(String key, String description) {
    this.key = key;
    this.description = description;
  }

  @Override
  public String getKey() {
    return key;
  }

  public ConnectionType[] getAll() {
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
