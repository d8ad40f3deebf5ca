package com.zendeno.frontend.jvmsearch;

import com.welneria.framework.gui.table.model.ColumnDefinition;
import com.welneria.framework.gui.table.model.ColumnDescriptor;

/**
 * The columns of the JVM table: the JVM's name, its Java home, its version, vendor and VM type.
 */
public enum ActionType implements ColumnDefinition {
  NAME("Name"),
  JAVA_HOME("Java home"),
  VERSION("Version"),
  VENDOR("Vendor"),
  VM_TYPE("VM type");

  private final ColumnDescriptor descriptor;

  ActionType(String name) {
    // Each constant's descriptor is built once; JvmItem answers every constant with the matching
    // value of the JVM.
    descriptor = new ColumnDescriptor().name(name);
  }

  @Override
  public ColumnDescriptor getDescriptor() {
    return descriptor;
  }
}
