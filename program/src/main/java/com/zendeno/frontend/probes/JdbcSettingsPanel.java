/*
 * Editor for the JDBC probe that adds two checkboxes to the base probe editor: one records open
 * virtual connections for leak analysis, the other resolves prepared statement parameters. The two
 * options are stored in different places. The connection option is slot 0 of the setting's
 * recording flags, and the prepared option is a field of the JdbcProbeSettings config. On save,
 * each box is compared with its stored value to mark the page changed, then written back.
 */
package com.zendeno.frontend.probes;

import com.welneria.framework.gui.UiMetrics;
import com.zendeno.agent.probe.config.JdbcProbeSettings;
import com.zendeno.session.ProbeData;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class JdbcSettingsPanel extends ProbeEditor {
   private JCheckBox leakBox;
   private JCheckBox preparedBox;

   public JdbcSettingsPanel(
      ProbeData probeSetting,
      ProbeListPanel probeListPanel
   ) {
      super(probeSetting, probeListPanel);
   }


   @Override
   protected void initComponents() {
      super.initComponents();

      this.leakBox = this.addComponent(new JCheckBox("Record open virtual connections for connection leak analysis"));
      this.preparedBox = this.addComponent(new JCheckBox("Resolve parameters of prepared statements for single events"));
   }

   @Override
   protected JComponent buildPanel() {
      JPanel panel = (JPanel) super.buildPanel();

      panel.add(this.styleComponent(this.leakBox), "newline 0, spanx, gapleft " + UiMetrics.checkBoxWidth);
      panel.add(this.styleComponent(this.preparedBox), "newline 0, spanx, gapleft " + UiMetrics.checkBoxWidth);

      return panel;
   }

   @Override
   protected void loadValues() {
      super.loadValues();

      this.leakBox.setSelected(this.isRecordConnections());
      this.preparedBox.setSelected(this.getProbe().isResolvePreparedParameters());
   }

   /**
    * Reads slot 0 of the recording flags, so the array must have at least one element.
    */
   private boolean isRecordConnections() {
      boolean[] flags = this.getSetting().getRecordingFlags();

      return flags[0];
   }

   @Override
   public void saveValues() {
      super.saveValues();

      JdbcProbeSettings probe = this.getProbe();

      // Runs before setFlag so the comparison still sees the old stored flag; swapping the two
      // calls would never mark a change.
      this.getPage().markIfChanged(this.leakBox.isSelected(), this.isRecordConnections());
      this.getSetting().setFlag(this.leakBox.isSelected(), 0);
      this.getPage().markIfChanged(this.preparedBox.isSelected(), probe.isResolvePreparedParameters());
      probe.setResolvePreparedParameters(this.preparedBox.isSelected());
   }

   private JdbcProbeSettings getProbe() {
      return (JdbcProbeSettings) this.getSetting().getProbeConfig();
   }
}
