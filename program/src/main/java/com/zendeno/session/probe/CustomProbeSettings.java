package com.zendeno.session.probe;

import java.util.List;

/**
 * The custom probes of a session, kept in the layout of a saved probe set.
 */
public class CustomProbeSettings extends CustomProbeSet {

    public List<CustomProbe> getProbes() {
        // This is the same list as getItems, so changes through either one affect the saved set.
        return getItems();
    }

    public void setProbes(List<CustomProbe> probes) {
        setItems(probes);
    }
}
