package com.zendeno.frontend.jvmsearch;

import com.welneria.framework.gui.table.model.KeyedRowModel;
import com.zendeno.config.jvm.JdkInstall;

/**
 * A row of the JVM table: one configured JVM, shown by the columns of {@link ActionType}.
 */
public class JvmItem extends KeyedRowModel<ActionType> {
  private final JdkInstall jvm;
  private final JvmListPanel listPanel;

  public JvmItem(JdkInstall jvm, JvmListPanel listPanel) {
    this.jvm = jvm;
    this.listPanel = listPanel;
  }

  public JdkInstall getJdkInstall() {
    return jvm;
  }

  @Override
  protected Object getValue(ActionType key) {
    // Read from the JdkInstall on every call, so a changed JVM shows at the next read; a constant
    // without a case gives null.
    switch (key) {
      case NAME:
        return jvm.getDisplayName();
      case JAVA_HOME:
        return jvm.getJavaHome();
      case VERSION:
        return jvm.getVersion();
      case VENDOR:
        return jvm.getVendor();
      case VM_TYPE:
        return jvm.getVmType();
      default:
        return null;
    }
  }

  @Override
  protected Class<ActionType> getKeyClass() {
    return ActionType.class;
  }

  @Override
  public String toString() {
    // A row renders as the JVM's display name wherever it is shown as text.
    return jvm.getDisplayName();
  }
}
