package com.welneria.framework.gui;

import com.welneria.framework.Framework;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import net.miginfocom.swing.MigLayout;

/**
 * A modal dialog: a content component above a row of OK and Cancel buttons. The dialog is built
 * once (init, or any of its other names), in four steps that call the subclass hooks in turn:
 * <ul>
 * <li>createComponents: creates the buttons, then initComponents, createControls, createFields,
 * setupComponents, initControls;</li>
 * <li>initLayout: layoutComponents, layoutControls; the content from createContentPanel (by
 * default createContent, createMainPanel, createPanel, getMainComponent) goes into the content
 * panel, the header text above it, the buttons (addToPanel) below it; then buildContent, buildUi,
 * addSettings and addControls fill the content panel;</li>
 * <li>addListeners: the buttons, Escape and the close box; then initListeners, setupListeners;</li>
 * <li>finishInit: the default button.</li>
 * </ul>
 * Each showing loads the controls (loadControls, populate). OK runs performOk, onOk, doOk, confirm,
 * onConfirm and saveIfValid, each calling the next, and closes the dialog if apply and saveControls
 * accept the input. Cancel, Escape and the close box run onCancel, cancel and discardAndClose. The
 * title comes from getDialogTitle (getTitleText, getWindowTitle, getInitialTitle, getViewTitle), the
 * size from getPreferredWidth/Height (getDialogWidth/Height, getDefaultWidth/Height) and
 * getMinHeight, each time the dialog opens; dialogs with a settings key (getSettingsKey,
 * getConfigKey) open where the last one with that key was closed.
 */
public class ConfigurableDialog extends CustomDialog implements ActionListener, PropertyChangeListener {
    /** The left gap that aligns a row with the text of a check box above it. */
    protected static final int indent = UiMetrics.checkBoxWidth;

    /**
     * Shared by all dialogs and keyed by settings key. It is kept only in memory, so it lasts as
     * long as the class is loaded.
     */
    private static final Map<String, Rectangle> boundsByKey = new HashMap<String, Rectangle>();

    private JButton okButton;
    private JButton cancelButton;
    private JButton resetButton;
    private JPanel contentPanel;
    /**
     * Stays true unless OK closes the dialog. It is set to true again at every showing, so any
     * other way of closing reports cancelled.
     */
    private boolean cancelled = true;
    /**
     * Kept so that setResetButtonVisible works before createComponents has made the button.
     */
    private boolean resetVisible;

    public ConfigurableDialog(CustomFrame owner) {
        super(owner);
        // Modal, so setVisible(true) returns only after the dialog is hidden, and callers can read
        // isCancelled then.
        setModal(true);
    }

    public ConfigurableDialog(CustomDialog owner) {
        super(owner);
        setModal(true);
    }

    /** Builds the dialog, once. */
    protected void init() {
        // okButton marks the dialog as built; createComponents sets it first. Later calls to init
        // or any of its other names do nothing.
        if (okButton != null) {
            return;
        }
        // A null title leaves the title the dialog already has.
        String title = getDialogTitle();
        if (title != null) {
            setTitle(title);
        }
        createComponents();
        initLayout();
        addListeners();
        finishInit();
    }

    protected void initDialog() {
        init();
    }

    protected void initialize() {
        init();
    }

    protected void setupDialog() {
        init();
    }

    protected void buildDialog() {
        init();
    }

    protected void initUi() {
        init();
    }

    protected void createComponents() {
        okButton = new JButton("OK");
        cancelButton = new JButton("Cancel");
        resetButton = new JButton("Reset");
        // Applies a visibility chosen before the dialog was built.
        resetButton.setVisible(resetVisible);
        initComponents();
        createControls();
        createFields();
        setupComponents();
        initControls();
    }

    protected void initComponents() {
    }

    protected void createControls() {
    }

    protected void createFields() {
    }

    protected void setupComponents() {
    }

    protected void initControls() {
    }

    protected void initLayout() {
        // Wrap with one growing column: each component added later gets its own full-width row.
        // hidemode 3 lets hidden components take no space.
        contentPanel = new JPanel(new MigLayout("insets 0, wrap, hidemode 3", "[grow, fill]", "[grow, fill]"));
        layoutComponents();
        layoutControls();
        // Subclasses that return null here fill the content panel through buildContent,
        // addSettings or addControls instead.
        JComponent content = createContentPanel();
        if (content != null) {
            contentPanel.add(content);
        }
        JPanel buttonPanel = new JPanel(new MigLayout("insets 0, hidemode 3", "[grow, fill]"));
        addToPanel(buttonPanel);

        JPanel panel = new JPanel(new BorderLayout(0, 10));
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        String header = getHeaderText();
        if (header != null) {
            panel.add(new HintLabel(header), BorderLayout.NORTH);
        }
        panel.add(contentPanel, BorderLayout.CENTER);
        panel.add(buttonPanel, BorderLayout.SOUTH);
        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());
        contentPane.add(panel, BorderLayout.CENTER);

