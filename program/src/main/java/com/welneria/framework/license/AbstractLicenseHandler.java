package com.welneria.framework.license;

import java.awt.Component;

/**
 * Checks a key or licence server that the user entered and tells the user why it is refused.
 */
public abstract class AbstractLicenseHandler {
    protected Component parent;
    private String licenseKey = "";

    protected AbstractLicenseHandler(Component parent) {
        this.parent = parent;
    }

    public String getLicenseKey() {
        return licenseKey;
    }

    public abstract LicenseStatus getLicenseStatus();

    protected abstract void showKeyExpired();

    protected abstract void showKeyInvalid();

    protected abstract void showKeyForOlderRelease();

    protected abstract void showKeyForNewerRelease();

    protected abstract void showKeyForOtherProduct();

    protected abstract void showError(String error);

    protected abstract int getMajorVersion();

    protected abstract String getProductId();

    protected abstract int getLegacyMajorVersion();

    /**
     * True when the key is valid; it is then stored in the licence status.
     */
    public boolean enterKey(String key) {
        // The trimmed key is kept even when it is refused, so getLicenseKey returns the last entry
        // tried, not the last one accepted. A null key throws here.
        licenseKey = key.trim();
        LicenseStatus status = getLicenseStatus();
        int code = status.verifyKey(licenseKey);
        switch (code) {
            case LicenseStatus.VALID:
                // Storing a key clears the licence server, so a later check uses this key and not
                // a server entered earlier.
                status.setKey(licenseKey);
                status.setLicenseServer("");
                return true;
            case LicenseStatus.EXPIRED:
                showKeyExpired();
                break;
            case LicenseStatus.KEY_FOR_OTHER_PRODUCT:
                showKeyForOtherProduct();
                break;
            case LicenseStatus.KEY_FOR_OLDER_RELEASE:
                showKeyForOlderRelease();
                break;
            case LicenseStatus.KEY_FOR_NEWER_RELEASE:
                showKeyForNewerRelease();
                break;
            // INVALID_KEY and any code not listed above, the server codes included, show the
            // invalid-key message.
            default:
                showKeyInvalid();
        }
        return false;
    }

    /**
     * True when the licence server at host:port grants a licence; it is then stored in the
     * licence status.
     */
    public boolean enterLicenseServer(String server) {
        int code = LicenseServerClient.requestLicense(server.trim());
        if (code == LicenseStatus.VALID) {
            // The untrimmed text is passed on; setLicenseServer trims it itself.
            getLicenseStatus().setLicenseServer(server);
            return true;
        }
        // Only SERVER_UNREACHABLE has its own message; INVALID_SERVER and any other code call the
        // entry not a licence server. Both messages show the text as entered.
        showError(code == LicenseStatus.SERVER_UNREACHABLE ? "The license server " + server + " cannot be reached."
                : server + " is not a valid license server.");
        return false;
    }
}
