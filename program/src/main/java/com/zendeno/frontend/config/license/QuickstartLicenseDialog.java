/*
 * Sets up the shared license-key dialog for this application: it supplies the help id, an error
 * handler that belongs to this dialog, and a hook that tells the application context to reload the
 * license once a key has been entered.
 */
package com.zendeno.frontend.config.license;

import com.welneria.framework.license.AbstractLicenseHandler;
import com.welneria.framework.license.LicenseKeyDialog;
import com.zendeno.session.AppContext;
import com.zendeno.frontend.FrontendUi;

/**
 * A dialog for entering a license key.
 */
public class QuickstartLicenseDialog extends LicenseKeyDialog {
    private static final String licenseKeyProperty = "zendeno.quickstart.licenseKey";

    @Override
    protected void installHelp() {
        FrontendUi.enableHelpKey(getRootPane(), licenseKeyProperty);
    }

    @Override
    protected AbstractLicenseHandler createLicenseHandler() {
        return new LicenseErrorHandler(this);
    }

    @Override
    protected String getHelpId() {
        return licenseKeyProperty;
    }

    @Override
    protected void licenseEntered() {
        // The handler runs after a key is accepted, so that the new license takes effect in the
        // running application straight away.
        AppContext.getInstance().updateLicense();
    }
}
