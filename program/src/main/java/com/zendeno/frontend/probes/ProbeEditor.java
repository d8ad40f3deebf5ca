/*
 * Edits one ProbeSetting inside the probe list. The static factory chooses a subclass by probe
 * type and uses this base class for the simpler types. The base editor shows an Enabled checkbox,
 * plus a record checkbox and an annotate checkbox when the probe type supports them; both follow
 * the enabled state of Enabled. loadValues copies the setting into the boxes. saveValues reports
 * each old/new pair to the owning ProbeSetPage before it writes the setting. Subclasses use the
 * script helpers and ProbeEditorTab, which take their definitions from the owning ProbeListPanel.
 */
package com.zendeno.frontend.probes;

import com.welneria.framework.util.TextUtils;
import com.welneria.framework.gui.SwingStyles;
import com.welneria.framework.gui.UiMetrics;
import com.welneria.framework.gui.RowLayout;
import com.welneria.framework.gui.items.editor.ItemEditor;
import com.zendeno.session.script.ScriptSetting;
import com.zendeno.session.ProbeData;
import com.zendeno.session.probe.ProbeSetting;
import com.zendeno.frontend.script.CheckboxScriptPanel;
import com.zendeno.frontend.script.ConfigurableScriptPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * Displays details about a {@link ProbeSetting} on a {@link ProbeSetPage}.
 */
public class ProbeEditor extends ItemEditor<ProbeSetting> {
    private ProbeData probeType;
    private JCheckBox enabledCheckBox;
    private JCheckBox recordCheckBox;
    private JCheckBox annotateCheckBox;
    private RowLayout gridHelper;

    public static ProbeEditor create(ProbeData probeType, ProbeListPanel panel) {
        // Any probe type not listed here throws RuntimeException with the type name, so a new
        // ProbeData value needs a case here.
        switch (probeType) {
            case JDBC:
                return new JdbcSettingsPanel(probeType, panel);
            case PERSISTENCE:
                return new JpaProviderSettingsPanel(probeType, panel);
            case JMS:
                return new JmsSettingsPanel(probeType, panel);
            case SERVLET:
                return new UrlSettingsPanel(probeType, panel);
            case RMI:
                return new RmiSettingsPanel(probeType, panel);
            case MONGO_DB:
                return new QueryDataSettingsPanel(probeType, panel);
            case EXCEPTIONS:
                return new ExceptionSettingsPanel(probeType, panel);
            case FILE:
                return new FileFilterSettingsPanel(probeType, panel);
            case CLASS_LOADER:
            case WS:
            case JNDI:
            case PROCESS:
            case SOCKET:
            case CASSANDRA:
            case HBASE:
                return new ProbeEditor(probeType, panel);
        }
        throw new RuntimeException(probeType.toString());
    }

    public ProbeEditor(ProbeData probeType, ProbeListPanel panel) {
        super(panel);
        this.probeType = probeType;
    }

    @Override
    protected int getTopInset() {
        return 32;
    }

    @Override
    protected void createComponents() {
        super.createComponents();
        enabledCheckBox = prepare(new JCheckBox("Enabled"));
        recordCheckBox = prepare(new JCheckBox("Record single events"));
        // The text is a placeholder that loadValues replaces when the probe type supports
        // annotation.
        annotateCheckBox = prepare(new JCheckBox(" "));
        // A single RowLayout shared by every ProbeEditorTab this editor creates.
        gridHelper = new RowLayout(true, false);
    }

    /**
     * @return the record checkbox.
     */
    protected JCheckBox getRecordCheckBox(){
        return recordCheckBox;
    }

    @Override
    protected JComponent createContent() {
        JPanel pnl = prepare(new JPanel(new MigLayout("insets 0", getColumnConstraints())));
        pnl.add(enabledCheckBox, "spanx");

        // Each optional box starts a new row with no gap, spans every column, and is indented by
        // one checkbox width so that it lines up under the Enabled text.
        String wrapConstraints = "newline 0, spanx, gapleft " + UiMetrics.checkBoxWidth;
        // A box left out here is still loaded and saved. Since the user cannot change it, its
        // stored value passes through unchanged.
        if (!probeType.hasNoSingleEvents()) {
            pnl.add(styleComponent(recordCheckBox), wrapConstraints);
        }
        if (probeType.supportsAnnotation()) {
            pnl.add(styleComponent(annotateCheckBox), wrapConstraints);
        }

        return pnl;
    }

