package com.zendeno.integrations.idea.base;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.wm.WindowManager;
import com.zendeno.integrations.protocol.AbstractProfilingRequest;
import com.zendeno.integrations.protocol.CancelHandler;
import com.zendeno.integrations.protocol.Connector;
import com.zendeno.integrations.protocol.ZendeNoErrorHandler;

import java.io.File;
import java.io.IOException;

import javax.swing.JOptionPane;

/**
 * The plugin's application service (named in the plugin descriptor). It owns the {@link Connector} to the profiler's
 * GUI, hands it the navigation handler, and keeps the session that each request it sends belongs to, under the
 * request's id, which the GUI's navigation and cancel requests name.
 */
public class ProfilerService implements ZendeNoErrorHandler, CancelHandler {
    private final SessionManager sessions = new SessionManager();
    /**
     * This service is both the error handler and the cancel handler the connector reports to.
     */
    private final Connector connector = new Connector(this, new PsiNavigationHandler(sessions), null, this);

    public static ProfilerService getInstance() {
        return ApplicationManager.getApplication().getService(ProfilerService.class);
    }

    /**
     * Sets the command that starts the profiler's GUI.
     */
    public void setZendenoExecutable(String executable) {
        connector.setZendenoExecutable(executable);
    }

    public void sendRequest(AbstractProfilingRequest request, ProfilingSession session) {
        // Registered before sending, so a cancel naming this id that arrives right after already
        // finds the session.
        sessions.register(request.getId(), session);
        connector.sendProfilingRequest(request);
    }

    /**
     * The JVM folder as the profiler is given it: absolute, links resolved.
     */
    public String resolvePath(String path) {
        File file = new File(path);
        try {
            // Canonical means absolute with links resolved.
            return file.getCanonicalPath();
        } catch (IOException e) {
            // If resolving fails, the path is only made absolute.
            return file.getAbsolutePath();
        }
    }

    @Override
    public void canceled(String profilingRequestId) {
        ProfilingSession session = sessions.getSession(profilingRequestId);
        // A request id with no session is ignored.
        if (session != null) {
            session.execute();
        }
    }

    @Override
    public void showError(String message, Exception cause) {
        // Example: "Cannot start" with a cause "timeout" gives "Cannot start\ntimeout". A cause
        // without a message adds nothing.
        String text = cause == null || cause.getMessage() == null ? message : message + "\n" + cause.getMessage();
        // Shown later on the application's UI thread, so this may be called from any thread.
        ApplicationManager.getApplication().invokeLater(() -> JOptionPane.showMessageDialog(
                WindowManager.getInstance().suggestParentWindow(null), text, "ZendeNo", JOptionPane.ERROR_MESSAGE));
    }
}
