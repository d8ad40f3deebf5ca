/*
 * Titled panel with one radio button per PrimaryMeasure value, in enum order, stacked in a single
 * column. load selects the measure held by a MeasureSettings and save writes the current selection
 * back into it; neither keeps a reference to the settings object.
 */
package com.zendeno.frontend.settings2;

import com.welneria.framework.gui.RadioSelector;
import com.welneria.framework.gui.SwingStyles;
import com.zendeno.model.view.MeasureSettings;
import com.zendeno.model.view.options.PrimaryMeasure;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class ClassTableSelector extends JPanel {
  private RadioSelector<PrimaryMeasure> measureBox;

  public ClassTableSelector() {
    this("Primary Measure");
  }

  public ClassTableSelector(String title) {
    measureBox = new RadioSelector<PrimaryMeasure>(PrimaryMeasure.values());
    SwingStyles.setTitledBorder(this, title);
    setLayout(new MigLayout("insets 0, wrap", "[]"));
    measureBox.addTo(this);
  }

  public void load(MeasureSettings settings) {
    measureBox.setSelectedValue(settings.getPrimaryMeasure());
  }

  public void save(MeasureSettings settings) {
    settings.setPrimaryMeasure(measureBox.getSelectedValue());
  }
}
