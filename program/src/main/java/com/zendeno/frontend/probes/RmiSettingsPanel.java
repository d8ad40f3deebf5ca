/*
 * Editor for the RMI probe with client and server recording checkboxes and a call splitting
 * option. Splitting is one integer in RmiProbeSettings: 0 turns it off, while SplitMode values 1
 * and 2 choose splitting by IP or by IP and port. In the panel, the splitting checkbox is tied to
 * the server box, and the two radio buttons are tied to the splitting checkbox, through
 * SwingStyles.bindToggleEnabled. loadValues turns the stored integer into checkbox and radio
 * state, and saveValues folds that state back into one integer.
 */
package com.zendeno.frontend.probes;

import com.welneria.framework.gui.RadioSelector;
import com.welneria.framework.gui.SwingStyles;
import com.welneria.framework.gui.UiMetrics;
import com.zendeno.agent.probe.config.RmiProbeSettings;
import com.zendeno.session.ProbeData;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class RmiSettingsPanel extends ProbeEditor {
   private JCheckBox rmiClientBox;
   private JCheckBox rmiServerBox;
   private JCheckBox splitBox;
   private RadioSelector<SplitMode> splitModeGroup;

   public RmiSettingsPanel(
      ProbeData probeSetting,
      ProbeListPanel probeListPanel
   ) {
      super(probeSetting, probeListPanel);
   }


   @Override
   protected void initComponents() {
      super.initComponents();

      this.rmiClientBox = this.addComponent(new JCheckBox("Record RMI client calls"));
      this.rmiServerBox = this.addComponent(new JCheckBox("Record RMI server calls"));
      this.splitBox = this.addComponent(new JCheckBox("Call splitting in the call tree:"));
      // RadioSelector builds one button per SplitMode, and each button goes through addComponent
      // like the checkboxes.
      this.splitModeGroup = new RadioSelector<>(SplitMode.values());
      for (JRadioButton button : this.splitModeGroup.getButtons()) {
         this.addComponent(button);
      }
   }

   @Override
   protected JComponent buildPanel() {
      JPanel panel = (JPanel) super.buildPanel();

      panel.add(
         this.styleComponent(this.rmiClientBox),
         "newline 0, spanx, gapleft " + UiMetrics.checkBoxWidth
      );
      panel.add(
         this.styleComponent(this.rmiServerBox),
         "newline 0, spanx, gapleft " + UiMetrics.checkBoxWidth
      );
      // The splitting box is indented two checkbox widths, one more than the client and server
      // boxes, and is wrapped by bindServerBox instead of styleComponent.
      panel.add(
         this.bindServerBox(this.splitBox),
         "newline 0, gapleft " + 2 * UiMetrics.checkBoxWidth
      );
      panel.add(this.bindSplitBox(this.splitModeGroup.getButton(SplitMode.IP)));
      // skip leaves the first cell of the new row empty, so the second radio button sits under the
      // first one rather than under the splitting box.
      panel.add(this.bindSplitBox(this.splitModeGroup.getButton(SplitMode.IP_AND_PORT)), "newline, skip");

      return panel;
   }

   private <C extends JComponent> C bindServerBox(C component) {
      return SwingStyles.bindToggleEnabled(component, this.rmiServerBox);
   }

   private <C extends JComponent> C bindSplitBox(C component) {
      return SwingStyles.bindToggleEnabled(component, this.splitBox);
   }

   @Override
   protected void loadValues() {
      super.loadValues();

      RmiProbeSettings probe = this.getProbe();
      this.rmiClientBox.setSelected(probe.isRecordClientCalls());
      this.rmiServerBox.setSelected(probe.isRecordServerCalls());

      // A stored value with no matching mode, such as 0, gives null: the box is cleared and IP is
      // still preselected so ticking the box later has a choice. Example: stored 2 gives
      // IP_AND_PORT with the box ticked.
      SplitMode splitMode = SplitMode.fromValue(probe.getCallSplitting());
      this.splitBox.setSelected(splitMode != null);
      this.splitModeGroup.setSelectedValue(splitMode != null ? splitMode : SplitMode.IP);
   }

   @Override
   public void saveValues() {
      super.saveValues();

      RmiProbeSettings probe = this.getProbe();

      this.getPage().markIfChanged(this.rmiClientBox.isSelected(), probe.isRecordClientCalls());
      // Both flags are compared before either setter runs, so the page sees the old stored values.
      this.getPage().markIfChanged(this.rmiServerBox.isSelected(), probe.isRecordServerCalls());
      probe.setRecordClientCalls(this.rmiClientBox.isSelected());
      probe.setRecordServerCalls(this.rmiServerBox.isSelected());

      // 0 switches call splitting off. The selected mode is saved only while the box is ticked;
      // otherwise the radio choice is dropped.
      int callSplitting = this.splitBox.isSelected() ? this.splitModeGroup.getSelectedValue().getValue() : 0;
      this.getPage().markIfChanged(callSplitting, probe.getCallSplitting());
      probe.setCallSplitting(callSplitting);
   }

   private RmiProbeSettings getProbe() {
      return (RmiProbeSettings) this.getSetting().getProbeConfig();
   }



   /**
    * Links each radio choice to the stored call splitting integer; toString supplies the radio
    * label.
    */
   private static enum SplitMode {
      IP("By IP address", 1),
      IP_AND_PORT("By IP address and port", 2);

      private String label;
      private int value;

      SplitMode(String label, int value) {
         this.label = label;
         this.value = value;
      }

      public int getValue() {
         return this.value;
      }

      /**
       * Scans all modes in declaration order and returns null for any value not listed, including
       * 0.
       */
      public static SplitMode fromValue(int value) {
         SplitMode[] modes = values();

         int count = modes.length;
         for (int index = 0; index < count; ++index) {
            SplitMode mode = modes[index];
            if (mode.getValue() == value) {
               return mode;
            }
         }

         return null;
      }

      @Override
      public String toString() {
         return this.label;
      }
   }
}
