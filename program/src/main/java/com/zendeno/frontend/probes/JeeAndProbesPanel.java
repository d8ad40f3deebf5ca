/*
 * Tabbed settings panel for the JEE and probes section whose layout depends on the recording kind
 * given at construction. A custom kind gets a built-in probes tab and a custom probes tab. Any
 * other kind turns tabs off and places the built-in page alone in the center of the content panel.
 * Section lookup maps the key "builtIn" to the built-in page and passes every other key to the
 * base class.
 */
package com.zendeno.frontend.probes;

import com.welneria.framework.gui.CustomDialog;
import com.welneria.framework.gui.Section;
import com.zendeno.frontend.base.DialogHost;
import com.zendeno.frontend.settings.TabbedSettingsPanel;
import com.zendeno.session.RecordingKind;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public class JeeAndProbesPanel extends TabbedSettingsPanel {
   public static final String BUILT_IN_KEY = "builtIn";

   private RecordingKind probeSet;
   private ProbeSetPage builtInPanel;
   private CustomProbesPanel customPanel;

   public JeeAndProbesPanel(
      CustomDialog customDialog,
      DialogHost dialogHost,
      RecordingKind probeSet
   ) {
      super(customDialog, dialogHost);

      // createComponents and getDescription read this field, so it has to be assigned before they
      // are called.
      this.probeSet = probeSet;
      this.setTabsEnabled(probeSet.isCustom());
      this.initialize();
   }

   public RecordingKind getProbeSet() {
      return this.probeSet;
   }

   public ProbeSetPage getBuiltInPanel() {
      return this.builtInPanel;
   }

   @Override
   protected String getDescription() {
      return this.probeSet.getDescription();
   }

   @Override
   protected String getTitle() {
      return "JEE & Probes";
   }

   @Override
   protected void createComponents() {
      super.createComponents();

      this.builtInPanel = new ProbeSetPage(this);
      this.addTab("Built-In Probes", this.builtInPanel);
      // customPanel is created only for a custom kind and stays null otherwise.
      if (this.probeSet.isCustom()) {
         this.customPanel = new CustomProbesPanel(this);
         this.addTab("Custom Probes", this.customPanel);
      } else {
         JPanel panel = this.getContentPanel();
         panel.setLayout(new BorderLayout());
         panel.add(this.builtInPanel, "Center");
      }

      this.getTabbedPane().setName("probeSettings");
   }

   @Override
   protected Section getSection(String key) {
      // Compares against the literal, which has the same value as BUILT_IN_KEY.
      return "builtIn".equals(key) ? this.builtInPanel : super.getSection(key);
   }
}
