package com.zendeno.frontend.views.common.actions;

import com.welneria.framework.gui.BaseAction;
import com.welneria.framework.gui.CustomFrame;
import com.zendeno.core.model.CommandType;
import com.zendeno.frontend.FrontendWindow;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.Icon;

/**
 * An action that switches something of the session on and off (triggers, request tracking ...):
 * its name, icons, tool bar text and description are those of the switch it offers next, which
 * the subclass gives for both states; the subclass does the switch.
 */
@SuppressWarnings("serial")
public abstract class RecordingToggleAction extends BaseAction {
    private final FrontendWindow session;
    private boolean selected;
    private boolean highlighted;

    protected RecordingToggleAction(FrontendWindow session) {
        this.session = session;
    }

    public FrontendWindow getSession() {
        return session;
    }

    /** The key of the switch, such as "triggers". */
    public String getId() {
        // The id is the subclass's simple name, so renaming the class changes the key.
        return getClass().getSimpleName();
    }

    public boolean isSelected() {
        return selected;
    }

    /** Sets the state without switching anything. */
    public void setSelected(boolean selected) {
        this.selected = selected;
        // SELECTED_KEY keeps bound toggle buttons and check box items in step with the state.
        putValue(Action.SELECTED_KEY, selected);
        updateAppearance();
    }

    /** The state the session reports: takes it and enables the action. */
    public void setState(Object state, boolean enabled) {
        // A state that is not a Boolean, including null, leaves the selection as it is. The
        // enabled flag is taken in every case.
        if (state instanceof Boolean) {
            setSelected((Boolean) state);
        }
        setEnabled(enabled);
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
        putValue("highlighted", highlighted);
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    /** Shows the switch that the action offers in the current state. */
    public void updateAppearance() {
        // Selected means switched on, so the action offers to switch off.
        boolean offerDisable = selected;
        putValue(Action.NAME, offerDisable ? getDisableName() : getEnableName());
        putValue(Action.SMALL_ICON, offerDisable ? getDisableSmallIcon() : getEnableSmallIcon());
        putValue("largeIcon", offerDisable ? getDisableLargeIcon() : getEnableLargeIcon());
        putValue("toolbarText", offerDisable ? getDisableToolbarText() : getEnableToolbarText());
        putValue(Action.SHORT_DESCRIPTION, offerDisable ? getDisableDescription() : getEnableDescription());
    }

    public void actionPerformed(ActionEvent e) {
        // performToggle runs before the state is taken, so if it throws, the action keeps showing
        // the old state.
        boolean enable = !selected;
        performToggle(enable, session == null ? null : session.getFrame());
        setSelected(enable);
    }

    /** Switches in the session. */
    protected void performToggle(boolean enable, CustomFrame parent) {
    }

    /** The kind of bookmark the switch leaves, null for none. */
    protected CommandType getCommandType(boolean enable) {
        return null;
    }

    protected abstract String getEnableName();

    protected abstract String getDisableName();

    /**
     * By default, the tool bar text is the one-line name, and the descriptions below are the
     * names, so a subclass need only give the names.
     */
    protected String[] getEnableToolbarText() {
        return new String[] {getEnableName()};
    }

    protected String[] getDisableToolbarText() {
        return new String[] {getDisableName()};
    }

    protected String getEnableDescription() {
        return getEnableName();
    }

    protected String getDisableDescription() {
        return getDisableName();
    }

    /**
     * No icon unless the subclass gives one. The same holds for the other three icons.
     */
    protected Icon getEnableSmallIcon() {
        return null;
    }

    protected Icon getEnableLargeIcon() {
        return null;
    }

    protected Icon getDisableSmallIcon() {
        return null;
    }

    protected Icon getDisableLargeIcon() {
        return null;
    }
}
