package com.zendeno.frontend.dialogs.base;

import com.welneria.framework.gui.ConfigurableDialog;
import com.zendeno.frontend.base.DialogHost;

import javax.swing.JButton;
import javax.swing.JComponent;

/**
 * A modal OK/Cancel dialog over a window of the program whose content a subclass creates
 * ({@link #createContent}). The dialog is built once ({@link #init}, also {@link #initDialog}),
 * at the latest when it is first shown; its title is {@link #getDialogTitle} (by default
 * {@link #getTitle}) and its size {@link #getPreferredWidth} by {@link #getPreferredHeight} (a
 * value of 0 or less leaves the size the content needs).
 */
public abstract class ContentDialog {
    private final DialogHost host;
    /**
     * Null until init builds it; built once, then kept.
     */
    private ContentWindow dialog;

    protected ContentDialog(DialogHost host) {
        this.host = host;
    }

    /** The window the dialog belongs to. */
    protected DialogHost getDialogHost() {
        return host;
    }

    protected abstract JComponent createContent();

    protected String getTitle() {
        return null;
    }

    protected String getDialogTitle() {
        return getTitle();
    }

    protected String getHelpId() {
        return null;
    }

    protected int getPreferredWidth() {
        // -1 leaves the size to the content.
        return -1;
    }

    protected int getPreferredHeight() {
        return -1;
    }

    /** Creates the components before the content is laid out. */
    protected void createComponents() {
    }

    /** Adds the listeners once the content is laid out. */
    protected void addListeners() {
    }

    /** A text above the content, null for none. */
    protected String getHeaderText() {
        return null;
    }

    /** The least height of the dialog, -1 for none. */
    protected int getMinHeight() {
        return -1;
    }

    /** Whether OK may close the dialog; a subclass tells the user what is wrong. */
    protected boolean isInputValid() {
        return true;
    }

    /** Called when the dialog is shown or hidden. */
    protected void onShown(boolean show) {
    }

    /** Whether Cancel (or closing the window) may close the dialog; a subclass may ask first. */
    protected boolean canCancel() {
        return true;
    }

    /** The dialog's window, once it is built. */
    protected java.awt.Window getDialogWindow() {
        init();
        return dialog;
    }

    /** Gives the dialog its size and place again, as when it is first shown. */
    protected void resetBounds() {
        init();
        // Needs the built window, hence init first.
        dialog.setBounds(dialog.getInitialBounds());
    }

    /** Builds the dialog, once. */
    protected void init() {
        // Only the first call builds; later calls reuse the window, so createContent,
        // createComponents and addListeners run once.
        if (dialog == null) {
            dialog = new ContentWindow(this);
            dialog.build();
        }
    }

    protected void initDialog() {
        init();
    }

    public JButton getOkButton() {
        init();
        return dialog.getOkButton();
    }

    public JButton getCancelButton() {
        init();
        return dialog.getCancelButton();
    }

    /** Shows the dialog; a modal one returns when it is closed. */
    public void showDialog(boolean modal) {
        init();
        // Modality is set at each showing, so one dialog may be shown modal and modeless by turns.
        dialog.setModal(modal);
        dialog.setVisible(true);
    }

    /** Whether the dialog was closed other than with OK (also before it was shown). */
    public boolean isCanceled() {
        // A dialog never shown counts as canceled, so nothing is taken as confirmed before OK.
        return dialog == null || dialog.isCanceled();
    }

    @SuppressWarnings("serial")
    private static final class ContentWindow extends ConfigurableDialog {
        private final ContentDialog content;

        ContentWindow(ContentDialog content) {
            // The dialog is owned by the frame of the host window.
            super(content.getDialogHost().getFrame());
            this.content = content;
        }

        void build() {
            // Runs ConfigurableDialog's init, not ContentDialog's.
            init();
        }

        @Override
        protected void createComponents() {
            // The framework's components come first, then the subclass's; addListeners keeps the
            // same order.
            super.createComponents();
            content.createComponents();
        }

        @Override
        protected void addListeners() {
            super.addListeners();
            content.addListeners();
        }

        @Override
        protected JComponent createContent() {
            return content.createContent();
        }

        @Override
        protected String getHeaderText() {
            return content.getHeaderText();
        }

        @Override
        protected int getMinHeight() {
            return content.getMinHeight();
        }

        @Override
        protected boolean apply() {
            // The result of isInputValid is passed on as the result of apply.
            return content.isInputValid();
        }

        @Override
        protected void onCancel() {
            // Where canCancel refuses, the dialog stays open.
            if (content.canCancel()) {
                super.onCancel();
            }
        }

        @Override
        public void setVisible(boolean visible) {
            // onShown runs only when the visibility really changes, and before the window is shown
            // or hidden; a repeated setVisible(true) does not call it again.
            if (visible != isVisible())
                content.onShown(visible);
            super.setVisible(visible);
        }

        @Override
        protected String getDialogTitle() {
            return content.getDialogTitle();
        }

        @Override
        protected String getHelpId() {
            return content.getHelpId();
        }

        @Override
        protected int getPreferredWidth() {
            return content.getPreferredWidth();
        }

        @Override
        protected int getPreferredHeight() {
            return content.getPreferredHeight();
        }
    }
}
