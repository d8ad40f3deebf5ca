/*
 * Edits the recording list of the profile currently selected in the profile editor. The list is a
 * flat set of names: five fixed checkbox settings, plus the probes chosen in one selector per
 * recording kind. loadItem spreads the names over the controls, and saveItem rebuilds the list
 * from them. Every user change passes through fireChanged, which marks the profile modified and
 * refreshes the overhead bar. Method statistics and the call tracer are enabled only while CPU
 * recording is selected.
 */
package com.zendeno.frontend.recordingprofiles;

import com.welneria.framework.gui.items.editor.ItemEditor;
import com.welneria.framework.gui.items.editor.ItemListEditor;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.config.OverheadEstimator;
import com.zendeno.session.RecordingKind;
import com.zendeno.session.messages.MessageId;
import com.zendeno.session.config.RecordingProfile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EnumMap;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import net.miginfocom.swing.MigLayout;

public class ProbeSettingsPanel extends ItemEditor<RecordingProfile> {
  private JCheckBox cpuBox;
  private JCheckBox methodStatsBox;
  private JCheckBox callTracerBox;
  private JCheckBox allocBox;
  private JCheckBox monitorsBox;
  private JProgressBar overheadBar;
  /**
   * An EnumMap iterates in enum declaration order, so the selectors are loaded, laid out and saved
   * in a fixed order.
   */
  private EnumMap<RecordingKind, ProbeSelector> selectorsByKind = Maps.newEnumMap(RecordingKind.class);

  public ProbeSettingsPanel(RecordingProfileEditor editor) {
    super(editor);
  }

  @Override
  protected int getIndent() {
    return 32;
  }

  protected RecordingProfileEditor getEditor() {
    return (RecordingProfileEditor) super.getItemEditor();
  }

  @Override
  protected void createComponents() {
    super.createComponents();
    cpuBox = register(new JCheckBox("CPU recording"));
    cpuBox.setName("cpu");
    methodStatsBox = register(new JCheckBox("Method statistics"));
    methodStatsBox.setName("methodStatistics");
    callTracerBox = register(new JCheckBox("Call tracer"));
    callTracerBox.setName("callTracer");
    allocBox = register(new JCheckBox("Allocation call stack recording"));
    allocBox.setName("memory");
    monitorsBox = register(new JCheckBox("Monitor recording"));
    monitorsBox.setName("monitors");
    // One selector is created per recording kind. Each receives this panel so that its selection
    // changes reach fireChanged.
    for (RecordingKind recordingKind : RecordingKind.values())
      selectorsByKind.put(recordingKind, new ProbeSelector(recordingKind, this));
    overheadBar = new JProgressBar();
  }

  @Override
  protected void fireChanged() {
    // This runs for checkbox clicks and for probe selection changes alike.
    setModified();
    updateOverhead();
    super.fireChanged();
  }

  private void updateOverhead() {
    // Estimates the overhead from the current profile object and shows the result as a percentage
    // on the bar.
    overheadBar.setValue(OverheadEstimator.estimate(getCurrentItem()).getPercentage());
  }

