/*
 * Multi-select list of profiling-status filters for a local attach panel, offering every
 * ProfileState constant. Each selection change passes the selected values to the panel's
 * applyFilters.
 */
package com.zendeno.frontend.attach;

import com.welneria.framework.gui.CheckBoxSelector;

import java.util.Arrays;
import java.util.List;

public class ProfileStateList extends CheckBoxSelector {
    private LocalAttachPanel panel;

    public ProfileStateList(LocalAttachPanel panel) {
        this.panel = panel;
        createComboBox(Arrays.asList(ProfileState.values()));
    }

    public boolean isAllSelected() {
        // This is true only when the selected list equals all constants in declaration order, so
        // it depends on getSelectedValues keeping that order.
        return getSelectedValues().equals(Arrays.asList(ProfileState.values()));
    }

    protected String formatSummary(List selected) {
        StringBuilder sb = new StringBuilder();

        if (isAllSelected())
            appendText("All detected JVMs", sb);
        else
            for (Object st : getSelectedValues())
                appendState((ProfileState) st, sb);

        return sb.toString();
    }

    private void appendState(ProfileState state, StringBuilder sb) {
        appendText(state.toString(), sb);
    }

    private void appendText(String msg, StringBuilder sb) {
        // " and " goes only before the second and later entries.
        if (sb.length() > 0)
            sb.append(" and ");
        sb.append("{");
        sb.append(msg);
        sb.append(":b}");
    }

    protected ProfileState asState(Object value) {
        return (ProfileState) value;
    }

    protected void onSelectionChanged() {
        super.onSelectionChanged();
        panel.applyFilters(getSelectedValues());
    }

    protected boolean usesStyledLabel() {
        return true;
    }

    protected Object toValue(Object object) {
        return asState(object);
    }
}
