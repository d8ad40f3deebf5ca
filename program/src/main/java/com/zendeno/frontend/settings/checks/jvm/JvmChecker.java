package com.zendeno.frontend.settings.checks.jvm;

import com.zendeno.config.jvm.JdkInstall;
import com.zendeno.config.registry.VendorEntry;
import com.zendeno.config.registry.VmRegistry;
import com.zendeno.frontend.base.JvmException;
import com.zendeno.install.PathUtils;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;

/**
 * Checks a JVM by running the java executable of its home: what it reports (its vendor as the JVM
 * registry names it, its version, VM type, whether it is a JRE, and a name) is set on the JVM. A
 * strict check also requires the registry to know the vendor and version. Unless silent, a failed
 * check is shown in a message over the owner.
 */
public class JvmChecker implements Runnable {
    /**
     * Matches indented "name = value" lines. For example, "    java.version = 17.0.2" gives
     * "java.version" and "17.0.2". Lines with no leading whitespace and no " = " are skipped.
     */
    private static final Pattern PROPERTY = Pattern.compile("\\s+([\\w.]+) = (.*)");

    private final JdkInstall jvm;
    private final boolean keepName;
    private Component owner;
    private boolean strict;
    private boolean silent;
    private boolean valid;
    private Exception error;

    /**
     * @param keepName whether the JVM keeps its name; else it is named after what the check finds
     */
    public JvmChecker(JdkInstall jvm, boolean keepName) {
        this.jvm = jvm;
        this.keepName = keepName;
    }

    /** Checks the JVM, showing a failure over the owner; true if it can be used. */
    public static boolean checkJvm(JdkInstall jvm, Component owner, boolean keepName) {
        // The owner is set before run, so a failure is shown over it.
        JvmChecker checker = new JvmChecker(jvm, keepName);
        checker.owner = owner;
        checker.run();
        return checker.isValid();
    }

    public void setStrict(boolean strict) {
        this.strict = strict;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public boolean isValid() {
        return valid;
    }

    /** Why the last check failed, or null. */
    public Exception getError() {
        return error;
    }

    @Override
    public void run() {
        // Resets the result, so a checker that is run again never reports the previous outcome.
        valid = false;
        error = null;
        try {
            check();
            valid = true;
        } catch (Exception e) {
            error = e;
            if (!silent) {
                JOptionPane.showMessageDialog(owner, "The JVM in " + jvm.getJavaHome() + " could not be used:\n" + e.getMessage(),
                        "JVM check", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    private void check() throws JvmException, IOException, InterruptedException {
        File bin = new File(jvm.getJavaHome(), "bin");
        File java = new File(bin, PathUtils.javaExecutableName());
        if (!java.isFile()) {
            throw new JvmException("No Java executable " + java + " found.");
        }
        // -version makes java exit after printing. The property listing goes to the error stream,
        // so both streams are merged into one.
        Process process = new ProcessBuilder(java.getPath(), "-XshowSettings:properties", "-version").redirectErrorStream(true).start();
        String output;
        try (InputStream in = process.getInputStream()) {
            // All output is read before waitFor, so the process cannot block on a full pipe.
            output = new String(in.readAllBytes(), Charset.defaultCharset());
        }
        process.waitFor();
        Map<String, String> properties = new HashMap<String, String>();
        for (String line : output.split("\\R")) {
            Matcher matcher = PROPERTY.matcher(line);
            if (matcher.matches()) {
                properties.put(matcher.group(1), matcher.group(2).trim());
            }
        }
        String version = properties.get("java.version");
        // A nonzero exit, or no java.version, fails the check with the whole output.
        if (process.exitValue() != 0 || version == null) {
            throw new JvmException(java + " did not report its properties:\n" + output.trim());
        }
        // Missing vendor or VM name properties are read as empty text.
        String vendorName = properties.getOrDefault("java.vendor", "");
        String vmName = properties.getOrDefault("java.vm.name", "");
        VmRegistry registry = VmRegistry.getInstance();
        VendorEntry vendor = registry.findVendor(vendorName);
        if (vendor == null) {
            // Falls back to looking the vendor up by the VM name.
            vendor = registry.findVendor(vmName);
        }
        // A check that is not strict accepts an unknown vendor, and the reported vendor name is
        // stored as it is.
        if (strict) {
            if (vendor == null) {
                throw new JvmException("The vendor " + vendorName + " (" + vmName + ") is not supported.");
            }
            if (vendor.findVersion(version) == null) {
                throw new JvmException("The Java version " + version + " of " + vendor.getName() + " is not supported.");
            }
        }
        // Counts as a JRE when no javac sits next to java. For example, java.exe is checked as
        // javac.exe.
        boolean jre = !new File(bin, PathUtils.javaExecutableName().replace("java", "javac")).isFile();
        jvm.setVendor(vendor != null ? vendor.getName() : vendorName);
        jvm.setVersion(version);
        // For example, "OpenJDK Server VM" with a data model of 64 becomes "OpenJDK Server VM
        // (64-Bit)". Names that already contain "64" are kept.
        jvm.setVmType("64".equals(properties.get("sun.arch.data.model")) && !vmName.contains("64") ? vmName + " (64-Bit)" : vmName);
        jvm.setJre(jre);
        if (!keepName) {
            // For example, a JDK reporting 17.0.2 is named "JDK 17.0.2".
            jvm.setName((jre ? "JRE " : "JDK ") + version);
        }
    }
}
