package com.zendeno.frontend.base.settings.jvm;

import com.zendeno.config.jvm.JdkInstall;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;

/**
 * Checks the Java home of an installation by running its java executable, and fills in what it
 * reports: version, vendor, VM type and whether it is a JRE. A home is usable when its java
 * executable runs and tells its version; a strict check takes the executable only from the home's
 * own bin directory, else also from a jre directory below it. Unless the check is quiet, a failure
 * is shown in a message box.
 */
public class JvmChecker implements Runnable {
    /**
     * How long the java executable may take to exit after its output has been read.
     */
    private static final long TIMEOUT_SECONDS = 30;
    /**
     * Matches a property line of -XshowSettings, for example "    java.version = 1.8.0_292",
     * giving the name "java.version" and the value "1.8.0_292".
     */
    private static final Pattern PROPERTY = Pattern.compile("^\\s+([\\w.]+) = (.*)$");
    /**
     * Matches the version line of -version, for example java version "1.6.0_45", giving
     * "1.6.0_45".
     */
    private static final Pattern VERSION_LINE = Pattern.compile("version \"([^\"]+)\"");

    private final JdkInstall jdkInstall;
    private final boolean requireJdk;
    private boolean quiet;
    private boolean strict;
    private boolean usable;
    private Exception error;

    /**
     * @param requireJdk a JRE (no compiler beside the java executable) is refused
     */
    public JvmChecker(JdkInstall jdkInstall, boolean requireJdk) {
        this.jdkInstall = jdkInstall;
        this.requireJdk = requireJdk;
    }

    public void setQuiet(boolean quiet) {
        this.quiet = quiet;
    }

    public void setStrict(boolean strict) {
        this.strict = strict;
    }

    public boolean isUsable() {
        return usable;
    }

    /**
     * Why the last check failed, or null.
     */
    public Exception getError() {
        return error;
    }

    @Override
    public void run() {
        // Reset first, so a second run never reports the result of the one before.
        usable = false;
        error = null;
        try {
            check();
            usable = true;
        } catch (IOException | InterruptedException e) {
            error = e;
            if (!quiet) {
                JOptionPane.showMessageDialog(null, e.getMessage(), "Java home check failed", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    private void check() throws IOException, InterruptedException {
        File home = new File(jdkInstall.getJavaHome());
        File binDir = new File(home, "bin");
        File java = javaExecutable(binDir);
        // Unless strict, a home whose bin has no java may still be usable through its jre/bin.
        if (!java.isFile() && !strict) {
            binDir = new File(home, "jre" + File.separator + "bin");
            java = javaExecutable(binDir);
        }
        if (!java.isFile()) {
            throw new IOException("No java executable in " + home);
        }
        // -XshowSettings and -version both write to stderr; merging it into stdout lets one reader
        // see all of it.
        Process process = new ProcessBuilder(java.getPath(), "-XshowSettings:properties", "-version")
                .redirectErrorStream(true).start();
        // The child gets no input; closing its stdin keeps it from waiting on some.
        process.getOutputStream().close();
        Map<String, String> properties = new HashMap<String, String>();
        String versionLine = null;
        // Reading until the stream ends drains the output, so the child never blocks on a full
        // pipe before waitFor.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), Charset.defaultCharset()))) {
            String line;
            while ((line = reader.readLine()) != null) {
                Matcher matcher = PROPERTY.matcher(line);
                if (matcher.matches()) {
                    properties.put(matcher.group(1), matcher.group(2).trim());
                } else if (versionLine == null && VERSION_LINE.matcher(line).find()) {
                    versionLine = line;
                }
            }
        }
        if (!process.waitFor(TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
            process.destroyForcibly();
            throw new IOException(java + " did not finish");
        }
        String version = properties.get("java.version");
        if (version == null && versionLine != null) {
            // a JVM before Java 7 knows no -XshowSettings and only prints its version line
            Matcher matcher = VERSION_LINE.matcher(versionLine);
            // This find always succeeds, because the line matched this pattern when it was kept;
            // it must run before group.
            matcher.find();
            version = matcher.group(1);
        }
        if (version == null) {
            throw new IOException(java + " does not report a Java version");
        }
        // javac is looked for in the same bin directory java was taken from; a bin without it
        // counts as a JRE.
        boolean jre = !javaExecutable(binDir, "javac").isFile();
        if (jre && requireJdk) {
            throw new IOException(home + " is a JRE, a JDK is required");
        }
        jdkInstall.setVersion(version);
        String vendor = properties.get("java.vendor");
        jdkInstall.setVendor(vendor != null ? vendor : "");
        String vmName = properties.get("java.vm.name");
        String dataModel = properties.get("sun.arch.data.model");
        // A 64-bit VM gets " 64" unless its name already says so. "Java HotSpot(TM) Server VM"
        // becomes "Java HotSpot(TM) Server VM 64"; "OpenJDK 64-Bit Server VM" stays as it is.
        jdkInstall.setVmType((vmName != null ? vmName : "") + ("64".equals(dataModel) && (vmName == null || !vmName.contains("64")) ? " 64" : ""));
        jdkInstall.setJre(jre);
        // A name given by the user is kept; an empty one becomes vendor and version, such as
        // "Oracle Corporation 1.8.0_292".
        if (jdkInstall.getName().isEmpty()) {
            jdkInstall.setName((vendor != null ? vendor + " " : "") + version);
        }
    }

    private static File javaExecutable(File binDir) {
        return javaExecutable(binDir, "java");
    }

    private static File javaExecutable(File binDir, String name) {
        File executable = new File(binDir, name);
        // When neither file exists this returns the .exe path, and callers decide by its isFile
        // result.
        return executable.isFile() ? executable : new File(binDir, name + ".exe");
    }
}
