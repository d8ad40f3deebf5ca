package com.zendeno.config.registry;

import com.zendeno.config.jvm.JdkInstall;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jdom2.Element;

/**
 * The Java versions of a vendor that are profiled alike: either those with a prefix ("1.6" covers
 * "1.6" and "1.6.0_45") or those from a feature release on ("9" with from covers 9, 11.0.2, 17),
 * with the VM arguments they need, their profiling interface and their VM modes.
 */
public class VersionEntry {
    /**
     * The leading digits are the feature release, and whatever follows must start with a
     * non-digit. "17.0.2" gives 17, "1.8.0_292" gives 1, and "ea" does not match.
     */
    private static final Pattern FEATURE = Pattern.compile("(\\d+)(?:[^\\d].*)?");

    private final String prefix;
    private final int from;
    private final String interfaceId;
    private final String argTemplate;
    private final List<VmMode> modes = new ArrayList<VmMode>();

    VersionEntry(Element element) {
        prefix = element.getAttributeValue("prefix");
        // From defaults to 0, which covers never accepts. An entry with neither prefix nor from
        // therefore covers no version.
        from = Integer.parseInt(element.getAttributeValue("from", "0"));
        interfaceId = element.getAttributeValue("interface");
        argTemplate = element.getAttributeValue("args", "");
        for (Element modeElement : element.getChildren("mode")) {
            modes.add(new VmMode(modeElement));
        }
    }

    boolean covers(String version) {
        if (prefix != null) {
            // The prefix must be followed by a non-digit, so "1.6" covers "1.6.0_45" but not
            // "1.60". The equals test comes first because charAt at the prefix's length would be
            // out of range for an exact match.
            return version.equals(prefix) || (version.startsWith(prefix) && !Character.isDigit(version.charAt(prefix.length())));
        }
        Matcher matcher = FEATURE.matcher(version);
        // Old-style versions parse as feature 1, so an entry with from 9 covers "11.0.2" but not
        // "1.8.0_292".
        return from > 0 && matcher.matches() && Integer.parseInt(matcher.group(1)) >= from;
    }

    String getInterfaceId() {
        return interfaceId;
    }

    public String getArgTemplate() {
        return argTemplate;
    }

    public List<VmMode> getModes() {
        return modes;
    }

    /**
     * The mode whose name occurs in the JVM's VM type (as its check or the user set it), if it is
     * available on a JRE where the JVM is one; null if none.
     */
    public VmMode findMode(JdkInstall jvm, boolean isJre) {
        String vmType = jvm.getVmType().toLowerCase();
        for (VmMode mode : modes) {
            // The first mode in document order wins. Its name is compared ignoring case, as a
            // substring of the VM type.
            if (mode.isAvailable(isJre) && vmType.contains(mode.getName().toLowerCase())) {
                return mode;
            }
        }
        return null;
    }

    /**
     * The first mode of the version that is available on a JRE where the JVM is one: the mode of
     * a JVM that names none; null if none.
     */
    public VmMode findModeFallback(JdkInstall jvm, boolean isJre) {
        for (VmMode mode : modes) {
            if (mode.isAvailable(isJre)) {
                return mode;
            }
        }
        return null;
    }
}
