package com.welneria.framework.license;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.SecondaryLoop;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.concurrent.CountDownLatch;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

/**
 * Lets the user enter a licence key or the address of a licence server. OK closes the dialog only
 * when the handler accepts the entry; then licenseEntered runs.
 */
public abstract class LicenseKeyDialog extends JDialog {
    private final JTextArea keyArea = new JTextArea(4, 40);
    private final JTextField serverField = new JTextField(40);
    /**
     * Stays true unless an entry is accepted, so both Cancel and the close box count as cancelled.
     */
    private boolean canceled = true;
    /**
     * Counted down once the window is closed; waitForClose waits on it when called off the event
     * thread.
     */
    private final CountDownLatch closed = new CountDownLatch(1);

    protected LicenseKeyDialog() {
        setTitle("Enter License Key");
        // windowClosed fires only on dispose. Without this, closing the window would never release
        // the latch.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        keyArea.setLineWrap(true);
        JPanel fields = new JPanel(new MigLayout("insets 0, wrap", "[grow]"));
        fields.add(new JLabel("License key:"));
        fields.add(new JScrollPane(keyArea), "growx");
        fields.add(new JLabel("Or license server (host:port):"), "gaptop para");
        fields.add(serverField, "growx");
        JButton okButton = new JButton("OK");
        JButton cancelButton = new JButton("Cancel");
        okButton.addActionListener(e -> accept());
        cancelButton.addActionListener(e -> dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(okButton);
        buttons.add(cancelButton);
        JPanel content = new JPanel(new BorderLayout(0, 8));
        content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        content.add(fields, BorderLayout.CENTER);
        content.add(buttons, BorderLayout.SOUTH);
        setContentPane(content);
        getRootPane().setDefaultButton(okButton);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                closed.countDown();
            }
        });
        pack();
    }

    protected abstract AbstractLicenseHandler createLicenseHandler();

    protected abstract String getHelpId();

    protected abstract void installHelp();

    protected abstract void licenseEntered();

    /**
     * Modal over a visible parent; otherwise it returns at once and waitForClose waits for the
     * user (on the event thread, with the events going on, so that the dialog is drawn and answers).
     */
    public void open(Window parent) {
        installHelp();
        setModal(parent != null && parent.isVisible());
        setLocationRelativeTo(parent);
        // For a modal dialog this call blocks until the dialog is closed.
        setVisible(true);
    }

    public void waitForClose() {
        if (EventQueue.isDispatchThread()) {
            // A secondary loop keeps dispatching events while this call waits, so the dialog still
            // paints and takes input. Blocking the event thread on the latch would freeze it.
            SecondaryLoop loop = Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop();
            addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosed(WindowEvent e) {
                    loop.exit();
                }
            });
            // On the event thread no close can be handled between adding the listener and this
            // check. Once the window is closed, nothing would ever exit the loop, so it is entered
            // only while the window is open.
            if (closed.getCount() > 0) {
                loop.enter();
            }
            return;
        }
        try {
            closed.await();
        } catch (InterruptedException e) {
            // An interrupt ends the wait early and restores the flag; the dialog may still be open
            // then.
            Thread.currentThread().interrupt();
        }
    }

    public boolean isCanceled() {
        return canceled;
    }

    private void accept() {
        // A new handler is created for each press of OK.
        AbstractLicenseHandler handler = createLicenseHandler();
        String server = serverField.getText().trim();
        // A non-blank server field wins, and the key area is used only when the field is blank.
        // The key goes over untrimmed because enterKey trims it.
        if (server.isEmpty() ? handler.enterKey(keyArea.getText()) : handler.enterLicenseServer(server)) {
            // These steps run before dispose, so anything woken by the close sees the dialog as
            // not cancelled. A refused entry leaves the dialog open; the handler has already said
            // why.
            canceled = false;
            licenseEntered();
            dispose();
        }
    }
}
