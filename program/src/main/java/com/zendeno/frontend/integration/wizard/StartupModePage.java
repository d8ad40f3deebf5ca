package com.zendeno.frontend.integration.wizard;

import com.welneria.framework.gui.RadioSelector;
import com.welneria.framework.gui.HintLabel;
import com.install4j.api.context.UserCanceledException;
import com.install4j.api.screens.Console;
import com.zendeno.frontend.integration.wizard.StartupMode;
import com.zendeno.frontend.integration.wizard.WizardContext;
import com.zendeno.frontend.integration.wizard.WizardPage;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * Wizard page for choosing whether the profiled JVM waits for the GUI, starts at once, or profiles
 * offline.
 */
public class StartupModePage extends WizardPage {
    private final static String PAGE_NAME = StartupModePage.class.getName();

    private RadioSelector<StartupMode> modeChooser;
    private HintLabel infoLabel;
    private HintLabel waitOption, noWaitOption, offlineOption;

    public StartupModePage(WizardContext ctx) {
        super(ctx, PAGE_NAME);
        buildPage();
    }

    @Override
    public String getLabel() {
        return "Choose startup mode";
    }

    @Override
    protected String getDescription() {
        return "Choose whether to wait for the ZendeNo GUI";
    }

    public StartupMode getSelectedMode() {
        return modeChooser.getSelectedValue();
    }

    @Override
    protected void initControls() {
        super.initControls();
        modeChooser = new RadioSelector<StartupMode>(StartupMode.values());

        infoLabel = new HintLabel("");

        // The hint texts are placeholders until refresh fills them in from the context; they
        // cannot be computed here because agent mode and the remote config may not be known yet.
        waitOption = new HintLabel(optionText(StartupMode.WAIT, false, false));
        noWaitOption = new HintLabel(optionText(StartupMode.NOWAIT, false, false));
        offlineOption = new HintLabel(optionText(StartupMode.OFFLINE, false, false));
    }

    @Override
    public void refresh() {
        infoLabel.setText(buildIntroText());

        boolean useAgent = getContext().isAgentMode();
        // A non-null app config means a remote session is being set up, which changes the wording
        // of the NOWAIT hint.
        boolean useRemoteSession = getContext().getAppConfig() != null;

        waitOption.setText(optionText(StartupMode.WAIT, useAgent, useRemoteSession));
        noWaitOption.setText(optionText(StartupMode.NOWAIT, useAgent, useRemoteSession));
        offlineOption.setText(optionText(StartupMode.OFFLINE, useAgent, useRemoteSession));

        // The labels are updated before the base refresh runs, so anything the base class does
        // sees the current texts.
        super.refresh();
    }

    private String buildIntroText() {
        String toolName = getContext().getTarget().getDisplayName();
        return "Please choose whether you would like your " + toolName + " to wait for a connection from the ZendeNo GUI frontend before starting up:";
    }

    @Override
    public JPanel createPanel() {
        JPanel content = new JPanel(new MigLayout("insets 0, wrap", "[grow]", "[]para[][]unrel[][]unrel[][]"));

        content.add(infoLabel, "growx");

        String wrapArg = "growx, gapleft " + indent;

        content.add(modeChooser.getButton(StartupMode.WAIT));
        content.add(waitOption, wrapArg);

        content.add(modeChooser.getButton(StartupMode.NOWAIT));
        content.add(noWaitOption, wrapArg);

        content.add(modeChooser.getButton(StartupMode.OFFLINE));
        content.add(offlineOption, wrapArg);

        return content;
    }

    /**
     * Builds the HTML hint for one mode. NOWAIT is worded three ways: agent mode, remote config
     * file, or local config file.
     */
    private String optionText(StartupMode mode, boolean usesAgent, boolean useRemoteSession) {
        switch (mode) {
            case WAIT:
                return "<html><b>[Easy]</b> Profiling settings are transmitted directly by the ZendeNo GUI at startup. With this option you can profile the startup phase of your application.";
            case NOWAIT:
                if (usesAgent) {
                    return "<html><b>[Easy]</b> Profiling settings are transmitted directly by the ZendeNo GUI once you connect.";
                } else {
                    String notFlexibleAndMoreStuff = " Profiling settings are taken from the session that is created by this wizard. You cannot connect with other remote sessions.";
                    if (useRemoteSession) {
                        return "<html><b>[More work]</b> The local ZendeNo config file has to be copied to the remote computer and synchronized whenever you change the profiling settings." + notFlexibleAndMoreStuff;
                    } else {
                        return "<html><b>[Less flexible]</b> The local ZendeNo config is read at startup." + notFlexibleAndMoreStuff;
                    }
                }
            case OFFLINE:
                return "<html><b>[Advanced]</b> You have to configure triggers that record data and save snapshots that can be opened with the ZendeNo GUI later on.";
        }
        // Reached only if a StartupMode constant is added without a case above.
        throw new RuntimeException(mode.name());
    }

    @Override
    public boolean runConsole(Console console) throws UserCanceledException {
        console.println();

        // In agent mode the console offers only WAIT and NOWAIT. The chosen index maps onto
        // StartupMode.values(), so WAIT and NOWAIT must stay the first two constants, in that
        // order.
        if (getContext().isAgentMode()) {
            int index = console.askOption(buildIntroText(), new String[]{StartupMode.WAIT.toString(),
                    StartupMode.NOWAIT.toString()}, null, 0, false, true);
            StartupMode mode = StartupMode.values()[index];
            modeChooser.setSelectedValue(mode);
            return true;
        } else {
            console.println("Note on startup modes:");
            console.println();
            console.println("For the selected profiling interface, the profiling settings have");
            console.println("to be known to the profiling agent at startup time of the JVM.");
            console.println("The profiled JVM will wait for a connection from the ZendeNo GUI.");
            console.println("For immediate startup or offline profiling, the config file has to be");
            console.println("synchronized with the desktop computer where the ZendeNo GUI is running.");
            console.println("If you require those startup modes, please use the integration wizard in the");
            console.println("ZendeNo GUI on the desktop machine instead.");
            console.println();
            return console.askOkCancel("Continue?", true);
        }
    }
}
