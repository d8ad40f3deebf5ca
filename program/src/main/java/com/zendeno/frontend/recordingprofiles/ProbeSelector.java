/*
 * A checkbox selector that offers the probes of one recording kind. It translates between the
 * probe names stored in a profile and the selected probe objects, and it reports every selection
 * change to the owning settings panel.
 */
package com.zendeno.frontend.recordingprofiles;

import com.welneria.framework.gui.CheckBoxSelector;
import com.google.common.collect.Lists;
import com.zendeno.session.ProbeData;
import com.zendeno.session.RecordingKind;

import java.util.List;

import javax.swing.JComponent;

public class ProbeSelector extends CheckBoxSelector {
  private RecordingKind kind;
  private ProbeSettingsPanel panel;

  public ProbeSelector(RecordingKind kind, ProbeSettingsPanel panel) {
    this.kind = kind;
    this.panel = panel;
    createComboBox(ProbeData.getProbes(kind));
  }

  @Override
  protected void onSelectionChanged() {
    super.onSelectionChanged();
    // This lets the panel mark the profile modified and refresh its overhead estimate.
    panel.fireChanged();
  }

  @Override
  protected String formatSummary(List values) {
    // For probes A and B, the summary reads "A, B".
    if (values.isEmpty()) return "[none]";
    StringBuilder b = new StringBuilder();
    for (Object o : values) {
      if (b.length() > 0) b.append(", ");
      b.append(o);
    }
    return b.toString();
  }

  protected ProbeData toProbe(Object value) {
    return (ProbeData) value;
  }

  /**
   * A name is dropped if it resolves to no probe or to a probe of another kind. That is why one
   * shared name list can be handed to every selector.
   */
  public void selectByNames(List<String> names) {
    List probes = Lists.newArrayList();
    for (String name : names) {
      ProbeData probe = ProbeData.forName(name);
      if (probe != null && probe.getRecordingKind() == kind)
        probes.add(probe);
    }
    setSelectedValues(probes);
  }

  /**
   * Appends to the caller's list rather than replacing it.
   */
  public void collectNames(List<String> names) {
    List<ProbeData> probes = getSelectedValues();
    for (ProbeData probe : probes)
      names.add(probe.getName());
  }
  
  @Override
  protected boolean isReadOnly() {
    return true;
  }

  @Override
  protected JComponent getComponent() {
    return panel;
  }

  @Override
  protected Object toValue(Object o) {
    return toProbe(o);
  }
}
