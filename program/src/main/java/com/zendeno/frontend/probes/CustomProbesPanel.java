/*
 * Settings page that shows the custom probe list for the current session under a heading label.
 * The list is created before layout because layoutComponents adds it to the page. loadSettings
 * lets the base page load first and then fills the list from the session's custom probe settings.
 * applySettings writes the list's items back to that same object and always returns true.
 */
package com.zendeno.frontend.probes;

import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.config.PageBase;
import com.zendeno.session.probe.CustomProbeSettings;

import javax.swing.JLabel;

import net.miginfocom.swing.MigLayout;

public class CustomProbesPanel extends PageBase {
   /**
    * Same string as the help key passed to enableComponentHelp in layoutComponents.
    */
   public static final String SETTINGS_KEY = "zendeno.sessions.probes.custom";

   private CustomProbeList probeList;

   public CustomProbesPanel(JeeAndProbesPanel jeeAndProbesPanel) {
      super(jeeAndProbesPanel);

      this.createProbeList();
      this.layoutComponents();

      this.noOp();
   }

   private void noOp() {
   }

   private void createProbeList() {
      this.probeList = new CustomProbeList(this);
   }

   private void layoutComponents() {
      // One filling column; the label row keeps its preferred height and the list row takes the
      // remaining space.
      this.setLayout(new MigLayout("fill, insets 0", "[fill]", "[pref]rel[grow,fill]"));

      this.add(new JLabel("Custom probes defined for the current session:"), "wrap");
      this.add(this.probeList);
      FrontendUi.enableComponentHelp(this, "zendeno.sessions.probes.custom");
   }

   @Override
   public boolean applySettings() {
      CustomProbeSettings customProbeSettings = this.getOwnerDialog().getSessionSettings().getCustomProbeSettings();
      customProbeSettings.setProbes(this.probeList.getItems());
      return true;
   }

   @Override
   protected void loadSettings() {
      super.loadSettings();

      CustomProbeSettings customProbeSettings = this.getOwnerDialog().getSessionSettings().getCustomProbeSettings();
      this.probeList.setItems(customProbeSettings.getProbes());
   }
}
