/*
 * Attach mode for a JVM on another host. It explains how to prepare the remote JVM, shows a
 * RemoteSettingsPanel preloaded from the saved remote-attach settings, and validates that panel in
 * isReady. getSession builds a remote session config and writes the entered settings both into it
 * and back into the saved settings.
 */
package com.zendeno.frontend.attach;

import com.welneria.framework.gui.HintLabel;
import com.install4j.api.Util;
import com.zendeno.session.types.SessionType;
import com.zendeno.session.AppContext;
import com.zendeno.session.SessionConfig;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.startcenter.AttachType;
import com.zendeno.frontend.config.sessionsettings.ErrorReporter;
import com.zendeno.frontend.remote.RemoteSettingsPanel;
import com.zendeno.attach.JvmProcess;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import net.miginfocom.swing.MigLayout;

/**
 * Attach mode for a JVM on another host. The user enters the address and port that jpenable
 * reports, and input errors are reported through showError.
 */
public class RemoteAttachPanel extends AttachModePanel implements ErrorReporter {
    private RemoteSettingsPanel remoteAddressPanel;

    public RemoteAttachPanel(AttachPanel owner) {
        super(owner);
        createAddressField();
        layoutPanel();
    }

    @Override
    public void showError(String name, JComponent tab) {
        FrontendUi.showMessage(this, name, null, JOptionPane.WARNING_MESSAGE);
        tab.requestFocus();
    }

    private void createAddressField() {
        remoteAddressPanel = new RemoteSettingsPanel(this);
        remoteAddressPanel.loadSettings(AppContext.getInstance().getRemoteAttachSettings());
    }

    private void layoutPanel() {
        setLayout(new MigLayout("wrap, insets 0", "[grow]", "unrel[]para[]para[]"));

        HintLabel infoLabel = new HintLabel("If the profiling agent is not yet loaded in the target JVM, " +
                "<a href=\"#download\">download</a> the ZendeNo archive, extract it on the remote machine and execute<br><br>" +
                "&nbsp;&nbsp;<b>bin/jpenable</b><br><br>" +
                "to prepare the JVM for profiling.<br><br>" +
                "Take note of the assigned profiling port printed by jpenable and enter it below.");
        infoLabel.addHyperlinkListener(new HyperlinkListener() {
            @Override
            public void hyperlinkUpdate(HyperlinkEvent e) {
                // Only an activated link opens the download page; hover events are ignored.
                if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                    Util.showUrl(FrontendApplication.FILES_URL);
                }
            }
        });
        add(infoLabel, "growx");

        add(remoteAddressPanel, "growx");
        add(new HintLabel("If the connection times out, check local, intermediate and remote firewalls. " +
                "To circumvent firewalls, you can set up an SSH tunnel above."), "growx");
    }

    @Override
    public SessionConfig getSession() {
        SessionConfig session = new SessionConfig();
        session.reset();
        session.setName("Remote attach");
        session.setSessionType(SessionType.REMOTE_ATTACH);
        session.setTimeout(5);
        remoteAddressPanel.saveSettings(session);
        remoteAddressPanel.saveSettings(AppContext.getInstance().getRemoteAttachSettings());
        AppContext.getInstance().save();
        return session;
    }

    @Override
    public AttachType getResult() {
        return AttachType.TYPE_ATTACH_REMOTE;
    }

    @Override
    public boolean isOpenable() {
        return true;
    }

    @Override
    public boolean isReady() {
        return remoteAddressPanel.checkInput();
    }

    @Override
    public JvmProcess getAttachSession() {
        return null;
    }
}
