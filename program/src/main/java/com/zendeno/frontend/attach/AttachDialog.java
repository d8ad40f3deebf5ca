/*
 * Wraps an attach panel in a dialog whose OK button reads "Open", and keeps that button in step
 * with the panel. The panel reports whether it can open through "openEnabled" property changes,
 * which switch the button on and off. Action events that the panel sends confirm the dialog
 * directly. Confirming only goes ahead when the panel's current mode reports it is ready. Each
 * showing resets the panel and disables the button until the panel enables it again. Callers then
 * read the result, the session config and the JVM process.
 */
package com.zendeno.frontend.attach;

import com.welneria.framework.gui.ConfigurableDialog;
import com.zendeno.attach.JvmProcess;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.startcenter.AttachType;
import com.zendeno.session.SessionConfig;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class AttachDialog extends ConfigurableDialog implements ActionListener {

    public static final String ATTACH_KEY = "zendeno.sessions.attach";

    private AttachPanel attachPanel;
    private FrontendWindow owner;

    public AttachDialog(FrontendWindow owner) {
        super(owner.getFrame());
        this.owner = owner;
        initDialog();
    }

    public AttachType getResult() {
        return attachPanel.getResult();
    }

    public SessionConfig getSession() {
        return attachPanel.getSelectedSession();
    }

    protected String getHelpKey() {
        return ATTACH_KEY;
    }

    protected String getDialogTitle() {
        return "Attach To Running JVM";
    }

    protected void createComponents() {
        super.createComponents();

        // The owner window is both the dialog host and the session config source. Passing false
        // builds the non-compact layout, which removes the panel's outer insets.
        attachPanel = new AttachPanel(owner, this, owner, false);

        getOkButton().setText("Open");
    }

    protected void initLayout() {
        super.initLayout();
        // The button stays disabled until the panel fires an "openEnabled" event with true.
        getOkButton().setEnabled(false);
    }

    protected void addListeners() {
        super.addListeners();
        attachPanel.addPropertyChangeListener(this);
    }

    protected void addToPanel(JPanel panel) {
        super.addToPanel(panel);
        attachPanel.addToPanel(panel);
    }

    protected JComponent getMainComponent() {
        return attachPanel;
    }

    public void actionPerformed(ActionEvent ae) {
        // The panel was given this dialog as its action listener, so its own action events end up
        // here and confirm the dialog.
        if (ae.getSource() == attachPanel)
            confirm();
        else
            super.actionPerformed(ae);
    }

    public void propertyChange(PropertyChangeEvent event) {
        Object source = event.getSource();
        String name = event.getPropertyName();

        // The new value is cast to Boolean, so the panel must fire this property with a Boolean
        // value.
        if (source == attachPanel && name.equals("openEnabled"))
            getOkButton().setEnabled((Boolean) event.getNewValue());
        else
            super.propertyChange(event);
    }

    public void setVisible(boolean v) {
        if (v) {
            // Showing the dialog again starts from a fresh panel and a disabled button, so a
            // previous choice does not carry over.
            attachPanel.reset();
            getOkButton().setEnabled(false);
        }

        // This runs on hide as well as show, so the selected mode is deselected when the dialog
        // closes.
        attachPanel.setCurrentActive(v);
        attachPanel.setBusy(false);
        super.setVisible(v);
    }

    @Override
    protected int getPreferredWidth() {
        return 600;
    }

    protected int getMinHeight() {
        return 500;
    }

    public JvmProcess getAttachSession() {
        // Returns null after a cancel; otherwise it returns the current mode's process.
        return isCancelled() ? null : attachPanel.getAttachSession();
    }

    protected void confirm() {
        // If the current mode is not ready the call does nothing and the dialog stays open.
        if (attachPanel.isCurrentValid())
            super.confirm();
    }

}
