/*
 * Shows the outcomes of a license key check as message boxes and option dialogs placed over the
 * parent component, and supplies the product id, the current major version and the legacy major
 * version that keys are checked against. The license status comes from the application's shared
 * evaluation status. For an invalid key or a key for another product, the user can send the
 * entered key to support, which opens the support page with a query built from the version and a
 * URL-encoded description. For a key of another release, the user can open a web page instead.
 */
package com.zendeno.frontend.config.license;

import com.welneria.framework.license.AbstractLicenseHandler;
import com.welneria.framework.license.LicenseStatus;
import com.install4j.api.Util;
import com.zendeno.session.AppContext;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.FrontendUi;

import java.awt.Component;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Open message boxes to display licensing errors to the user.
 */
public class LicenseErrorHandler extends AbstractLicenseHandler {
    /**
     * The show methods use the inherited parent field as the owner of their dialogs.
     */
    public LicenseErrorHandler(Component parentComponent) {
        super(parentComponent);
    }

    @Override
    public LicenseStatus getLicenseStatus() {
        // Comes from the AppContext singleton, which is the same evaluation status
        // EvaluationDialog reads the remaining days from.
        return AppContext.getInstance().getEvaluationStatus();
    }

    @Override
    protected void showKeyExpired() {
        // Offers no choice, so the user only acknowledges the message and nothing else happens.
        FrontendUi.showMessage(parent, "The license key you entered has already expired.", null, 0);
    }

    @Override
    protected void showKeyInvalid() {
        // Option index 1 is "Send mail"; index 0 and a closed dialog both return to key entry.
        int selectedOption = FrontendUi.askOption2(parent, "Invalid license key", "The license key you have entered is invalid for this version of ZendeNo.\n" +
                "If you believe that this is an error, please send the license key to\nsupport@vendor.example",
                new String[]{"Enter new key", "Send mail"}, 0);
        if (selectedOption == 1) {
            // Only the description is URL-encoded, with ISO-8859-1, so "Problem with invalid
            // license key\nLicense Key: >K<" becomes
            // "Problem+with+invalid+license+key%0ALicense+Key%3A+%3EK%3C" after
            // "product=zendeno_<version>&type=installation&description=".
            try {
                // The entered key is sent in the description between > and < so that leading or
                // trailing blanks stay visible.
                FrontendApplication.getInstance()
                        .showUrl("support",
                                "product=zendeno_" + AppContext.VERSION +
                                        "&type=installation&description=" + URLEncoder.encode("Problem with invalid license key\nLicense Key: >" + getLicenseKey() + "<", "ISO-8859-1"));
            } catch (UnsupportedEncodingException e1) {
                // URLEncoder.encode with a charset name declares this checked exception, and
                // ISO-8859-1 is one of the charsets every Java platform must support.
                e1.printStackTrace();
            }
        }
    }

    @Override
    protected void showKeyForOlderRelease() {
        // Option 1 opens the evaluation page rather than the home page shown in the message text.
        int selectedOption = FrontendUi.askOption2(parent, "Invalid license key", "The license key you have entered is only valid for a previous major release of ZendeNo.\n" +
                "You can get an evaluation key for the current version at " + FrontendApplication.HOME_URL.toString(),
                new String[]{"Enter new key", "Visit web site"}, 0);
        if (selectedOption == 1) {
            Util.showUrl(FrontendApplication.TRIAL_URL);
        }
    }

    @Override
    protected void showKeyForNewerRelease() {
        // Option 1 opens the home page to download the newer release.
        int selectedOption = FrontendUi.askOption2(parent, "Invalid license key", "The license key you have entered is only valid for a more recent major release of ZendeNo.\n" +
                "You can download it on " + FrontendApplication.HOME_URL.toString(),
                new String[]{"Enter new key", "Visit web site"}, 0);
        if (selectedOption == 1) {
            Util.showUrl(FrontendApplication.HOME_URL);
        }
    }

    @Override
    protected void showKeyForOtherProduct() {
        // Uses the same choice and mail flow as showKeyInvalid, and only the message text and the
        // description prefix differ.
        int selectedOption = FrontendUi.askOption2(parent, "Invalid license key", "The license key you have entered is only valid for a different product.\n" +
                "If you believe that this is an error, please send the license key to\nsupport@vendor.example",
                new String[]{"Enter new key", "Send mail"}, 0);
        if (selectedOption == 1) {
            try {
                FrontendApplication.getInstance().showUrl("support",
                        "product=zendeno_" + AppContext.VERSION +
                                "&type=installation&description=" + URLEncoder.encode("Problem with license key for different product\nLicense Key: >" + getLicenseKey() + "<", "ISO-8859-1"));
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
        }
    }

    @Override
    protected void showError(String error) {
        // Shows the given error text unchanged, with no choice to make.
        FrontendUi.showMessage(parent, error, null, 2);
    }

    /**
     * Keys are checked against major version 10, with 9 as the legacy version.
     */
    @Override
    protected int getMajorVersion() {
        return 10;
    }

    @Override
    protected String getProductId() {
        // The same string is used as the product prefix in the support query, as in "zendeno_"
        // plus the version.
        return "zendeno";
    }

    @Override
    protected int getLegacyMajorVersion() {
        return 9;
    }
}
