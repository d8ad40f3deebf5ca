package com.zendeno.frontend.integration.wizard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The order of the integration wizard chooser's entries (its sort with VersionComparator). */
class VersionComparatorTest {

    private static List<String> sortedNames(WizardInfo... entries) {
        List<WizardInfo> list = new ArrayList<WizardInfo>(Arrays.asList(entries));
        Collections.sort(list, new VersionComparator());
        List<String> names = new ArrayList<String>();
        for (WizardInfo info : list) {
            names.add(info.getName());
        }
        return names;
    }

    @Test
    void sameProductSortsHigherVersionsFirstOthersByName() {
        // Entries of one product sort by version, highest first: v6, v5.5, v5.0. The others sort
        // by name without regard to case: "plain" lands between "Another 7" and "Server" even
        // though 'S' has a lower char code than 'p'.
        assertEquals(Arrays.asList("Another 7", "plain", "Server v6", "Server v5.5", "Server v5.0"),
                sortedNames(new WizardInfo(1, "plain", null), new WizardInfo(2, "Server v5.0", null),
                        new WizardInfo(3, "Server v6", null), new WizardInfo(4, "Another 7", null),
                        new WizardInfo(5, "Server v5.5", null)));
    }

    @Test
    void entriesWithoutWizardSortByTheirIdText() {
        // byId hands out the same instance for the same id.
        assertSame(WizardInfo.byId(93), WizardInfo.byId(93));
        // The ids sort as text, not numbers: "#100" comes before "#17" because '0' sorts before
        // '7'.
        assertEquals(Arrays.asList("#100", "#17", "#93"),
                sortedNames(WizardInfo.byId(93), WizardInfo.byId(100), WizardInfo.byId(17)));
    }
}
