package com.zendeno.frontend.views.cpu.dialogs;

import com.welneria.framework.gui.HintLabel;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.dialogs.base.ContentDialog;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * A dialog that asks for the options of an action on the profiled JVM (a trigger to add a method
 * to, the options of a heap snapshot): a description above the content, the content (from
 * {@link #createContent}, by default the {@link #getContentComponent}), and OK only when
 * {@link #validateInput} accepts the input. The dialog listens to its own components
 * ({@link #actionPerformed}).
 */
public abstract class InvocationDialogBase extends ContentDialog implements ActionListener {
    private final String title;

    protected InvocationDialogBase(FrontendWindow window, String title) {
        super(window);
        this.title = title;
    }

    protected InvocationDialogBase(FrontendWindow window) {
        this(window, null);
    }

    protected FrontendWindow getWindow() {
        return (FrontendWindow) getDialogHost();
    }

    /** The dialog's window, the parent of the messages it shows. */
    protected Window getParentWindow() {
        return getDialogWindow();
    }

    @Override
    protected String getTitle() {
        return title;
    }

    /** The text above the content, null for none. */
    protected String getDescription() {
        return null;
    }

    @Override
    protected String getHeaderText() {
        return getDescription();
    }

    /** A text below the content, null for none. */
    protected String getFooterText() {
        return null;
    }

    /** The key of the dialog's options, its help topic unless the subclass names another. */
    protected String getOptionsKey() {
        return null;
    }

    protected String getHelpKey() {
        return getOptionsKey();
    }

    /** The width the dialog starts with, -1 for the content's. */
    protected int getDefaultWidth() {
        return -1;
    }

    /** The height the dialog starts with, -1 for the content's. */
    protected int getDefaultHeight() {
        return -1;
    }

    @Override
    protected int getPreferredWidth() {
        return getDefaultWidth();
    }

    @Override
    protected int getPreferredHeight() {
        return getDefaultHeight();
    }

    /** Creates the controls, before the content is made from them. */
    protected void initControls() {
    }

    @Override
    protected void createComponents() {
        super.createComponents();
        initControls();
    }

    /** Shows the dialog (the monitors' name for {@link #showDialog}). */
    public void display(boolean modal) {
        showDialog(modal);
    }

    /** Whether the dialog was closed with OK. */
    public boolean isConfirmed() {
        return !isCanceled();
    }

    @Override
    protected String getHelpId() {
        return getHelpKey();
    }

    protected JComponent getContentComponent() {
        return null;
    }

    /** The content with the footer text below it. */
    @Override
    protected JComponent createContent() {
        JComponent content = getContentComponent();
        String footer = getFooterText();
        if (footer == null)
            return content;
        JPanel panel = new JPanel(new BorderLayout(0, 10));
        if (content != null)
            panel.add(content, BorderLayout.CENTER);
        panel.add(new HintLabel(footer), BorderLayout.SOUTH);
        return panel;
    }

    /** Whether the input is complete; a dialog that refuses it tells the user why. */
    protected boolean validateInput() {
        return true;
    }

    @Override
    protected boolean isInputValid() {
        return validateInput();
    }

    protected boolean isResizable() {
        return true;
    }

    @Override
    protected void onShown(boolean show) {
        if (show)
            ((java.awt.Dialog) getDialogWindow()).setResizable(isResizable());
        else
            onClose();
    }

    /** The dialog was closed. */
    public void onClose() {
    }

    protected void resetSize() {
        resetBounds();
    }

    protected void resetLocation() {
        resetBounds();
    }

    /** The dialog's components report their actions here; subclasses handle their own sources. */
    public void actionPerformed(ActionEvent e) {
    }
}
