/*
 * Provides a settings section for the JDK list and for the default JRE used when profiling
 * sessions launch a JVM. An item chooser edits the JDK list taken from the general settings, and a
 * JRE selector picks the default. onFocus reloads both from the settings. applySettings writes the
 * new default and repoints sessions whose JDK id cannot be found, then validates and applies the
 * chooser.
 */
package com.zendeno.frontend.settings;

import com.welneria.framework.selection.ItemChooser;
import com.welneria.framework.gui.Section;
import com.welneria.framework.gui.SwingStyles;
import com.welneria.framework.gui.HintLabel;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.sessionsettings.JreSelector;
import com.zendeno.session.AppContext;
import com.zendeno.session.SessionConfig;
import com.zendeno.common.environment.ClassTarget;
import com.zendeno.session.config.GeneralSettings;
import com.zendeno.config.jvm.JdkInstall;
import com.zendeno.session.config.JdkList;

import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * A special panel that allows the user to choose a default JRE.
 */
public class JreSettingsPanel extends Section {

    public static final String JVM_KEY = "zendeno.generalSettings.vm";

    private ItemChooser<ClassTarget> jdkChooser;

    private JreSelector jrePanel;

    /**
     * Constructor.
     *
     * @param parent the parent window
     */
    public JreSettingsPanel(IdeIntegrationsDialog parent) {
        super(parent);
        init();
    }

    public JreSettingsPanel() {
        super(null);
        init();
    }

    /**
     * Creates and lays out the components.
     */
    private void init() {
        createJdkChooser();
        layoutComponents();
    }

    @Override
    protected void onFocus() {
        super.onFocus();
        // The selector is reset before the stored default is selected, so the shown selection
        // reflects the current settings rather than earlier edits.
        jrePanel.reset();
        GeneralSettings generalSettings = AppContext.getInstance().getGeneralSettings();
        JdkInstall jdkConfig = generalSettings.findJdk(generalSettings.getDefaultJdkId());
        jrePanel.setSelectedJdk(jdkConfig);
        jdkChooser.reset();
    }

    @Override
    public boolean applySettings() {
        JdkInstall selectedJdk = jrePanel.getSelectedJdk();
        // With no JRE chosen, the default id and the sessions stay untouched, and only the chooser
        // is checked and applied.
        if (selectedJdk != null) {
            String newDefaultJdkId = selectedJdk.getId();
            AppContext appContext = AppContext.getInstance();
            GeneralSettings generalSettings = appContext.getGeneralSettings();
            generalSettings.setDefaultJdkId(newDefaultJdkId);
            // sessions whose JDK no longer exists fall back to the new default
            for (SessionConfig session : appContext.getSessions()) {
                String jdkId = session.getJvmConfigurationId();
                // Sessions with an empty id are skipped. For example, a session naming "jdk2" when
                // findJdk("jdk2") returns null is switched to the new default.
                if (!"".equals(jdkId) && generalSettings.findJdk(jdkId) == null) {
                    session.setJvmConfigurationId(newDefaultJdkId);
                }
            }
        }
        // If the chooser rejects its input, false is returned without applying it. The default id
        // and session changes above have already been made by then.
        if (!jdkChooser.checkInput()) {
            return false;
        }
        jdkChooser.apply();
        return true;
    }

    protected void createJdkChooser() {
        JdkList jdkList = AppContext.getInstance().getGeneralSettings().getJdkList();
        jdkChooser = new ItemChooser<>(getHost(), jdkList, jdkList, null, " You can override the JDK for each session in the profiling settings.",
                "zendeno.generalSettings.jdkConfig");
        // Both components are built here before layoutComponents adds them, so init must call this
        // method first.
        jrePanel = new JreSelector(getHost());
    }

    private void layoutComponents() {
        setLayout(new MigLayout("insets 0, wrap", "[grow]", "[][]"));
        add(jdkChooser, "growx");
        add(createJrePanel(), "grow");
        FrontendUi.enableComponentHelp(this, JVM_KEY);
    }

    private JPanel createJrePanel() {
        // The local variable shadows the field: this.jrePanel below is the JreSelector, while
        // jrePanel is the titled container being returned.
        JPanel jrePanel = SwingStyles.titledPanel("JREs For Launching Profiling Sessions");
        jrePanel.setLayout(new MigLayout("insets 0, wrap", "[][grow]", "[]para[]"));

        jrePanel.add(new HintLabel("The selected JRE will be used as a default for new " +
                "profiling sessions that launch a JVM from ZendeNo."), "spanx, growx");
        jrePanel.add(new JLabel("Default JRE:"));
        jrePanel.add(this.jrePanel, "growx");

        return jrePanel;
    }
}
