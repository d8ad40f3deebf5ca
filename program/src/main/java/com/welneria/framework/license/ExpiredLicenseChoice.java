package com.welneria.framework.license;

/**
 * What the user chose in the ExpiredLicenseDialog; CANCEL when it was closed.
 */
public enum ExpiredLicenseChoice {
    /**
     * The declaration order is the order of the buttons, because the dialog passes values() as its
     * options.
     */
    PURCHASE("Purchase"),
    REQUEST_NEW_KEY("Request new key"),
    ENTER_KEY("Enter key"),
    CANCEL("Cancel");

    private final String label;

    ExpiredLicenseChoice(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
