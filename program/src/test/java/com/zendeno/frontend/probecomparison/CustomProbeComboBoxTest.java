package com.zendeno.frontend.probecomparison;

import com.zendeno.agent.probe.Probe;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The probe comparison offers the custom probes of the first snapshot by name and keeps only those
 * that a further snapshot recorded too, matched by name.
 */
class CustomProbeComboBoxTest {
    @Test
    void listsProbesByNameAndKeepsThoseOfEverySnapshot() {
        CustomProbeComboBox combo = new CustomProbeComboBox();
        combo.setItems(new ArrayList<Probe>(Arrays.asList(new Probe("com.acme.Orders"), new Probe("com.acme.Cache"), new Probe("com.acme.Billing"))));
        // Items are listed sorted by name, whatever their input order.
        assertEquals(Arrays.asList("com.acme.Billing", "com.acme.Cache", "com.acme.Orders"), names(combo));

        // The retained probes are new instances, so matching goes by name; "com.acme.Cache",
        // missing from the further snapshot, drops out.
        combo.retainItems(Arrays.asList(new Probe("com.acme.Orders"), new Probe("com.acme.Billing")));
        assertEquals(Arrays.asList("com.acme.Billing", "com.acme.Orders"), names(combo));
    }

    private static List<String> names(CustomProbeComboBox combo) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < combo.getItemCount(); i++) {
            names.add(combo.getItemAt(i).getName());
        }
        return names;
    }
}
