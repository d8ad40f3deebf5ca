package com.zendeno.frontend.components.detail.memory;

import com.zendeno.core.session.parameters.Liveness;

import javax.swing.JComboBox;

/**
 * Chooses which recorded objects an allocation view shows: live objects (the first entry),
 * garbage collected objects, or both.
 */
@SuppressWarnings("serial")
public class LivenessCombo extends JComboBox<Liveness> {
    public static final String NAME = "liveness";

    public LivenessCombo() {
        // The order of this array sets the indices; index 0 must stay LIVE, since
        // setSelectedLiveness(null) selects the first entry.
        super(new Liveness[] { Liveness.LIVE, Liveness.GCED, Liveness.ALL });
        setName(NAME);
    }

    public Liveness getSelectedLiveness() {
        return (Liveness) getSelectedItem();
    }

    /** Selects the liveness; null selects the first entry (live objects). */
    public void setSelectedLiveness(Liveness liveness) {
        if (liveness == null) {
            setSelectedIndex(0);
        } else {
            setSelectedItem(liveness);
        }
    }

    /** The text of the selected entry, as the view's summary shows it. */
    public String getSelectedLabel() {
        Liveness liveness = getSelectedLiveness();
        // With no selection the label is the empty string, not null, so the summary never shows
        // "null".
        return liveness == null ? "" : liveness.toString();
    }
}
