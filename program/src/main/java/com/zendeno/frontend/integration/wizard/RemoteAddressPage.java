package com.zendeno.frontend.integration.wizard;

import com.welneria.framework.gui.HintLabel;
import com.zendeno.install.AppConfig;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.integration.wizard.WizardContext;
import com.zendeno.frontend.integration.wizard.WizardPage;

import java.awt.event.ActionEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

/**
 * Wizard page that asks for the host name or IP address of the remote machine; the Next button is
 * blocked until the field holds non-blank text.
 */
public class RemoteAddressPage extends WizardPage {

    private static final String PAGE_NAME = RemoteAddressPage.class.getName();
    private static final String ADDRESS_PROMPT = "Please enter the IP address or the DNS name of the remote ";
    private static final String ADDRESS_SUFFIX = " machine. ";

    private JTextField addressField;

    public RemoteAddressPage(WizardContext ctx) {
        super(ctx, PAGE_NAME);
        buildPage();
    }

    /**
     * Returns the entered address with surrounding whitespace removed, so a blank entry comes back
     * as an empty string.
     */
    public String getAddress() {
        return addressField.getText().trim();
    }

    public void clearAddress() {
        addressField.setText("");
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // Only the Next button is validated; all other buttons pass straight to the base class, so
        // going back or cancelling works with an empty field.
        if (event.getSource() == nextButton) {
            if (addressField.getText().trim().length() > 0) {
                super.actionPerformed(event);
            } else {
                FrontendUi.showMessage(getContext(), "Please enter the IP address or the DNS name of the remote machine.", null, 0);
                addressField.requestFocus();
            }
        } else {
            super.actionPerformed(event);
        }
    }

    @Override
    public String getLabel() {
        return "Remote address";
    }

    @Override
    protected String getDescription() {
        return "Specify the remote adress";
    }

    @Override
    protected void initControls() {
        super.initControls();

        addressField = new JTextField("");
        addressField.setName("address");
    }

    @Override
    public JPanel createPanel() {
        JPanel content = new JPanel(new MigLayout("insets 0, wrap", "[][grow]", "[]para"));

        AppConfig config = getContext().getAppConfig();
        // The prompt names the platform taken from the app config, so that config must be non-null
        // when the panel is built.
        String s = ADDRESS_PROMPT + config.getPlatformName() + ADDRESS_SUFFIX + ", e.g. 192.168.0.5 or \"server.mycorp.com\".";
        HintLabel remoteAddressText = new HintLabel(s);
        content.add(remoteAddressText, "spanx, growx");
        content.add(new JLabel("Remote address:"));
        content.add(addressField, "growx");

        return content;
    }

}
