/*
 * Edits a probe's three method hooks (entry, exit and exception) as three embedded checkbox script
 * fields stacked in one column. initComponents creates the shared options row layout and then the
 * fields. loadValues copies the hook values from the ProbeConfig into the fields. refreshValues
 * passes each field its current hook value together with the matching script from a ProbeScripts
 * built for the selected probe. detach releases the three fields after the base detaches, and
 * every probe-dependent call goes through getProbe, so it acts on whichever probe the controller
 * has selected at that moment.
 */
package com.zendeno.frontend.probe.hooks;

import com.welneria.framework.gui.RowLayout;
import com.zendeno.frontend.script.CheckboxScriptPanel;
import com.zendeno.frontend.views.probe.ProbeSession;
import com.zendeno.frontend.views.probe.config.ProbeSettingsSource;
import com.zendeno.classdesc.EntryHookValue;
import com.zendeno.model.probe.config.ProbeConfig;
import com.zendeno.session.method.ProbeScripts;

import javax.swing.JComponent;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class MethodHooksPanel extends ProbeConfigPanelBase {
  private HookField entryField;
  private HookField exitField;
  private HookField exceptionField;
  private RowLayout options;

  public MethodHooksPanel(ProbeConfigContext context) {
    super(context);
  }

  @Override
  protected void loadValues() {
    super.loadValues();
    ProbeConfig probeConfig = getSettings();
    entryField.loadValue(probeConfig.getHooks().getEntryHook());
    exitField.loadValue(probeConfig.getHooks().getExitHook());
    exceptionField.loadValue(probeConfig.getHooks().getExceptionHook());
  }

  @Override
  protected void refreshValues() {
    super.refreshValues();
    ProbeSession probeSession = getProbe();
    ProbeSettingsSource source = probeSession.getSettingsSource();

    ProbeScripts scripts;
    // Without a settings source there is nothing to build scripts from, so the fields are
    // refreshed with ProbeScripts.EMPTY instead.
    if (source != null) {
      scripts = ProbeScripts.create(source.getDefinition(), false, probeSession.getProbeDescriptor(), probeSession.getProjectSettings(), probeSession.getScriptEnvironment());
    } else {
      scripts = ProbeScripts.EMPTY;
    }

    ProbeConfig probeConfig = getSettings();
    entryField.refreshValue(probeConfig.getHooks().getEntryHook(), scripts.getEnterScript());
    exitField.refreshValue(probeConfig.getHooks().getExitHook(), scripts.getExitScript());
    exceptionField.refreshValue(probeConfig.getHooks().getExceptionHook(), scripts.getExceptionScript());
  }
  
  private ProbeConfig getSettings() {
    return (ProbeConfig) getConfigObject();
  }
  
  @Override
  protected void initComponents() {
    super.initComponents();
    // options must exist before the HookField constructors below run, because each one passes it
    // to its superclass.
    options = new RowLayout(true, false);
    entryField = new HookField("On method entry:");
    exitField = new HookField("On method exit:");
    exceptionField = new HookField("On exception exit:");
  }
  
  @Override
  protected JComponent createPanel() {
    // A single growing, filling column with wrap puts each hook field on its own row at the full
    // panel width.
    JPanel panel = new JPanel(new MigLayout("insets 0, wrap", "[grow, fill]", "[]"));
    panel.add(entryField);
    panel.add(exitField);
    panel.add(exceptionField);
    registerComponent(panel);
    return panel;
  }
  
  @Override
  public void detach() {
    super.detach();
    entryField.release();
    exitField.release();
    exceptionField.release();
  }

  private ProbeSession getProbe() {
    return getFrontend().getProbeController().getSelectedProbe();
  }

  private class HookField extends CheckboxScriptPanel<EntryHookValue> {
    private HookField(String title) {
      // Reads the selected probe during construction, so a probe must be selected whenever
      // initComponents runs.
      super(title, MethodHooksPanel.this.options, MethodHooksPanel.this.getProbe().getScriptEnvironment(), MethodHooksPanel.this.getProbe().getProjectSettings(), MethodHooksPanel.this.getProbe());
      attach(this);
    }

    @Override
    protected boolean isEmbedded() {
      return true;
    }

    @Override
    protected JComponent getHostComponent() {
      return MethodHooksPanel.this;
    }
  }
}
