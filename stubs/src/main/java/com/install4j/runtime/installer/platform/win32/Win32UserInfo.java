// Stand-in for the installer runtime's Win32UserInfo: starting a program with elevated rights (the UAC prompt,
// through PowerShell's Start-Process -Verb RunAs) and whether UAC is switched off (registry value EnableLUA). Off
// Windows it refuses with UnsupportedOperationException.
package com.install4j.runtime.installer.platform.win32;

import java.io.IOException;

public class Win32UserInfo {
    /** True if the program was started; false if the elevation was refused or cancelled. */
    public static boolean executeElevated(String executable, String parameters, String directory, int showCommand)
            throws IOException {
        return new WindowsCommand("powershell", "-NoProfile", "-Command", "Start-Process -Verb RunAs -FilePath '"
                + executable + "' -ArgumentList '" + parameters + "' -WorkingDirectory '" + directory + "'").exitCode == 0;
    }

    public static boolean isUACDisabled() throws IOException {
        return new WindowsCommand("reg", "query", "HKLM\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Policies\\System",
                "/v", "EnableLUA").output.matches("(?s).*EnableLUA\\s+REG_DWORD\\s+0x0\\b.*");
    }
}
