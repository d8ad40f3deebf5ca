/*
 * An enum choice panel for choosing which JDK a definition context uses for code completion and
 * script compilation, bound to a holder of JDK choices. The superclass drives the form and its
 * option buttons. This subclass supplies the enum type, the layout constraints, the content and
 * the default option.
 */
package com.zendeno.frontend.sessionsettings;

import com.welneria.common.ui.form.EnumChoicePanel;
import com.welneria.compiler.definitions.providers.ChoiceHolder;
import com.welneria.compiler.definitions.providers.DefinitionContext;
import com.welneria.framework.gui.HintLabel;
import com.welneria.framework.help.HelpContext;
import com.zendeno.common.environment.ClassTarget;
import com.zendeno.session.types.JdkChoice;

import java.awt.Window;

public class JdkConfigSettingsPanel
        extends EnumChoicePanel {
    public static final String JDK_SETTINGS_KEY = "zendeno.generalSettings.jdkConfig";

    public JdkConfigSettingsPanel(Window parent, DefinitionContext<ClassTarget> cce, ChoiceHolder<JdkChoice> codeSettingsModel, HelpContext help) {
        super(parent, cce, codeSettingsModel, help, "zendeno.generalSettings.jdkConfig", true);
    }

    @Override
    protected Class<JdkChoice> getEntityClass() {
        return JdkChoice.class;
    }

    @Override
    protected String getLayoutConstraints() {
        return "[]para[nogrid]";
    }

    @Override
    protected void createContent() {
        this.add(new HintLabel("The runtime libraries of the configured JDK will be used for code completion and script compilation." + "You can configure a default JDK in the general settings."), "spanx, growx");
        this.add(this.getOptionButtons().getButton(JdkChoice.DEFAULT), "spanx");
    }

    protected JdkChoice getJdkDefault() {
        return JdkChoice.JDK;
    }

    @Override
    protected Enum getDefaultOption() {
        return this.getJdkDefault();
    }
}
