package com.zendeno.frontend.views.probe;

import com.zendeno.frontend.probe.CategoryIcons;
import com.zendeno.session.ProbeData;

import javax.swing.Icon;

/**
 * The icons of the built-in probes in the probe settings: a probe is shown with the small icon of
 * the probe group it belongs to (databases, JEE and probes), as the probe sections are.
 */
public final class ProbeIcons {

    private ProbeIcons() {
    }

    public static Icon getIcon(ProbeData probe) {
        // A null probe gives no icon. Otherwise only the recording kind counts, so probes of one
        // group share an icon.
        return probe == null ? null : CategoryIcons.getSmallIcon(probe.getRecordingKind());
    }
}
