/*
 * Base class for the location-specific panels that AttachPanel shows as cards. AttachPanel
 * forwards its result, session, openable, ready and JVM process queries to whichever subclass is
 * selected. The four lifecycle hooks are empty here, so a subclass overrides only the ones it
 * needs. Session configs come from the owner's provider.
 */
package com.zendeno.frontend.attach;

import com.zendeno.attach.JvmProcess;
import com.zendeno.frontend.startcenter.AttachType;
import com.zendeno.session.SessionConfig;
import com.zendeno.session.SessionConfigProvider;

import javax.swing.JPanel;

public abstract class AttachModePanel extends JPanel {
    private AttachPanel owner;

    public AttachModePanel(AttachPanel owner) {
        this.owner = owner;
    }

    public void addToPanel(JPanel panel) {
    }

    public void setActive(boolean v) {
    }

    public void setSelected(boolean v) {
    }

    public void refresh() {
    }

    public abstract SessionConfig getSession();

    public abstract AttachType getResult();

    public abstract boolean isOpenable();

    public abstract boolean isReady();

    public abstract JvmProcess getAttachSession();

    protected SessionConfigProvider getSessionSource() {
        return owner.getSessionSource();
    }

    protected AttachPanel getOwner() {
        return owner;
    }
}
