/*
 * Lists the session's custom probes inside the custom probes page by filling in the hooks of the
 * generic saved-item panel: a cell renderer, an edit dialog, a chooser of saved probe sets, and
 * singular, plural and set names. Saved probe sets are read from and written back to the general
 * settings of the application context singleton. New items start as a fresh CustomProbeSet, and an
 * item handed over for editing is replaced by the probe's own copy.
 */
package com.zendeno.frontend.probes;

import com.welneria.framework.gui.list.ListItemRenderer;
import com.welneria.framework.selection.ItemChooser;
import com.zendeno.frontend.savedlist.ItemEditDialog;
import com.zendeno.frontend.savedlist.SavedItemPanel;
import com.zendeno.session.AppContext;
import com.zendeno.session.SettingsBase;
import com.zendeno.session.probe.CustomProbe;
import com.zendeno.session.probe.CustomProbeSet;

import java.util.List;

public class CustomProbeList extends SavedItemPanel {
   public CustomProbeList(CustomProbesPanel customProbesPanel) {
      super(customProbesPanel);
   }

   /**
    * The copy flag is ignored: the result is customProbe.copy() whether or not the item is new.
    */
   protected CustomProbe cloneProbe(CustomProbe customProbe, boolean copy) {
      return customProbe.copy();
   }

   @Override
   protected ListItemRenderer createCellRenderer() {
      return new ProbeSetCellRenderer();
   }

   protected CustomProbeSet ensureEditor() {
      return new CustomProbeSet();
   }

   @Override
   protected ItemEditDialog<CustomProbe> createEditor() {
      return new CustomProbeDialog(this);
   }

   @Override
   protected ItemChooser<CustomProbeSet> createChooser() {
      // The chooser gets the context of the owner dialog, reached through this panel's own
      // context.
      return new CustomProbeSetSection(this.getContext().getOwnerDialog().getContext());
   }

   @Override
   public String getItemName(boolean plural) {
      return plural ? "custom probes" : "custom probe";
   }

   @Override
   protected String getItemName() {
      return "custom probe set";
   }

   @Override
   protected List<CustomProbeSet> getSavedItems() {
      return AppContext.getInstance().getGeneralSettings().getCustomProbeSets();
   }

   @Override
   protected void replaceItems(List list) {
      AppContext.getInstance().getGeneralSettings().setCustomProbeSets(list);
   }

   @Override
   protected SettingsBase prepareItem(SettingsBase itemX, boolean newItem) {
      // Casts to CustomProbe, so the item passed in must be a CustomProbe or a ClassCastException
      // is thrown.
      return this.cloneProbe((CustomProbe) itemX, newItem);
   }

   @Override
   protected SettingsBase createItem() {
      return this.ensureEditor();
   }
}
