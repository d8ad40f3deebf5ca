package com.zendeno.frontend.views.common.actions;

import com.welneria.framework.gui.BaseAction;
import com.zendeno.frontend.FrontendUi;

import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;
import javax.swing.Icon;

/**
 * Freezes a view: while frozen it keeps what it shows and ignores updates. The state is kept per
 * session, so each session window of a view remembers its own.
 */
@SuppressWarnings("serial")
public class FreezeViewAction extends BaseAction {
    private static final Icon ICON = FrontendUi.loadImage("freeze_16.png");
    /**
     * Keyed by session number. A session that was never toggled has no entry, and isFrozen takes
     * it as not frozen.
     */
    private final Map<Integer, Boolean> statesBySession = new HashMap<Integer, Boolean>();
    private int session;

    public FreezeViewAction() {
        super("Freeze View");
        putValue(Action.SMALL_ICON, ICON);
        putValue(Action.SHORT_DESCRIPTION, "Freeze the view, so it no longer updates");
        putValue(Action.SELECTED_KEY, false);
    }

    public boolean isFrozen() {
        return Boolean.TRUE.equals(statesBySession.get(session));
    }

    /** Makes the session's state the current one; returns the view state: 1 if that session is frozen, else 0. */
    public int getStateForSession(int session) {
        // Later toggles and isFrozen apply to this session until another one is made current.
        // Before any call, the session is 0.
        this.session = session;
        boolean frozen = isFrozen();
        // Keeps a bound toggle button showing the current session's state rather than the last one
        // toggled.
        putValue(Action.SELECTED_KEY, frozen);
        return frozen ? 1 : 0;
    }

    public void actionPerformed(ActionEvent e) {
        boolean frozen = !isFrozen();
        statesBySession.put(session, frozen);
        putValue(Action.SELECTED_KEY, frozen);
    }
}
