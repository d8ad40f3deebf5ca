package com.zendeno.session;

import com.welneria.framework.license.LicenseServerClient;
import com.welneria.framework.license.LicenseStatus;

import org.jdom2.Element;

/**
 * The licence state of this program, kept with the general settings. A check that returns zero or
 * more gives the days an evaluation licence has left; no key is valid here, so none does.
 */
public class EvaluationStatus extends LicenseStatus {
    private static LicenseServerClient.ConnectionLostHandler connectionLostHandler;

    /**
     * Stays 0 until a check reports a value through applyStatus.
     */
    private int remainingDays = 0;

    /**
     * Told when the licence server that granted the licence can no longer be reached.
     */
    public static void setConnectionLostHandler(LicenseServerClient.ConnectionLostHandler handler) {
        connectionLostHandler = handler;
    }

    public void applyStatus(int remainingDays) {
        this.remainingDays = remainingDays;
    }

    public int getRemainingDays() {
        return remainingDays;
    }

    /**
     * The number of the licence that the key was issued for; none, since no key is valid.
     */
    public String getLicenseNumber() {
        return "";
    }

    /**
     * Keeps the licence that passed the check with the settings.
     */
    public void commit() {
        // Depends on AppContext.setInstance having been called, and writes the whole config file,
        // not only the licence.
        AppContext.getInstance().save();
    }

    void save(Element element) {
        // The key names "key" and "server" must match those that load reads.
        SettingsBase.writeString(element, "key", getKey());
        SettingsBase.writeString(element, "server", getLicenseServer());
    }

    void load(Element element) {
        // A missing entry keeps the value that is already set.
        setKey(SettingsBase.readString(element, "key", getKey()));
        setLicenseServer(SettingsBase.readString(element, "server", getLicenseServer()));
    }
}
