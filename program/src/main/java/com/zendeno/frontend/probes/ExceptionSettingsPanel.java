/*
 * Editor for the exception probe that adds one checkbox, for recording exceptions thrown and
 * caught in filtered methods, to the base probe editor. Each hook runs the base version first and
 * then handles the checkbox: initComponents creates it, buildPanel adds it as a row below the base
 * rows, and loadValues copies the stored flag into it. saveValues marks the page changed when box
 * and flag differ, then stores the box state.
 */
package com.zendeno.frontend.probes;

import com.welneria.framework.gui.UiMetrics;
import com.zendeno.agent.probe.config.ExceptionProbeSettings;
import com.zendeno.session.ProbeData;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class ExceptionSettingsPanel extends ProbeEditor {
   private JCheckBox exceptionBox;

   public ExceptionSettingsPanel(
      ProbeData probeSetting,
      ProbeListPanel probeListPanel
   ) {
      super(probeSetting, probeListPanel);
   }


   @Override
   protected void initComponents() {
      super.initComponents();

      this.exceptionBox = this.addComponent(new JCheckBox("Record exceptions thrown and caught in filtered methods"));
   }

   @Override
   protected JComponent buildPanel() {
      JPanel panel = (JPanel) super.buildPanel();

      // newline 0 starts a row with no vertical gap, and gapleft indents the box by one checkbox
      // width.
      panel.add(this.styleComponent(this.exceptionBox), "newline 0, spanx, gapleft " + UiMetrics.checkBoxWidth);

      return panel;
   }

   @Override
   protected void loadValues() {
      super.loadValues();

      ExceptionProbeSettings probe = this.getProbe();
      this.exceptionBox.setSelected(probe.isRecordFilteredExceptions());
   }

   @Override
   public void saveValues() {
      super.saveValues();

      ExceptionProbeSettings probe = this.getProbe();

      // Compared before the setter runs, so markIfChanged sees the old stored flag.
      this.getPage().markIfChanged(this.exceptionBox.isSelected(), probe.isRecordFilteredExceptions());
      probe.setRecordFilteredExceptions(this.exceptionBox.isSelected());
   }

   /**
    * The setting passed to the constructor must hold ExceptionProbeSettings, or this cast fails.
    */
   private ExceptionProbeSettings getProbe() {
      return (ExceptionProbeSettings) this.getSetting().getProbeConfig();
   }
}
