package com.zendeno.frontend.settings.checks.jvm;

import com.zendeno.config.jvm.JdkInstall;
import com.zendeno.config.registry.VendorEntry;
import com.zendeno.config.registry.VersionEntry;
import com.zendeno.config.registry.VmMode;
import com.zendeno.config.registry.VmRegistry;
import com.zendeno.frontend.base.JvmException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The check of a JVM home that the arguments helper and the JVM list run, and the registry entries it resolves to.
 */
class JvmCheckerTest {
    @TempDir
    Path dir;

    /**
     * The check runs in this thread through run() and fills in the JdkInstall passed to it.
     */
    private static JvmChecker check(JdkInstall jvm, boolean strict) {
        JvmChecker checker = new JvmChecker(jvm, false);
        checker.setStrict(strict);
        checker.setSilent(true);
        checker.run();
        return checker;
    }

    @Test
    void runningJdkIsKnownToTheRegistry() {
        JdkInstall jvm = new JdkInstall();
        jvm.setJavaHome(System.getProperty("java.home"));
        JvmChecker checker = check(jvm, true);

        // On failure the checker's error becomes the assertion message.
        assertTrue(checker.isValid(), String.valueOf(checker.getError()));
        assertEquals(System.getProperty("java.version"), jvm.getVersion());
        assertEquals("JDK " + jvm.getVersion(), jvm.getName());
        // Whether the JVM is 64-bit must follow the running JVM's sun.arch.data.model.
        assertEquals("64".equals(System.getProperty("sun.arch.data.model")), jvm.is64Bit());
        VersionEntry version = VmRegistry.getInstance().findVendor(jvm.getVendor()).findVersion(jvm.getVersion());
        VmMode mode = version.findModeFallback(jvm, jvm.isJre());
        // The running JDK must resolve through vendor, version and mode to the interface
        // "JVMTI11".
        assertEquals("JVMTI11", VmRegistry.getInstance().findInterface(version, mode).getId());
    }

    @Test
    void unknownVendorFailsOnlyTheStrictCheckAndOldVersionsAreNotCovered() throws Exception {
        Path java = Files.createDirectories(dir.resolve("bin")).resolve("java");
        // The script prints property lines in the form the check reads: vendor Acme, version
        // 17.0.1, VM name Acme VM, a 32-bit data model. It needs /bin/sh to run.
        Files.write(java, ("#!/bin/sh\necho 'Property settings:'\necho '    java.vendor = Acme'\n" +
                "echo '    java.version = 17.0.1'\necho '    java.vm.name = Acme VM'\necho '    sun.arch.data.model = 32'\n").getBytes());
        // The check can run bin/java only if the file is executable.
        assertTrue(java.toFile().setExecutable(true));
        JdkInstall jvm = new JdkInstall();
        jvm.setJavaHome(dir.toString());

        JvmChecker strict = check(jvm, true);
        assertFalse(strict.isValid());
        assertEquals("The vendor Acme (Acme VM) is not supported.", strict.getError().getMessage());
        // The non-strict check accepts the unknown vendor, yet still fills in the vendor, the JRE
        // flag and the data model below.
        assertTrue(check(jvm, false).isValid());
        assertEquals("Acme", jvm.getVendor());
        // A home with nothing but bin/java counts as a JRE.
        assertTrue(jvm.isJre());
        assertFalse(jvm.is64Bit());

        VendorEntry sun = VmRegistry.getInstance().findVendor("Sun Microsystems Inc.");
        assertEquals("Sun", sun.getName());
        // Sun's 1.4.2 versions have no registry entry, while 1.5.0_22 resolves to "JVMTI10".
        assertNull(sun.findVersion("1.4.2_19"));
        assertEquals("JVMTI10", VmRegistry.getInstance().findInterface(sun.findVersion("1.5.0_22"),
                sun.findVersion("1.5.0_22").findModeFallback(jvm, true)).getId());
    }

    @Test
    void homeWithoutJavaIsReported() {
        JdkInstall jvm = new JdkInstall();
        jvm.setJavaHome(dir.toString());
        // The empty temp directory has no bin/java, so the check fails with a JvmException.
        JvmChecker checker = check(jvm, false);
        assertFalse(checker.isValid());
        assertTrue(checker.getError() instanceof JvmException);
    }
}
