/*
 * Abstract settings dialog for call-tree CPU views, editing a CallNodeSettings supplied by the
 * subclass. createComponents makes the check boxes, radio selectors and threshold field.
 * buildContent lays them out in titled panels whose presence depends on isTimeShown,
 * isSelfTimeShown and isThresholdShown, and addListeners hooks the hide-calls box so it enables or
 * disables the threshold field. loadSettings copies the settings into the controls each time the
 * dialog is shown, and isValidToSave checks the threshold and then writes every control back.
 */
package com.zendeno.frontend.settings2;

import com.welneria.framework.gui.RadioSelector;
import com.welneria.framework.gui.text.TextInputField;
import com.zendeno.core.settings.profiling.ProfilingMode;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.settings.analysis.AnalysisSettingsView;
import com.zendeno.model.view.CallNodeSettings;
import com.zendeno.session.settings.ViewSettings;
import com.zendeno.session.settings.types.Alignment;
import com.zendeno.session.settings.types.PercentageBase;

import java.awt.event.ActionEvent;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public abstract class CpuSettingsView extends AnalysisSettingsView {
  private JCheckBox sizeBarBox;
  private JCheckBox timeBox;
  private JCheckBox selfTimeBox;
  private JCheckBox invocationCountBox;
  private JCheckBox fullyQualifiedBox;
  private JCheckBox averageTimeBox;
  private JCheckBox signatureBox;
  private RadioSelector<Alignment> timeScaleBox;
  private JCheckBox hideCallsBox;
  private TextInputField thresholdField;
  private RadioSelector<PercentageBase> percentageBox;

  protected CpuSettingsView(FrontendWindow window) {
    super(window);
    setTabbed(false);
    initDialog();
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == hideCallsBox) updateThresholdEnabled();
    else super.actionPerformed(e);
  }

  @Override
  public ViewSettings prepareShow() {
    return getCallNodeSettings();
  }
  
  @Override
  protected void loadSettings() {
    CallNodeSettings settings = getCallNodeSettings();
    sizeBarBox.setSelected(settings.isShowSizeBar());
    timeBox.setSelected(settings.isShowTime());
    selfTimeBox.setSelected(settings.isShowSelfTime());

    // invocation counts are not available in sampling mode
    if (getWindow().getSessionConfig().getProfilingMode() == ProfilingMode.SAMPLING) {
      // The box is unchecked and disabled, but the stored value is left alone, so the user's
      // choice comes back once the mode is not sampling.
      invocationCountBox.setSelected(false);
      invocationCountBox.setEnabled(false);
    } else {
      invocationCountBox.setSelected(settings.isShowInvocationCount());
    }

    fullyQualifiedBox.setSelected(settings.isShowFullyQualifiedNames());
    averageTimeBox.setSelected(settings.isShowAverageTime());
    signatureBox.setSelected(settings.isShowSignature());
    timeScaleBox.setSelectedValue(settings.getTimeScale());
    hideCallsBox.setSelected(settings.isHideCalls());
    thresholdField.setText(String.valueOf(settings.getThreshold()));
    percentageBox.setSelectedValue(settings.getPercentageMode());

    // Runs after hideCallsBox is set, so the threshold field's enabled state matches the loaded
    // value rather than the previous one.
    updateThresholdEnabled();
  }

  @Override
  protected boolean isValidToSave() {
    CallNodeSettings settings = getCallNodeSettings();
    // The threshold is parsed before anything is written, so a bad entry aborts the save with the
    // settings untouched. Example: "2.5" against a stored 1.0 marks the dialog changed and stores
    // 2.5, while "abc" or an empty field throws and returns false. The text must parse even when
    // hide calls is off and the field is disabled.
    try {
      float value = Float.parseFloat(thresholdField.getText());
      if (value != settings.getThreshold()) {
        setChanged(true);
        settings.setThreshold(value);
      }
    } catch (NumberFormatException e) {
      FrontendUi.showMessage(this, "Please enter a decimal number.", null, JOptionPane.ERROR_MESSAGE);
      thresholdField.requestFocus();
      return false;
    }

    // Only the threshold and hide-calls set the changed flag; the display options below are
    // written without it.
    if (hideCallsBox.isSelected() != settings.isHideCalls()) setChanged(true);
    settings.setHideCalls(hideCallsBox.isSelected());

    settings.setShowSizeBar(sizeBarBox.isSelected());
    settings.setShowTime(timeBox.isSelected());
    settings.setShowSelfTime(selfTimeBox.isSelected());

    // Skipped in sampling mode because the box was forced off there, and writing it would erase
    // the stored preference.
    if (getWindow().getSessionConfig().getProfilingMode() != ProfilingMode.SAMPLING) {
      settings.setShowInvocationCount(invocationCountBox.isSelected());
    }

    settings.setShowFullyQualifiedNames(fullyQualifiedBox.isSelected());
    settings.setShowAverageTime(averageTimeBox.isSelected());
    settings.setShowSignature(signatureBox.isSelected());
    settings.setTimeScale(timeScaleBox.getSelectedValue());
    settings.setPercentageMode(percentageBox.getSelectedValue());

    return true;
  }

  @Override
  protected void createComponents() {
    super.createComponents();
    sizeBarBox = new JCheckBox("Show size bar");
    timeBox = new JCheckBox("Show time");
    selfTimeBox = new JCheckBox("Show self time");
    invocationCountBox = new JCheckBox("Show invocation count");
    fullyQualifiedBox = new JCheckBox("Always show fully qualified names for method calls");
    averageTimeBox = new JCheckBox("Show average time values in brackets");
    signatureBox = new JCheckBox("Always show signature for method calls");
    timeScaleBox = new RadioSelector<Alignment>(Alignment.values());
    hideCallsBox = new JCheckBox("Hide calls with less than ");
    thresholdField = new TextInputField(5);
    thresholdField.setSelectAllOnFocus(true);
    // Capping the maximum size at the preferred size keeps the field from stretching across the
    // threshold row.
    thresholdField.setMaximumSize(thresholdField.getPreferredSize());
    percentageBox = new RadioSelector<PercentageBase>(PercentageBase.values());
  }

  @Override
  protected void buildContent() {
    super.buildContent();

    JPanel panel = getFlatPanel();

    panel.add(createNodeDescriptionPanel());
    // isTimeShown also gates the time and average time boxes in createNodeDescriptionPanel, so one
    // answer hides every time-related option.
    if (isTimeShown()) panel.add(createHorizontalRow("Time Scale", timeScaleBox));
    // When this panel is left out, hideCallsBox and the threshold are still loaded and saved with
    // their stored values.
    if (isThresholdShown()) panel.add(createThresholdPanel());

    panel.add(createHorizontalRow("Percentage Calculation", percentageBox));
  }

  @Override
  protected void addListeners() {
    super.addListeners();
    hideCallsBox.addActionListener(this);
  }

  /** The changes that count here (threshold, hide calls) change which calls the tree holds. */
  @Override
  public boolean isRebuildOnChange() {
    return true;
  }

  /**
   * Called on every prepareShow, loadSettings and isValidToSave; the returned object is edited in
   * place.
   */
  protected abstract CallNodeSettings getCallNodeSettings();

  protected abstract boolean isSelfTimeShown();

  protected abstract boolean isThresholdShown();

  private JPanel createNodeDescriptionPanel() {
    JPanel panel = createVerticalPanel("Node Description");
    panel.add(sizeBarBox);
    if (isTimeShown()) panel.add(timeBox);
    if (isSelfTimeShown()) panel.add(selfTimeBox);
    panel.add(invocationCountBox);
    panel.add(fullyQualifiedBox);
    panel.add(signatureBox);
    if (isTimeShown()) panel.add(averageTimeBox);
    return panel;
  }

  protected boolean isTimeShown() {
    return true;
  }

  private JPanel createThresholdPanel() {
    JPanel panel = createHorizontalPanel("Display Threshold");
    panel.add(hideCallsBox);
    panel.add(thresholdField);
    panel.add(new JLabel("%"));
    return panel;
  }

  private void updateThresholdEnabled() {
    thresholdField.setEnabled(hideCallsBox.isSelected());
  }
}
