/*
 * Edits the script of a ScriptConfig through one embedded script field labelled "Script:".
 * loadValues copies the stored script into the field. refreshValues passes it again together with
 * a ClassDescription derived from the selected probe's descriptor. The field is created in
 * initComponents, which has to run before either of them, and it is released in detach after the
 * base detaches.
 */
package com.zendeno.frontend.probe.hooks;

import com.zendeno.frontend.script.ConfigurableScriptPanel;
import com.zendeno.frontend.views.probe.ProbeSession;
import com.zendeno.classdesc.ClassDescription;
import com.zendeno.classdesc.ScriptValue;
import com.zendeno.model.probe.config.ScriptConfig;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class ScriptPanel extends ProbeConfigPanelBase {
  private ScriptField scriptField;

  public ScriptPanel(ProbeConfigContext context) {
    super(context);
  }

  @Override
  protected void loadValues() {
    super.loadValues();
    scriptField.loadValue(getSettings().getScript());
  }

  @Override
  protected void refreshValues() {
    super.refreshValues();
    // Rebuilt on each refresh from whichever probe is selected now, so a change of selection is
    // picked up.
    ClassDescription classDescription = ScriptConfig.createClassDescription(getProbe().getProbeDescriptor());
    scriptField.refreshValue(getSettings().getScript(), classDescription);
  }
  
  private ScriptConfig getSettings() {
    return (ScriptConfig) getConfigObject();
  }
  
  @Override
  protected void initComponents() {
    super.initComponents();
    scriptField = new ScriptField();
  }
  
  @Override
  protected JComponent createPanel() {
    // Two columns: the label keeps its preferred width and the script field takes the rest of the
    // row.
    JPanel panel = new JPanel(new MigLayout("insets 0, wrap", "[][grow, fill]", "[]"));
    panel.add(registerComponent(new JLabel("Script:")));
    panel.add(scriptField);
    registerComponent(panel);
    return panel;
  }

  @Override
  public void detach() {
    super.detach();
    scriptField.release();
  }

  private ProbeSession getProbe() {
    return getFrontend().getProbeController().getSelectedProbe();
  }

  private class ScriptField extends ConfigurableScriptPanel<ScriptValue> {
    private ScriptField() {
      super(ScriptPanel.this.getProbe().getScriptEnvironment(), ScriptPanel.this.getProbe().getProjectSettings(), ScriptPanel.this.getProbe());
      attach(this);
    }

    @Override
    protected boolean isEmbedded() {
      return true;
    }

    @Override
    protected JComponent getHostComponent() {
      return ScriptPanel.this;
    }
  }
}
