/*
 * Orders wizards by lower-cased name, except that entries for the same product with a version
 * number sort highest version first. A regex splits each name into a product part, a major number,
 * an optional minor number and a trailing rest. When either name does not match, or the product
 * parts differ, plain alphabetical order applies.
 */
package com.zendeno.frontend.integration.wizard;

import com.zendeno.frontend.integration.wizard.WizardInfo;

import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VersionComparator implements Comparator {

    private static final Pattern NAME_PATTERN = Pattern.compile("([^\\.]+)[ v](\\d+)(?:\\.(\\d+))?(.*)");

    /**
     * Two matchers are kept on the instance and reset on every call, so one comparator instance
     * holds shared state across comparisons.
     */
    private Matcher nameMatcher = NAME_PATTERN.matcher("");
    private Matcher versionMatcher = NAME_PATTERN.matcher("");

    public int compareWizards(WizardInfo wiz1, WizardInfo wiz2) {
        String name1 = wiz1.getName().toLowerCase();
        String name2 = wiz2.getName().toLowerCase();
        nameMatcher.reset(name1);
        versionMatcher.reset(name2);

        // Both names must match the pattern; otherwise ordering is plain string order.
        if (nameMatcher.matches() && versionMatcher.matches()) {
            if (!nameMatcher.group(1).equals(versionMatcher.group(1))) {
                return name1.compareTo(name2);
            } else {
                // same product: higher versions sort first
                int majorMatch = Integer.parseInt(nameMatcher.group(2));
                int majorPattern = Integer.parseInt(versionMatcher.group(2));
                if (majorMatch != majorPattern)
                    return majorPattern - majorMatch;
                if (nameMatcher.group(3) != null && versionMatcher.group(3) != null) {
                    int minorMatch = Integer.parseInt(nameMatcher.group(3));
                    int minorPattern = Integer.parseInt(versionMatcher.group(3));
                    if (minorMatch != minorPattern)
                        return minorPattern - minorMatch;
                }
                // Minor numbers are compared only when both names have one; otherwise the trailing
                // text after the version decides, alphabetically.
                return nameMatcher.group(4).compareTo(versionMatcher.group(4));
            }
        }

        return name1.compareTo(name2);
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareWizards((WizardInfo)o1, (WizardInfo)o2);
    }

}
