package com.welneria.framework.license;

import java.net.DatagramPacket;

/**
 * Detection of one key used on several machines at once. It runs only while a valid key is in
 * use, which no key is here, so only the listener is needed.
 */
public class LicenseCollisions {
    /**
     * LicenseStatus.check takes a listener of this type but does not call it.
     */
    public interface Listener {
        /**
         * packet came from the machine that uses the same key.
         */
        void onLicenseCollision(DatagramPacket packet);
    }
}
