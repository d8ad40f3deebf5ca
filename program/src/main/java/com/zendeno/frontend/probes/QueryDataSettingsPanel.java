/*
 * Editor for the query probe that adds one checkbox to the base probe editor: keep primitive data
 * in query descriptions for single events. It follows the base hook order: create the box, add it
 * as an indented row below the base rows, and load it from QueryProbeSettings. On save it marks
 * the page changed when the box differs from the stored flag, then writes the box state.
 */
package com.zendeno.frontend.probes;

import com.welneria.framework.gui.UiMetrics;
import com.zendeno.agent.probe.config.QueryProbeSettings;
import com.zendeno.session.ProbeData;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class QueryDataSettingsPanel extends ProbeEditor {
   private JCheckBox primitiveBox;

   public QueryDataSettingsPanel(
      ProbeData probeSetting,
      ProbeListPanel probeListPanel
   ) {
      super(probeSetting, probeListPanel);
   }


   @Override
   protected void initComponents() {
      super.initComponents();

      this.primitiveBox = this.addComponent(new JCheckBox("Keep primitive data in query descriptions for single events"));
   }

   @Override
   protected JComponent buildPanel() {
      JPanel panel = (JPanel) super.buildPanel();

      // newline 0 opens a row without vertical gap, spanx lets the box cross every column, and
      // gapleft indents it by one checkbox width.
      panel.add(this.styleComponent(this.primitiveBox), "newline 0, spanx, gapleft " + UiMetrics.checkBoxWidth);

      return panel;
   }

   @Override
   protected void loadValues() {
      super.loadValues();

      QueryProbeSettings probe = this.getProbe();
      this.primitiveBox.setSelected(probe.isKeepPrimitiveData());
   }

   @Override
   public void saveValues() {
      super.saveValues();

      QueryProbeSettings probe = this.getProbe();

      // Compared before the setter so the old stored value is still visible.
      this.getPage().markIfChanged(this.primitiveBox.isSelected(), probe.isKeepPrimitiveData());
      probe.setKeepPrimitiveData(this.primitiveBox.isSelected());
   }

   private QueryProbeSettings getProbe() {
      return (QueryProbeSettings) this.getSetting().getProbeConfig();
   }
}