        // These hooks run after the panel is in the content pane, so they can add to
        // getContentPanel and read its parents.
        buildContent();
        buildUi();
        addSettings(contentPanel);
        addControls(contentPanel);
    }

    protected void layoutComponents() {
    }

    protected void layoutControls() {
    }

    protected JComponent createContentPanel() {
        return createContent();
    }

    protected JComponent createContent() {
        return createMainPanel();
    }

    protected JComponent createMainPanel() {
        return createPanel();
    }

    protected JComponent createPanel() {
        return getMainComponent();
    }

    protected JComponent getMainComponent() {
        return null;
    }

    /**
     * Adds the buttons to the button row; all of them share one cell, ordered by their tags. A dialog with a help topic
     * (getHelpId) has a Help button that shows it.
     */
    protected void addToPanel(JPanel panel) {
        // split puts all the buttons in one cell; sgy gives them one height.
        panel.add(resetButton, "split, tag left, sgy buttons");
        panel.add(okButton, "tag ok, sgy buttons");
        panel.add(cancelButton, "tag cancel, sgy buttons");
        // The Help button is added only when there is a help topic and Framework has helpers.
        if (getHelpId() != null && Framework.getHelpers() != null) {
            panel.add(Framework.getHelpers().createHelpButton(getHelpId()), "tag help, sgy buttons");
        }
    }

    protected void buildContent() {
    }

    protected void buildUi() {
    }

    protected void addSettings(JPanel panel) {
    }

    protected void addControls(JPanel panel) {
    }

    protected void addListeners() {
        okButton.addActionListener(this);
        cancelButton.addActionListener(this);
        resetButton.addActionListener(this);
        // Escape anywhere in the window cancels, just as the Cancel button does.
        getRootPane().registerKeyboardAction(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onCancel();
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        // The close box goes through onCancel instead of hiding the window directly, so the
        // cancelled flag and the saved bounds are set as for Cancel.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                onCancel();
            }

            @Override
            public void windowOpened(WindowEvent e) {
                onOpened();
            }
        });
        initListeners();
        setupListeners();
    }

    protected void initListeners() {
    }

    protected void setupListeners() {
    }

    protected void finishInit() {
        // Enter presses OK unless the focused component uses the key itself.
        getRootPane().setDefaultButton(okButton);
    }

    protected void onOpened() {
    }

    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (source == okButton) {
            performOk();
        } else if (source == cancelButton) {
            onCancel();
        } else if (source == resetButton) {
            // Reset runs the same hooks as each showing, so the controls return to the values they
            // were loaded with.
            loadControls();
            populate();
        }
    }

    public void propertyChange(PropertyChangeEvent event) {
    }

    @Override
    public void setVisible(boolean visible) {
        if (visible) {
            // Built on first showing, so callers need not call init themselves.
            if (okButton == null) {
                init();
            }
            // Cleared for each showing, so an OK from an earlier showing does not carry over.
            cancelled = true;
            loadControls();
            populate();
            // Bounds are set only when not already showing, so setVisible(true) on a visible
            // dialog reloads the controls without moving it.
            if (!isShowing()) {
                setBounds(getInitialBounds());
            }
        } else if (isShowing() && getSettingsKey() != null) {
            boundsByKey.put(getSettingsKey(), getBounds());
        }
        super.setVisible(visible);
    }

    protected void loadControls() {
    }

    protected void populate() {
    }

    protected void performOk() {
        // performOk does nothing while isOkEnabled is false, whoever calls it.
        if (isOkEnabled()) {
            onOk();
        }
    }

    protected void onOk() {
        doOk();
    }

    protected void doOk() {
        confirm();
    }

    protected void confirm() {
        onConfirm();
    }

    protected void onConfirm() {
        saveIfValid();
    }

    /** Closes the dialog with OK if apply and saveControls accept the input. */
    protected void saveIfValid() {
        // saveControls runs only if apply returns true. On false the dialog stays open and the
        // cancelled flag is unchanged.
        if (apply() && saveControls()) {
            close(false);
        }
    }

    protected boolean apply() {
        return true;
    }

    protected boolean saveControls() {
        return true;
    }

    protected void onCancel() {
        cancel();
    }

    protected void cancel() {
        discardAndClose();
    }

    public void discardAndClose() {
        close(true);
    }

    private void close(boolean cancel) {
        // Set before hiding, because hiding a modal dialog lets setVisible(true) return and its
        // caller read the flag.
        cancelled = cancel;
        setVisible(false);
    }

    public boolean isCanceled() {
        return cancelled;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public boolean wasCancelled() {
        return cancelled;
    }

    /**
     * Calls okButton, so it works only after the dialog is built.
     */
    protected boolean isOkEnabled() {
        return okButton.isEnabled();
    }

    public JButton getOkButton() {
        return okButton;
    }

    public JButton getCancelButton() {
        return cancelButton;
    }

    /** The Cancel button, for dialogs that call it Close. */
    public JButton getCloseButton() {
        return cancelButton;
    }

    /** Shows or hides the Reset button, also before the dialog is built. */
    public void setResetButtonVisible(boolean visible) {
        resetVisible = visible;
        if (resetButton != null) {
            resetButton.setVisible(visible);
        }
    }

    public JPanel getContentPanel() {
        return contentPanel;
    }

    public Window getOwnerWindow() {
        return getOwner();
    }

    protected String getDialogTitle() {
        return getTitleText();
    }

    protected String getTitleText() {
        return getWindowTitle();
    }

    protected String getWindowTitle() {
        return getInitialTitle();
    }

    protected String getInitialTitle() {
        return getViewTitle();
    }

    protected String getViewTitle() {
        return null;
    }

    /** A text shown above the content, or null for none. */
    protected String getHeaderText() {
        return getHeading();
    }

    protected String getHeading() {
        return null;
    }

    protected String getHelpId() {
        return getHelpKey();
    }

    protected String getHelpKey() {
        return null;
    }

    protected String getSettingsKey() {
        return getConfigKey();
    }

    protected String getConfigKey() {
        return null;
    }

    @Override
    protected int getInitialWidth() {
        return getDialogWidth();
    }

    @Override
    protected int getInitialHeight() {
        return getDialogHeight();
    }

    protected int getDialogWidth() {
        return getDefaultWidth();
    }

    protected int getDialogHeight() {
        return getDefaultHeight();
    }

    protected int getDefaultWidth() {
        // -1 leaves the width to the content, with no least width beyond 1.
        return -1;
    }

    protected int getDefaultHeight() {
        return -1;
    }

    /** The least height, or -1 to leave it to the content. */
    protected int getMinHeight() {
        return -1;
    }

    @Override
    public Rectangle getInitialBounds() {
        // Returned as a copy, so changes to the result do not alter the stored bounds. The least
        // height below applies only when there are no stored bounds.
        Rectangle last = getSettingsKey() == null ? null : boundsByKey.get(getSettingsKey());
        if (last != null) {
            return new Rectangle(last);
        }
        Rectangle bounds = super.getInitialBounds();
        // The default -1 never exceeds a height, so nothing changes. With height 300 and least
        // height 400, y moves up by 50 and the height becomes 400, keeping the center.
        if (bounds.height < getMinHeight()) {
            bounds.y -= (getMinHeight() - bounds.height) / 2;
            bounds.height = getMinHeight();
        }
        return bounds;
    }

    public JPanel createTitledPanel(String title) {
        // Vertical unless an orientation is given.
        return createTitledPanel(title, Orientation.VERTICAL);
    }

    public JPanel createTitledPanel(String title, Orientation orientation) {
        JPanel panel = SwingStyles.titledPanel(title);
        panel.setLayout(orientation.createLayout());
        return panel;
    }

    public JPanel createOrientedPanel(String title, Orientation orientation) {
        return createTitledPanel(title, orientation);
    }

    public JPanel createOptionsPanel(String title) {
        return createTitledPanel(title, Orientation.VERTICAL);
    }

    public JPanel createRowPanel(String title) {
        return createTitledPanel(title, Orientation.HORIZONTAL);
    }

    /** A titled panel holding the buttons of the choice side by side. */
    public JPanel createChoicePanel(String title, RadioSelector<?> choice) {
        JPanel panel = createRowPanel(title);
        choice.addTo(panel);
        return panel;
    }

    public JPanel createChoiceRow(String title, RadioSelector<?> choice) {
        return createChoicePanel(title, choice);
    }
}
