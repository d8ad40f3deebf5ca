package com.zendeno.config.registry;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.jdom2.Element;

/**
 * A vendor of the JVM registry: its name, the texts by which a JVM's vendor or VM name is known
 * as its, and its versions.
 */
public class VendorEntry {
    private final String name;
    private final List<String> matchTexts = new ArrayList<String>();
    private final List<VersionEntry> versions = new ArrayList<VersionEntry>();

    VendorEntry(Element element) {
        name = element.getAttributeValue("name");
        // The match attribute is a comma-separated list. Entries are trimmed and lowered once
        // here, and blank ones are dropped, so " HotSpot, ,OpenJDK" keeps "hotspot" and "openjdk".
        for (String text : element.getAttributeValue("match", "").split(",")) {
            if (!text.trim().isEmpty()) {
                matchTexts.add(text.trim().toLowerCase(Locale.ENGLISH));
            }
        }
        for (Element versionElement : element.getChildren("version")) {
            versions.add(new VersionEntry(versionElement));
        }
    }

    public String getName() {
        return name;
    }

    /**
     * This is a substring test where any one match text is enough. A vendor without match texts
     * never matches.
     */
    boolean matches(String text) {
        String lowerText = text.toLowerCase(Locale.ENGLISH);
        for (String matchText : matchTexts) {
            if (lowerText.contains(matchText)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The first version entry that covers the given Java version, e.g. "1.8.0_292" or "17.0.2";
     * null if none.
     */
    public VersionEntry findVersion(String version) {
        // Document order decides which entry wins when several cover the same version.
        for (VersionEntry entry : versions) {
            if (entry.covers(version)) {
                return entry;
            }
        }
        return null;
    }
}
