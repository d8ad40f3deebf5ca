package com.zendeno.session;

/**
 * The program's side of the licence system.
 */
public class LicenseSupport {
    /**
     * The message a licence server sends with STATUS_MESSAGE; the licence server client refuses
     * every server before it could send one.
     */
    public static String getStatusMessage() {
        // Always the same text, whatever the server sent.
        return "The license server did not grant a license.";
    }

    /**
     * Gives back what a granted licence holds on exit. No licence is granted here, so there is
     * nothing to give back.
     */
    public static void shutdown() {
    }
}
