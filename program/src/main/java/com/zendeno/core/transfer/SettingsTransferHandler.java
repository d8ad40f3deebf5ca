package com.zendeno.core.transfer;

import com.zendeno.core.connection.ZendeNoConnection;

/**
 * What exports a session's settings into a {@link SettingsTransfer} and imports them from one.
 */
public interface SettingsTransferHandler {
    void exportSettings(SettingsTransfer job);

    /**
     * Reads the job's content, as XML or as text according to isXml().
     */
    void importSettings(SettingsTransfer job, ZendeNoConnection connection);
}
