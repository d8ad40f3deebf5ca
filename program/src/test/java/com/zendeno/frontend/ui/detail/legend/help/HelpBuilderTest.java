package com.zendeno.frontend.ui.detail.legend.help;

import com.zendeno.frontend.ui.detail.legend.IconSource;
import com.zendeno.frontend.ui.detail.legend.Measurement;
import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The legend of a view: entries by their order (a negative order goes last), and only those whose
 * keys the shown nodes use.
 */
class HelpBuilderTest {

    @Test
    void entriesComeByOrderAndOnlyForUsedKeys() {
        HelpBuilder builder = new HelpBuilder();
        builder.add(HelpEntry.create(Measurement.TOTAL, "Total time", "with nested nodes"));
        // Order -10 puts the entry after those with the default order.
        builder.add(HelpEntry.create("unprofiled", "Unprofiled calls", "last").setOrder(-10));
        // addEntry appends in the same way as add, so the label entry comes between the other two
        // once they are ordered.
        builder.addEntry(HelpEntry.forLabel("inh.", "Self time", "without nested nodes"));

        List<HelpEntry> entries = builder.getEntries();
        assertEquals(Arrays.asList("Total time", "Self time", "Unprofiled calls"),
                Arrays.asList(entries.get(0).getTitle(), entries.get(1).getTitle(), entries.get(2).getTitle()));

        // Only entries whose keys are listed are returned, still in order; the label entry has
        // neither key and drops out.
        List<HelpEntry> used = builder.getEntries(Arrays.asList("unprofiled", Measurement.TOTAL));
        assertEquals(2, used.size());
        assertEquals("Total time", used.get(0).getTitle());
    }

    @Test
    void iconSourcesOfOneTypeAndStateAreOneKey() {
        // Icon sources with equal type and flags are equal and hash alike, so they work as one map
        // key; a different second flag makes them unequal.
        assertEquals(new IconSource(null, false, false, true), new IconSource(null, false, false, true));
        assertEquals(new IconSource(null, false, false, true).hashCode(), new IconSource(null, false, false, true).hashCode());
        assertEquals(false, new IconSource(null, false, false, true).equals(new IconSource(null, true, false, true)));
    }
}