    protected String getColumnConstraints() {
        return "[][grow]";
    }

    protected <C extends JComponent> C styleComponent(C component) {
        // Binds the component's enabled state to the Enabled checkbox, so unticking Enabled greys
        // out the dependent options.
        return SwingStyles.bindToggleEnabled(component, enabledCheckBox);
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        // A single listener serves all three boxes: any click marks the editor as changed.
        ActionListener l = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                fireChanged();
            }
        };
        enabledCheckBox.addActionListener(l);
        recordCheckBox.addActionListener(l);
        annotateCheckBox.addActionListener(l);
    }

    @Override
    protected void loadValues() {
        super.loadValues();
        ProbeSetting setting = getItem();
        enabledCheckBox.setSelected(setting.isEnabled());
        recordCheckBox.setSelected(setting.isRecordEvents());
        annotateCheckBox.setSelected(setting.isAnnotate());
        if (probeType.supportsAnnotation()) {
            ProbeData probe = ProbeData.forId(getItem().getId());
            // The label is built from the event name of the probe looked up by this setting's id.
            annotateCheckBox.setText("Annotate " + TextUtils.toDisplayText(probe.getEventName()) + " in call tree");
        }
    }

    @Override
    public void saveValues() {
        super.saveValues();

        ProbeSetting setting = getItem();

        ProbeSetPage page = getProbeSetPage();
        // Each change is registered before the setter runs, because afterwards the old value would
        // be gone. Registering it after the setter would always compare equal values.
        page.registerChange(enabledCheckBox.isSelected(), setting.isEnabled());
        setting.setEnabled(enabledCheckBox.isSelected());

        page.registerChange(recordCheckBox.isSelected(), setting.isRecordEvents());
        setting.setRecordEvents(recordCheckBox.isSelected());

        page.registerChange(annotateCheckBox.isSelected(), setting.isAnnotate());
        setting.setAnnotate(annotateCheckBox.isSelected());
    }

    protected ProbeSetPage getProbeSetPage() {
        // This assumes the owner is a ProbeListPanel, and it fails with ClassCastException
        // otherwise.
        return ((ProbeListPanel) getOwner()).getProbePage();
    }

    /**
     * Load the probe setting.
     *
     * @param ctx             the script context.
     * @param key the key of the script setting.
     */
    protected void loadProbeSetting(ConfigurableScriptPanel<ScriptSetting> ctx, String key) {
        ProbeSetting probeSetting = getItem();
        // The default script is worked out against the page's class path, which includes the
        // profiler path.
        ctx.load(probeSetting.getScriptSetting(key), probeSetting.getDefaultScript(key, getProbeSetPage().getClassPath()));
    }

    protected void saveProbeSetting(ConfigurableScriptPanel<ScriptSetting> ctx, String key) {
        ScriptSetting sm = getItem().getScriptSetting(key);
        // As with the checkboxes, the old script value is read before saveTo overwrites it.
        getProbeSetPage().registerScriptChange(sm.getValue(), ctx.getScript());
        ctx.saveTo(sm);
    }

    protected class ProbeEditorTab extends CheckboxScriptPanel<ScriptSetting> {
        protected ProbeEditorTab(String title) {
            // Every tab gets the shared gridHelper and the definitions, event types and settings
            // lookup from the owning list panel.
            super(title, ProbeEditor.this.gridHelper,
                    ((ProbeListPanel) ProbeEditor.this.getOwner()).getProbeDefinitions(),
                    ((ProbeListPanel) ProbeEditor.this.getOwner()).getEventTypes(),
                    ((ProbeListPanel) ProbeEditor.this.getOwner()).getProbeSettings());
            register(this);
        }

        @Override
        protected boolean isEmbedded() {
            return true;
        }

        @Override
        protected JComponent getHostComponent() {
            return ProbeEditor.this;
        }
    }

}
