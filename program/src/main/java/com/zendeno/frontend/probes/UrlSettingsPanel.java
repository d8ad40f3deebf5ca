/*
 * Editor for the servlet URL probe with options for full URLs in events and for URL splitting in
 * the call tree, either by request URI or by a script. The toggles map to three
 * ServletConfiguration fields: configured, includeQuery and the resolver mode, where UrlSplitMode
 * 1 or 2 picks path or script. Selecting the script mode also enables the probe setting's
 * "requestResolvers" script config, and the Edit Scripts button opens a ScriptEditorDialog on that
 * config. Enabling is chained through SwingStyles.bindToggleEnabled: the full URL box follows the
 * base record checkbox, the radio buttons follow the splitting box, and the edit button follows
 * the script radio button.
 */
package com.zendeno.frontend.probes;

import com.welneria.framework.gui.RadioSelector;
import com.welneria.framework.gui.SwingStyles;
import com.welneria.framework.gui.UiMetrics;
import com.zendeno.agent.probe.builtin.ServletConfiguration;
import com.zendeno.frontend.settings.TabbedSettingsPanel;
import com.zendeno.frontend.settings.probes.script.ScriptEditorDialog;
import com.zendeno.session.ProbeData;
import com.zendeno.classdesc.ClassDescription;
import com.zendeno.session.classdesc.ScriptConfig;
import com.zendeno.session.probe.ProbeSetting;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class UrlSettingsPanel extends ProbeEditor {
   public static final String EDIT_SCRIPTS_BUTTON = "editScriptsButton";

   private JCheckBox showUrlsBox;
   private RadioSelector<UrlSplitMode> splitModeGroup;
   private JCheckBox urlSplitBox;
   private JButton editButton;
   /**
    * Created the first time openScriptEditor runs and reused for every later opening.
    */
   private ScriptEditorDialog scriptEditor;

   public UrlSettingsPanel(
      ProbeData probeSetting,
      ProbeListPanel probeListPanel
   ) {
      super(probeSetting, probeListPanel
      );
   }

   @Override
   protected void initComponents() {
      super.initComponents();

      this.showUrlsBox = this.addComponent(new JCheckBox("Show full URLs in events"));
      this.urlSplitBox = this.addComponent(new JCheckBox("URL splitting in the call tree:"));
      this.splitModeGroup = new RadioSelector<>(UrlSplitMode.values());
      for (JRadioButton button : this.splitModeGroup.getButtons()) {
         this.addComponent(button);
      }
      this.editButton = this.addComponent(new JButton("Edit Scripts"));
      this.editButton.setName(EDIT_SCRIPTS_BUTTON);
   }

   @Override
   protected void attachListeners() {
      super.attachListeners();

      this.editButton.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent evt) {
            UrlSettingsPanel.this.openScriptEditor();
         }
      });
   }

   @Override
   protected String getColumnConstraints() {
      // Three columns with only the last growing; the script row uses the second column for its
      // radio button and the third for the edit button.
      return "[][][grow]";
   }

   @Override
   protected JComponent buildPanel() {
      JPanel panel = (JPanel) super.buildPanel();

      // Indented two checkbox widths and tied to the base record checkbox instead of going through
      // styleComponent.
      panel.add(
         SwingStyles.bindToggleEnabled(this.showUrlsBox, this.getRecordCheckBox()),
         "newline 0, spanx, gapleft " + 2 * UiMetrics.checkBoxWidth
      );
      panel.add(
         this.styleComponent(this.urlSplitBox),
         "newline, gapleft " + UiMetrics.checkBoxWidth
      );
      panel.add(this.bindSplitBox(this.splitModeGroup.getButton(UrlSplitMode.PATH)));
      // skip leaves the first cell empty so the script button lines up under the path button, and
      // the edit button follows it in the third column.
      panel.add(this.bindSplitBox(this.splitModeGroup.getButton(UrlSplitMode.SCRIPT)), "newline, skip");
      panel.add(this.bindModeGroup(this.editButton, UrlSplitMode.SCRIPT));

      return panel;
   }

   private <C extends JComponent> C bindModeGroup(
      C c,
      UrlSplitMode urlSplitMode
   ) {
      return SwingStyles.bindToggleEnabled(c, this.splitModeGroup.getButton(urlSplitMode));
   }

   private <C extends JComponent> C bindSplitBox(C component) {
      return SwingStyles.bindToggleEnabled(component, this.urlSplitBox);
   }

   @Override
   protected void loadValues() {
      super.loadValues();

      ServletConfiguration probe = this.getProbe();
      this.urlSplitBox.setSelected(probe.isConfigured());
      this.showUrlsBox.setSelected(probe.isIncludeQuery());
      // Stored mode 1 selects the path button and 2 the script button.
      this.splitModeGroup.setSelectedValue(UrlSplitMode.fromValue(probe.getResolverMode()));
   }

   @Override
   public void saveValues() {
      super.saveValues();

      ServletConfiguration probe = this.getProbe();
      ProbeSetPage page = this.getProbeSetPage();

      // Each comparison runs before its setter so the page is marked against the old stored value.
      page.markIfChanged(this.urlSplitBox.isSelected(), probe.isConfigured());
      probe.setConfigured(this.urlSplitBox.isSelected());
      page.markIfChanged(this.showUrlsBox.isSelected(), probe.isIncludeQuery());
      probe.setIncludeQuery(this.showUrlsBox.isSelected());
      page.markIfChanged(this.splitModeGroup.getSelectedValue().getValue(), probe.getResolverMode());
      probe.setResolverMode(this.splitModeGroup.getSelectedValue().getValue());

      ProbeSetting setting = this.getSetting();
      // The script config follows the script radio button alone, so it is enabled even when the
      // splitting box is unticked.
      setting.getScriptConfig("requestResolvers").setEnabled(this.splitModeGroup.isSelected(UrlSplitMode.SCRIPT));
   }

   private ServletConfiguration getProbe() {
      return (ServletConfiguration) this.getSetting().getProbeConfig();
   }

   private void openScriptEditor() {
      Window window = TabbedSettingsPanel.getWindow(this);
      if (this.scriptEditor == null) {
         // Created against this panel's window and its parent list panel; the cast requires that
         // parent to be a ProbeListPanel.
         this.scriptEditor = ScriptEditorDialog.create(window, (ProbeListPanel) this.getParentPanel());
      }

      ProbeSetting setting = this.getSetting();
      ScriptConfig scriptConfig = setting.getScriptConfig("requestResolvers");
      // The editor receives the current "requestResolvers" config together with the default script
      // for that key, looked up with the probe set page's class path.
      ClassDescription classDescription = setting.getDefaultScript("requestResolvers", getProbeSetPage().getClassPath());

      this.scriptEditor.load(scriptConfig, classDescription);

      this.scriptEditor.setVisible(true);
      // The owner is marked changed only when the dialog was not canceled and reports a
      // modification.
      if (!this.scriptEditor.isCanceled() && this.scriptEditor.isModified()) {
         this.getPage().markOwnerChanged();
      }
   }



   /**
    * Public mapping from radio choices to ServletConfiguration's resolver mode; toString supplies
    * the radio labels.
    */
   public static enum UrlSplitMode {
      PATH("Request URI only", 1),
      SCRIPT("Resolve with script:", 2);

      private String label;
      private int value;

      UrlSplitMode(String label, int value) {
         this.label = label;
         this.value = value;
      }

      public int getValue() {
         return this.value;
      }

      /**
       * Returns the mode with a matching value, or null for any other value. Example: 2 gives
       * SCRIPT and 3 gives null.
       */
      public static UrlSplitMode fromValue(int value) {
         UrlSplitMode[] modes = values();

         int count = modes.length;
         for (int index = 0; index < count; ++index) {
            UrlSplitMode mode = modes[index];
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
