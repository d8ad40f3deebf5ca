/*
 * Lists custom probe sets in an item list section. It provides the singular and plural item names,
 * the probe category icon, and the help id shared with the custom probe dialog, and it labels the
 * open action "Add".
 */
package com.zendeno.frontend.probes;

import com.welneria.framework.itemlist.ItemAction;
import com.welneria.framework.itemlist.ItemListSection;
import com.welneria.framework.gui.CustomDialog;
import com.zendeno.frontend.probe.CategoryIcons;
import com.zendeno.session.RecordingKind;
import com.zendeno.session.probe.CustomProbeSet;

import javax.swing.Icon;

/**
 * List of custom probe sets.
 */

public class CustomProbeSetSection extends ItemListSection<CustomProbeSet> {
    public CustomProbeSetSection(CustomDialog parent) {
        super(parent);
    }

    @Override
    protected String getItemName(boolean lower) {
        // When lower is true the plural form is returned; otherwise the singular.
        return lower ? "custom probe sets" : "custom probe set";
    }

    @Override
    protected Icon getIcon() {
        return CategoryIcons.getSmallIcon(RecordingKind.PROBES);
    }

    @Override
    protected String getHelpId() {
        return "zendeno.sessions.probes.custom";
    }

    @Override
    protected String getActionLabel(ItemAction action) {
        // Only the OPEN action gets a new label; every other action keeps the label from the base
        // class.
        if (action == ItemAction.OPEN) {
            return "Add";
        }
        return super.getActionLabel(action);
    }
}