  @Override
  protected void addListeners() {
    super.addListeners();

    ActionListener actionListener = new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // Every checkbox shares this listener. Only toggling CPU or allocation can produce the
        // discouraged combination, so only those two sources trigger the check.
        fireChanged();
        if (e.getSource() == cpuBox || e.getSource() == allocBox)
          warnOnCpuAndAlloc();
      }
    };
    cpuBox.addActionListener(actionListener);
    methodStatsBox.addActionListener(actionListener);
    callTracerBox.addActionListener(actionListener);
    allocBox.addActionListener(actionListener);
    monitorsBox.addActionListener(actionListener);
    // A separate listener, so that only the CPU box toggles the dependent checkboxes.
    cpuBox.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        updateChildEnablement();
      }
    });
  }

  private void warnOnCpuAndAlloc() {
    // Warns only when both boxes are selected after the click. The boxes are not unchecked here.
    if (allocBox.isSelected() && cpuBox.isSelected()) {
      FrontendUi.showMessage
          (this, "Discouraged combination of recordings",
           "Recording CPU and allocation call stack data at the same time is not recommended.\n" +
           "Allocation call stack recording distorts CPU measurements.",
           JOptionPane.WARNING_MESSAGE, MessageId.CPU_ALLOC_WARNING);

      getEditor().selectItem(getCurrentItem());
    }
  }


  @Override
  protected JComponent createDetailComponent() {
    JPanel panel = new JPanel(new MigLayout("insets 0 10 0 3", "[grow]", "[]0"));

    setupPanel(panel);

    // The col1 to col3 size groups align the first two rows in columns: CPU above allocation, and
    // method statistics above monitors.
    panel.add(cpuBox, "split, sgx col1");
    panel.add(methodStatsBox, "split, sgx col2");
    panel.add(callTracerBox, "sgx col3");
    panel.add(allocBox, "newline, split, sgx col1");
    panel.add(monitorsBox, "sgx col2");
    for (RecordingKind recordingKind : RecordingKind.values()) {
      // The shared probeLabel size group gives every "Record ...s:" label the same width, so the
      // selectors line up.
      panel.add(register(new JLabel("Record " + recordingKind.getDisplayName() + "s:")),
              "split, sgx probeLabel, newline unrel");
      ProbeSelector probeSelector = selectorsByKind.get(recordingKind);
      panel.add(register(probeSelector));
      panel.add(register(probeSelector));
    }
    panel.add(register(new JLabel("Recording overhead:")), "split, newline para");
    panel.add(overheadBar, "gap 10 10, growx, wrap unrel");

    return panel;
  }

  @Override
  protected void loadItem() {
    super.loadItem();
    // The allocation box is read and written under "alloc" here and in saveItem. The stored names
    // are therefore the ones these calls pass, not the component names set in createComponents.
    applySetting(cpuBox, "cpu");
    applySetting(methodStatsBox, "methodStatistics");
    applySetting(callTracerBox, "callTracer");
    applySetting(allocBox, "alloc");
    applySetting(monitorsBox, "monitors");
    
    // The same full list goes to every selector, and each keeps only the probes of its own kind.
    List<String> probeNames = getCurrentItem().getRecordings();
    for (ProbeSelector probeSelector : selectorsByKind.values())
      probeSelector.selectByNames(probeNames);
    // Both refreshes are needed because setSelected on a checkbox does not fire its action
    // listeners.
    updateOverhead();
    updateChildEnablement();
  }

  private void updateChildEnablement() {
    boolean cpuRecording = cpuBox.isSelected();
    methodStatsBox.setEnabled(cpuRecording);
    // Disabled boxes keep their checked state, so saveItem still stores method statistics or call
    // tracer while CPU is off.
    callTracerBox.setEnabled(cpuRecording);
  }

  private void applySetting(JCheckBox checkBox, String name) {
    checkBox.setSelected(getCurrentItem().hasRecording(name));
  }

  @Override
  protected void saveItem() {
    super.saveItem();
    // Example: with CPU and monitors checked and no probes selected, the result is ["cpu",
    // "monitors"]. Probe names follow the checkbox names, grouped by kind.
    List<String> probeNames = Lists.newArrayList();
    addIfSelected(cpuBox, "cpu", probeNames);
    addIfSelected(methodStatsBox, "methodStatistics", probeNames);
    addIfSelected(callTracerBox, "callTracer", probeNames);
    addIfSelected(allocBox, "alloc", probeNames);
    addIfSelected(monitorsBox, "monitors", probeNames);
    
    for (ProbeSelector probeSelector : selectorsByKind.values())
      probeSelector.collectNames(probeNames);
    getCurrentItem().setRecordings(probeNames);
  }

  private void addIfSelected(JCheckBox checkBox, String probeName, List<String> probeNames) {
    if (checkBox.isSelected())
      probeNames.add(probeName);
  }

  @Override
  protected ItemListEditor getItemEditor() {
    return getEditor();
  }
}
