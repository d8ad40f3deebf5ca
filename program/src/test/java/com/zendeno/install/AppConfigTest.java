package com.zendeno.install;

import com.zendeno.attach.JvmProcess;
import com.zendeno.loader.Platform;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The names the integration wizard gives a remote platform's agent archive, and the agent library
 * the launcher loads into a started JVM.
 */
class AppConfigTest {

    @Test
    void remotePlatformsGetTheirArchiveNamesAndInstallDirectories() {
        AppConfig linux = new AppConfig(Platform.LINUX_X86);
        // Linux does not prefer a zip archive, while Windows does.
        assertFalse(linux.isZipPreferred());
        assertEquals("Linux", linux.getPlatformName());
        // The binary name follows the platform id passed in, not the config's own. A LINUX_X86
        // config names the ARM archive linux-aarch64.
        assertEquals("linux-aarch64", linux.getBinaryName(Platform.LINUX_ARM.getPlatformId()));
        assertEquals("/opt/zendeno", linux.getInstallDirHint());

        AppConfig windows = new AppConfig(Platform.WINDOWS);
        assertTrue(windows.isZipPreferred());
        assertEquals("windows-x64", windows.getBinaryName(Platform.WINDOWS.getPlatformId()));

        // On macOS the agent lies in the application bundle below the applications folder.
        assertEquals("/Applications/ZendeNo.app/Contents/Resources/app/", new AppConfig(Platform.MACOS).getExamplePath());
    }

    /**
     * The agent file for "JVMTI11" must be the same name the attach code uses.
     */
    @Test
    void theLaunchedJvmLoadsTheAgentLibraryOfItsInterface() {
        // The registry's JVMTI interfaces keep their library in the native directory itself.
        assertEquals(JvmProcess.getNativeAgentFileName(), AppConfig.getInstance().getAgentFileName("JVMTI11"));
    }
}
