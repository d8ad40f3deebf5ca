package com.zendeno.frontend.detail;

import com.welneria.framework.gui.DialogPlacement;
import com.welneria.framework.gui.HintLabel;
import com.zendeno.frontend.base.DialogHost;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

/**
 * A dialog of a window: the content that {@link #createContent()} makes, a help text above it,
 * OK and Cancel below it, the title, size and placement the subclass gives. It is built by
 * {@link #initDialog()} and shown and hidden with {@link #setOpen(boolean)}.
 */
public abstract class DialogBase {
    private final DialogHost owner;
    private JDialog dialog;
    private JButton okButton;
    private JButton cancelButton;
    /**
     * Set on the first placement, so reopening leaves the dialog where it was, also where the user
     * moved it.
     */
    private boolean placed;

    protected DialogBase(DialogHost owner) {
        this.owner = owner;
    }

    public DialogHost getOwner() {
        return owner;
    }

    protected abstract JComponent createContent();

    protected abstract String getTitle();

    /** A text above the content, null for none. */
    protected String getHelpText() {
        return null;
    }

    protected int getWidth() {
        return 500;
    }

    protected int getHeight() {
        return 400;
    }

    /** The name of the dialog's window. */
    protected String getDialogName() {
        return getClass().getSimpleName();
    }

    protected DialogPlacement.Mode getLocationMode() {
        return DialogPlacement.Mode.CENTER;
    }

    protected void initDialog() {
        // Built once; every getter calls this, and later calls return here.
        if (dialog != null) {
            return;
        }
        // Without an owner the dialog has no parent window.
        Window ownerWindow = owner == null ? null : owner.getWindow();
        // While it is open, it blocks the program's other windows, and setVisible(true) returns
        // only once it is hidden.
        dialog = new JDialog(ownerWindow, getTitle(), Dialog.ModalityType.APPLICATION_MODAL);
        dialog.setName(getDialogName());
        // Closing only hides the dialog. The windowClosing listener below routes the close box to
        // onCancel, so a subclass's cancel handling runs there too.
        dialog.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
        JPanel panel = new JPanel(new BorderLayout(0, 8));
        panel.setBorder(javax.swing.BorderFactory.createEmptyBorder(8, 8, 8, 8));
        String help = getHelpText();
        if (help != null) {
            panel.add(new HintLabel(help), BorderLayout.NORTH);
        }
        // Called during the first initDialog, not in the constructor, so the subclass's fields are
        // set by then.
        panel.add(createContent(), BorderLayout.CENTER);
        okButton = new JButton("OK");
        cancelButton = new JButton("Cancel");
        okButton.addActionListener(e -> onOk());
        cancelButton.addActionListener(e -> onCancel());
        JPanel buttons = new JPanel(new MigLayout("insets 0", "push[][]"));
        buttons.add(okButton);
        buttons.add(cancelButton);
        panel.add(buttons, BorderLayout.SOUTH);
        dialog.setContentPane(panel);
        // Enter presses OK.
        dialog.getRootPane().setDefaultButton(okButton);
        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                onCancel();
            }
        });
        // The dialog is already set, so the getDialog inside updateSize doesn't build it again.
        updateSize();
    }

    public JDialog getDialog() {
        initDialog();
        return dialog;
    }

    public void setModal(boolean modal) {
        // True brings back application modality; false makes the dialog modeless.
        getDialog().setModal(modal);
    }

    public JButton getOkButton() {
        initDialog();
        return okButton;
    }

    public JButton getCancelButton() {
        initDialog();
        return cancelButton;
    }

    public void updateSize() {
        getDialog().setSize(getWidth(), getHeight());
    }

    public void updateLocation() {
        DialogPlacement.place(getDialog(), getDialog().getOwner(), getLocationMode());
        placed = true;
    }

    /** Shows the dialog (where it was placed first) or hides it. */
    public void setOpen(boolean open) {
        if (open && !placed) {
            updateLocation();
        }
        getDialog().setVisible(open);
    }

    public boolean isOpen() {
        // Doesn't build the dialog: a dialog never built is not open.
        return dialog != null && dialog.isVisible();
    }

    protected void onOk() {
        setOpen(false);
    }

    protected void onCancel() {
        setOpen(false);
    }
}
