/*
 * Editor for the JMS probe's settings: two checkboxes map to the sync and async flags of
 * JmsProbeSettings, and a script tab holds the message resolution script stored under the key
 * "jmsResolver". The components are created in initComponents and placed in buildPanel. loadValues
 * fills them from the probe, and saveValues writes them back, marking the page changed where a
 * value differs. dispose also releases the script tab.
 */
package com.zendeno.frontend.probes;

import com.welneria.framework.gui.UiMetrics;
import com.zendeno.agent.probe.config.JmsProbeSettings;
import com.zendeno.session.ProbeData;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Editor for the JMS probe with sync/async recording and a message resolution script.
 */
public class JmsSettingsPanel extends ProbeEditor {
   private ProbeEditorTab messageScript;
   private JCheckBox syncBox;
   private JCheckBox asyncBox;

   public JmsSettingsPanel(
      ProbeData probeSetting,
      ProbeListPanel probeListPanel
   ) {
      super(probeSetting, probeListPanel);
   }

   @Override
   protected void initComponents() {
      super.initComponents();

      this.syncBox = this.addComponent(new JCheckBox("Record synchronous messages"));
      this.asyncBox = this.addComponent(new JCheckBox("Record asynchronous messages"));

      this.messageScript = new ProbeEditorTab("Message resolution script:");
   }

   @Override
   protected JComponent buildPanel() {
      JPanel panel = (JPanel) super.buildPanel();

      panel.add(this.styleComponent(this.syncBox), "newline 0, spanx, gapleft " + UiMetrics.checkBoxWidth);
      panel.add(this.styleComponent(this.asyncBox), "newline 0, spanx, gapleft " + UiMetrics.checkBoxWidth);
      // Only the tab's text field gets the shared styling; the tab itself is added as a growing
      // full-width row under the checkboxes.
      this.styleComponent(this.messageScript.getTextField());
      panel.add(this.messageScript, "newline, spanx, growx, gapleft " + UiMetrics.checkBoxWidth);

      return panel;
   }

   @Override
   protected void loadValues() {
      super.loadValues();

      this.syncBox.setSelected(this.getProbe().isRecordSync());
      this.asyncBox.setSelected(this.getProbe().isRecordAsync());

      // Script key "jmsResolver" must be the same in loadValues and saveValues.
      this.loadProbeSetting(this.messageScript, "jmsResolver");
   }

   @Override
   public void saveValues() {
      super.saveValues();

      JmsProbeSettings probe = this.getProbe();

      this.saveProbeSetting(this.messageScript, "jmsResolver");
      // Each comparison reads the stored value before its setter overwrites it; swapping the two
      // lines would always compare equal and no change would be marked.
      this.getPage().markIfChanged(this.syncBox.isSelected(), probe.isRecordSync());
      probe.setRecordSync(this.syncBox.isSelected());
      this.getPage().markIfChanged(this.asyncBox.isSelected(), probe.isRecordAsync());
      probe.setRecordAsync(this.asyncBox.isSelected());
   }

   @Override
   public void dispose() {
      super.dispose();

      // The script tab is not added via addComponent, so it is disposed here.
      this.messageScript.dispose();
   }

   private JmsProbeSettings getProbe() {
      // The cast assumes this editor's probe config is a JmsProbeSettings; any other type throws
      // ClassCastException.
      return (JmsProbeSettings) this.getSetting().getProbeConfig();
   }
}
