/*
 * Adds a file path filter script tab to the base probe editor, saved under the probe setting key
 * "fileFilter". Each hook runs the base version first. The tab is laid out as a full-width row
 * indented by one checkbox width. Loading and saving go through the base loadProbeSetting and
 * saveProbeSetting helpers, and dispose releases the tab after the base editor.
 */
package com.zendeno.frontend.probes;

import com.welneria.framework.gui.UiMetrics;
import com.zendeno.session.ProbeData;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class FileFilterSettingsPanel extends ProbeEditor {
   private ProbeEditorTab filterScript;

   public FileFilterSettingsPanel(ProbeData probeSetting, ProbeListPanel listPanel) {
      super(probeSetting, listPanel);
   }

   @Override
   protected void initComponents() {
      super.initComponents();

      this.filterScript = new ProbeEditorTab("File path filter script:");
   }

   @Override
   protected JComponent buildPanel() {
      JPanel panel = (JPanel) super.buildPanel();

      // Only the tab's text field gets the shared styling, not the tab itself.
      this.styleComponent(this.filterScript.getTextField());
      panel.add(this.filterScript, "newline, spanx, growx, gapleft " + UiMetrics.checkBoxWidth);

      return panel;
   }

   @Override
   protected void loadValues() {
      super.loadValues();

      this.loadProbeSetting(this.filterScript, "fileFilter");
   }

   @Override
   public void saveValues() {
      super.saveValues();

      this.saveProbeSetting(this.filterScript, "fileFilter");
   }

   @Override
   public void dispose() {
      super.dispose();

      this.filterScript.dispose();
   }

}
