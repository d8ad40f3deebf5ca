/*
 * Editor for the JPA probe that adds four provider checkboxes, one per label, to the base probe
 * editor. Each box is tied to its own boolean in JpaProbeSettings. The boxes are created after the
 * base components and laid out on a single row after a "Providers:" label indented by one checkbox
 * width. loadValues copies each stored flag into its box. saveValues handles the boxes one at a
 * time: it marks the page changed when a box differs from its flag, then writes the box state.
 */
package com.zendeno.frontend.probes;

import com.welneria.framework.gui.UiMetrics;
import com.zendeno.agent.probe.config.persistence.JpaProbeSettings;
import com.zendeno.session.ProbeData;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class JpaProviderSettingsPanel extends ProbeEditor {
   private JCheckBox hibernate3Box;
   private JCheckBox hibernate4Box;
   private JCheckBox eclipseLinkBox;
   private JCheckBox openJpaBox;

   public JpaProviderSettingsPanel(
      ProbeData probeSetting,
      ProbeListPanel probeListPanel
   ) {
      super(probeSetting, probeListPanel);
   }


   @Override
   protected void initComponents() {
      super.initComponents();

      this.hibernate3Box = this.addComponent(new JCheckBox("Hibernate 3.x"));
      this.hibernate4Box = this.addComponent(new JCheckBox("Hibernate 4.x/5.x"));
      this.eclipseLinkBox = this.addComponent(new JCheckBox("eclipselink 2.3+"));
      this.openJpaBox = this.addComponent(new JCheckBox("openJPA 2.1+"));
   }

   @Override
   protected JComponent buildPanel() {
      JPanel panel = (JPanel) super.buildPanel();

      // split keeps the label and the four boxes added after it in one cell, and newline 0 starts
      // that row with no vertical gap; the label also passes through addComponent like the boxes.
      panel.add(this.addComponent(new JLabel("Providers: ")), "newline 0, split, gapleft " + UiMetrics.checkBoxWidth);
      panel.add(this.styleComponent(this.hibernate3Box));
      panel.add(this.styleComponent(this.hibernate4Box));
      panel.add(this.styleComponent(this.eclipseLinkBox));
      panel.add(this.styleComponent(this.openJpaBox));

      return panel;
   }

   @Override
   protected void loadValues() {
      super.loadValues();

      this.hibernate3Box.setSelected(this.getProbe().isHibernate3());
      this.hibernate4Box.setSelected(this.getProbe().isHibernate4());
      this.eclipseLinkBox.setSelected(this.getProbe().isEclipseLink());
      this.openJpaBox.setSelected(this.getProbe().isOpenJpa());
   }

   @Override
   public void saveValues() {
      super.saveValues();

      JpaProbeSettings probe = this.getProbe();

      // Each comparison runs before its setter, so markIfChanged sees the old value; reversing a
      // pair would hide that change.
      this.getPage().markIfChanged(this.hibernate3Box.isSelected(), probe.isHibernate3());
      probe.setHibernate3(this.hibernate3Box.isSelected());

      this.getPage().markIfChanged(this.hibernate4Box.isSelected(), probe.isHibernate4());
      probe.setHibernate4(this.hibernate4Box.isSelected());

      this.getPage().markIfChanged(this.eclipseLinkBox.isSelected(), probe.isEclipseLink());
      probe.setEclipseLink(this.eclipseLinkBox.isSelected());

      this.getPage().markIfChanged(this.openJpaBox.isSelected(), probe.isOpenJpa());
      probe.setOpenJpa(this.openJpaBox.isSelected());
   }

   private JpaProbeSettings getProbe() {
      // The setting must hold JpaProbeSettings or this cast fails.
      return (JpaProbeSettings) this.getSetting().getProbeConfig();
   }
}
