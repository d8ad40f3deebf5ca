/*
 * Reference-kind selector built on HookTypeSelector for weak reference filters. It turns the
 * selected entries into an EnumSet of ReferenceKind, disallows an empty selection, and reports
 * each change to the view when one is present. It also exports the chosen kinds as a filter
 * parameter.
 */
package com.zendeno.frontend.reference.filter.controls;

import com.welneria.framework.util.StringUtil;
import com.zendeno.core.model.ReferenceKind;
import com.zendeno.frontend.components.probe.hooks.selection.HookEntry;
import com.zendeno.frontend.components.probe.hooks.selection.HookTypeSelector;
import com.zendeno.frontend.heapwalker.views.InspectionView;
import com.zendeno.frontend.heapwalker.views.inspection.config.param.FilterParam;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

/**
 * Selector for the different weak reference types.
 * 
 */
public class WeakReferenceTypeSelector extends HookTypeSelector {
  private InspectionView host;

  public WeakReferenceTypeSelector(InspectionView host) {
    this.host = host;
  }

  public EnumSet<ReferenceKind> getReferenceTypes() {
    // EnumSet.copyOf throws IllegalArgumentException for an empty list, so this method relies on
    // at least one entry being present; duplicate kinds collapse into one.
    List<HookEntry> selected = getEntries();
    List<ReferenceKind> types = new ArrayList<ReferenceKind>();
    for (HookEntry hookEntry : selected) {
      types.add(hookEntry.getReferenceType());
    }
    return EnumSet.copyOf(types);
  }

  @Override
  protected boolean allowsEmpty() {
    // Returning false reports that an empty selection is not permitted, which keeps
    // getReferenceTypes away from the empty-list case.
    return false;
  }

  @Override
  protected String getTitle() {
    return "Weak reference type:";
  }

  @Override
  protected void onChanged() {
    // The base class handles the change first; the view is notified only when one was given.
    super.onChanged();
    if (host != null) {
      host.onSelectionChanged();
    }
  }

  public FilterParam toFilterParam() {
    // The value is the set of selected types. The description lists every ReferenceKind constant
    // inside quotes.
    return new FilterParam("Weak reference type", "referenceType", getReferenceTypes(),
        "The type of the reference for which the inspection will be calculated, one of " + "\""
            + StringUtil.join(Arrays.asList(ReferenceKind.values()), ",") + "\".");
  }
}
