package com.zendeno.frontend.views.cpu.dialogs;

import com.welneria.framework.gui.HintLabel;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.dialogs.base.ContentDialog;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * A dialog that asks for the options of an action on the profiled JVM (a trigger to add a method
 * to, the options of a heap snapshot): a description above the content, the content (from
 * {@link #createContent}, by default the {@link #getContentComponent}), and OK only when
 * {@link #validateInput} accepts the input. The dialog listens to its own components
 * ({@link #actionPerformed}).
 */
public abstract class InvocationDialogBase extends ContentDialog implements ActionListener {
    /** A width without limit ({@link #getMaxWidth()}). */
    protected static final int NO_LIMIT = -1;
    /** The width the content needs ({@link #getPreferredWidth()}). */
    protected static final int DEFAULT_WIDTH = -1;

    private final String title;

    protected InvocationDialogBase(FrontendWindow window, String title) {
        super(window);
        this.title = title;
    }

    protected InvocationDialogBase(FrontendWindow window) {
        // Without a title, getTitle returns null.
        this(window, null);
    }

    protected FrontendWindow getWindow() {
        // The dialog host must be a FrontendWindow; any other host throws ClassCastException.
        return (FrontendWindow) getDialogHost();
    }

    /** The window the dialog belongs to (the allocation options' name for {@link #getWindow()}). */
    protected FrontendWindow getFrontend() {
        return getWindow();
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

    /** The key of the dialog's options, null for none. */
    protected String getOptionsKey() {
        return null;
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
        // The controls are created after the base dialog's own components.
        super.createComponents();
        initControls();
    }

    /** Shows the dialog (the monitors' name for {@link #showDialog}). */
    public void display(boolean modal) {
        showDialog(modal);
    }

    /** Whether the dialog was closed with OK. */
    public boolean isConfirmed() {
        // True whenever the dialog was not canceled.
        return !isCanceled();
    }

    protected String getHelpKey() {
        // Help id: getHelpId, getHelpKey, getHelpTopic, getOptionsKey; all null unless a subclass
        // names one.
        return getHelpTopic();
    }

    /** The help topic of the dialog, its options key unless the subclass names another. */
    protected String getHelpTopic() {
        return getOptionsKey();
    }

    /** The key of the dialog's settings, null for none. */
    protected String getConfigKey() {
        return null;
    }

    /** The largest width of the dialog, {@link #NO_LIMIT} for none. */
    protected int getMaxWidth() {
        return NO_LIMIT;
    }

    /** Whether the content scrolls (for content that may be higher than the screen). */
    protected boolean isScrollable() {
        return false;
    }

    @Override
    protected String getHelpId() {
        return getHelpKey();
    }

    protected JComponent getContentComponent() {
        return createContentPanel();
    }

    /** The content of the dialog, null for none. */
    protected JComponent createContentPanel() {
        return null;
    }

    /** Gives the panel a titled border, the heading of a section of the content. */
    protected void addSectionBorder(JPanel panel, String title) {
        panel.setBorder(BorderFactory.createTitledBorder(title));
    }

    /** The content with the footer text below it. */
    @Override
    protected JComponent createContent() {
        JComponent content = getContentComponent();
        // Only existing content is wrapped in a scroll pane.
        if (content != null && isScrollable())
            content = new JScrollPane(content);
        String footer = getFooterText();
        // With no footer the content is returned as it is, which may be null.
        if (footer == null)
            return content;
        // 10 pixels of vertical space lie between the content and the footer.
        JPanel panel = new JPanel(new BorderLayout(0, 10));
        if (content != null)
            panel.add(content, BorderLayout.CENTER);
        panel.add(new HintLabel(footer), BorderLayout.SOUTH);
        return panel;
    }

    /** Whether the input is complete; a dialog that refuses it tells the user why. */
    protected boolean validateInput() {
        // isInputValid goes through here to validateAndApply, which accepts by default, so OK
        // closes the dialog unless a subclass refuses.
        return validateAndApply();
    }

    /** Checks the input and applies it on OK; false keeps the dialog open. */
    protected boolean validateAndApply() {
        return true;
    }

    /** Closing the dialog other than with OK: what it keeps anyway; false keeps it open. */
    protected boolean applyAndClose() {
        return true;
    }

    @Override
    protected boolean canCancel() {
        // Cancelling goes through applyAndClose, which allows it by default.
        return applyAndClose();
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
        onVisibilityChanged(show);
    }

    /** The dialog is shown (its components show the current state again) or hidden. */
    public void onVisibilityChanged(boolean visible) {
        if (visible) {
            // The state is shown again before the window is sized, on each showing.
            refreshState();
            Window window = getDialogWindow();
            ((java.awt.Dialog) window).setResizable(isResizable());
            int maxWidth = getMaxWidth();
            // NO_LIMIT (-1) and 0 fail the test, so there is no cap. Only the width is cut and the
            // height is kept: a limit of 600 turns 800x400 into 600x400.
            if (maxWidth > 0 && window.getWidth() > maxWidth)
                window.setSize(maxWidth, window.getHeight());
        } else {
            onClose();
        }
    }

    /** The dialog was closed. */
    public void onClose() {
    }

    /** Shows the current state in the dialog's components, each time it is shown. */
    protected void refreshState() {
    }

    protected void resetSize() {
        // Resetting the size and resetting the location both reset the whole bounds.
        resetBounds();
    }

    protected void resetLocation() {
        resetBounds();
    }

    /** The dialog's components report their actions here; subclasses handle their own sources. */
    public void actionPerformed(ActionEvent e) {
    }
}
