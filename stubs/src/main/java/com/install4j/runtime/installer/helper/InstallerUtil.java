// Stand-in for the installer runtime's InstallerUtil: a file that the installer left in the installation
// directory, the parent of the directory that holds the application's jar. An installation that was not made by
// the installer has none of them.
package com.install4j.runtime.installer.helper;

import java.io.File;

public class InstallerUtil {
    public static File getInstallerFile(String name) {
        File installDir = new File(".");
        try {
            File location = new File(InstallerUtil.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            installDir = location.getAbsoluteFile().getParentFile().getParentFile();
        } catch (Exception ignored) {
        }
        return new File(installDir, name);
    }
}
