package com.zendeno.frontend.jvmsearch;

import com.zendeno.config.jvm.JdkInstall;
import com.zendeno.config.registry.VendorEntry;
import com.zendeno.config.registry.VersionEntry;
import com.zendeno.config.registry.VmMode;
import com.zendeno.config.registry.VmRegistry;

import java.awt.Component;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

/**
 * Chooses the VM mode of a JVM in a combo box: the modes that the registry knows for the vendor and
 * version of the JVM in the edited row, or only the current mode where the registry knows none.
 */
@SuppressWarnings("serial")
public class VmModeCellEditor extends DefaultCellEditor {
  private final JComboBox<VmMode> comboBox;

  public VmModeCellEditor() {
    this(new JComboBox<VmMode>());
  }

  private VmModeCellEditor(JComboBox<VmMode> comboBox) {
    super(comboBox);
    this.comboBox = comboBox;
  }

  @Override
  public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
    // A new model for each edit, as the modes depend on the vendor and version of the edited row.
    DefaultComboBoxModel<VmMode> model = new DefaultComboBoxModel<VmMode>();
    List<VmMode> modes = findModes(table, row);
    if (modes != null) {
      for (VmMode mode : modes) {
        model.addElement(mode);
      }
    }
    // The cell's current mode is added when the registry does not list it, so the combo box can
    // show it selected.
    if (value instanceof VmMode && model.getIndexOf(value) < 0) {
      model.addElement((VmMode) value);
    }
    comboBox.setModel(model);
    return super.getTableCellEditorComponent(table, value, isSelected, row, column);
  }

  private static List<VmMode> findModes(JTable table, int row) {
    JvmListPanel listPanel = (JvmListPanel) SwingUtilities.getAncestorOfClass(JvmListPanel.class, table);
    if (listPanel == null) {
      return null;
    }
    // The view row is converted to the model row, as the table may be sorted; a row outside the
    // panel's items gives no modes.
    int index = table.convertRowIndexToModel(row);
    if (index < 0 || index >= listPanel.getItems().size()) {
      return null;
    }
    JdkInstall jvm = listPanel.getItems().get(index).getJdkInstall();
    VendorEntry vendor = VmRegistry.getInstance().findVendor(jvm.getVendor());
    // An unknown vendor or version gives null, and only the current mode is offered.
    VersionEntry version = vendor == null ? null : vendor.findVersion(jvm.getVersion());
    return version == null ? null : version.getModes();
  }
}
