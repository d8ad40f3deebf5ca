package com.welneria.framework.license;

/**
 * The licence state of a product: the key the user entered, or the licence server that hands out
 * its licences, and the codes a check returns. No key algorithm is known here, so no key is valid,
 * and a licence server is asked through LicenseServerClient, which refuses every server.
 */
public class LicenseStatus {
    /** The check passed. */
    public static final int VALID = -1;
    /**
     * The error codes are negative, so a non-negative result of check can carry the evaluation
     * days that remain.
     */
    public static final int EXPIRED = -2;
    public static final int INVALID_KEY = -3;
    public static final int INVALID_SERVER = -4;
    public static final int SERVER_UNREACHABLE = -5;
    /** The licence server sent a message, see getStatusMessage. */
    public static final int STATUS_MESSAGE = -6;
    public static final int KEY_FOR_OTHER_PRODUCT = -8;
    public static final int KEY_FOR_OLDER_RELEASE = -9;
    public static final int KEY_FOR_NEWER_RELEASE = -10;

    private String key = "";
    private String licenseServer = "";

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        // null is stored as "", and keys are always kept trimmed.
        this.key = key == null ? "" : key.trim();
    }

    /**
     * host:port of the licence server, or "" when a key is used.
     */
    public String getLicenseServer() {
        return licenseServer;
    }

    public void setLicenseServer(String licenseServer) {
        // check relies on an empty server meaning that the key is used.
        this.licenseServer = licenseServer == null ? "" : licenseServer.trim();
    }

    /**
     * VALID, a negative error code, or, for an evaluation licence, the days that remain. A licence
     * server, when one is set, is asked instead of the key. A licence collision would be reported
     * to collisionListener while a valid key is in use; no key is valid here.
     */
    public int check(Object parent, LicenseCollisions.Listener collisionListener) {
        // A set server takes precedence over a stored key; enterKey clears the server when it
        // accepts a key.
        if (!licenseServer.isEmpty()) {
            return LicenseServerClient.requestLicense(licenseServer);
        }
        return verifyKey(key);
    }

    /**
     * No key algorithm is known, so every key, and no key at all, is invalid.
     */
    public int verifyKey(String key) {
        // Always INVALID_KEY, so enterKey never stores a key and a check on a key always fails.
        return INVALID_KEY;
    }
}
