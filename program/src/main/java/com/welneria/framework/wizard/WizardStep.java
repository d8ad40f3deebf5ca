package com.welneria.framework.wizard;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import com.welneria.framework.gui.HintLabel;
import com.welneria.framework.gui.UiMetrics;

import net.miginfocom.swing.MigLayout;

/**
 * A page of a {@link WizardModel}: its title and description, its content, a line for errors and
 * the buttons Back, Next, Finish (shown where the page can finish) and Cancel. A step made with a
 * name only has no page: it is the check (validate) of a step of a wizard that draws its own pages.
 * <p>
 * A page builds itself once, in initPage: createComponents (the buttons, then initControls), the
 * content from createContentPanel (by default buildPanel), then addListeners (the buttons, then
 * initListeners). Before the wizard leaves the page forward it asks validate, which asks
 * validatePage, isPageValid and validateInput in turn, then commitPage (updateModel). A check that
 * fails reports through showError, or leaves a message (setErrorMessage) that the wizard shows.
 */
public class WizardStep extends JPanel implements ActionListener {
    /** The left gap that aligns a row with the text of a check box or radio button above it. */
    protected static final int indentWidth = UiMetrics.checkBoxWidth;

    protected JButton backButton;
    protected JButton nextButton;
    protected JButton finishButton;
    protected JButton cancelButton;
    protected JButton helpButton;
    private JLabel errorLabel;
    /**
     * Fixed once in initPage: Back never becomes pressable where it was disabled by then or on the
     * initial page.
     */
    private boolean backAllowed;
    private final WizardModel wizard;
    /**
     * Kept for the wizard to show; setting it does not change the page.
     */
    private String errorMessage;
    private JComponent errorComponent;

    public WizardStep(String name) {
        this(null, name);
    }

    public WizardStep(WizardModel wizard, String name) {
        this.wizard = wizard;
        setName(name);
    }

    /** Builds the page, once. */
    protected void initPage() {
        // The Back button is made first in createComponents, so its presence marks a page that is
        // built and a second call returns at once.
        if (backButton != null) {
            return;
        }
        createComponents();
        // Read after createComponents so that initControls can disable Back for good;
        // updateButtons later adds whether there is a previous step.
        backAllowed = backButton.isEnabled() && !isInitialPage();
        // With hidemode 3 the hidden error line and buttons take no space.
        setLayout(new MigLayout("insets dialog, wrap, hidemode 3", "[grow, fill]"));
        String title = getTitle();
        if (title != null) {
            JLabel titleLabel = new JLabel(title);
            Font font = titleLabel.getFont();
            // 20% larger than the label font, e.g. 12 pt becomes 14.4 pt.
            titleLabel.setFont(font.deriveFont(Font.BOLD, font.getSize() * 1.2f));
            add(titleLabel);
        }
        String description = getDescription();
        if (description != null) {
            add(new HintLabel(description));
        }
        JComponent content = createContentPanel();
        // An empty panel stands in for no content so that the growing cell still takes the free
        // height and keeps the error line and buttons at the bottom.
        add(content != null ? content : new JPanel(), "push, grow");
        errorLabel = new JLabel();
        errorLabel.setForeground(Color.RED);
        errorLabel.setVisible(false);
        add(errorLabel);
        add(new JSeparator());
        Box buttonBar = createButtonBar();
        if (buttonBar != null) {
            add(buttonBar, "align right");
        } else {
            // Help sits at the left and the push gap moves the rest right; the size group gives
            // Back, Next, Finish and Cancel one width.
            JPanel buttons = new JPanel(new MigLayout("insets 0, hidemode 3", "[]push[][][][]"));
            buttons.add(helpButton);
            buttons.add(backButton, "sg buttons");
            buttons.add(nextButton, "sg buttons");
            buttons.add(finishButton, "sg buttons");
            buttons.add(cancelButton, "sg buttons, gapleft unrel");
            add(buttons);
        }
        addListeners();
        // Last, so that allowsNext can look at the finished page and its controls.
        reset();
    }

    protected void createComponents() {
        backButton = new JButton("< Back");
        nextButton = new JButton("Next >");
        finishButton = new JButton("Finish");
        cancelButton = new JButton("Cancel");
        helpButton = new JButton("Help");
        // Without a wizard Back is shown; Help only with a wizard that has help enabled, a help ID
        // or a topic for this page.
        backButton.setVisible(wizard == null || wizard.hasBackButton());
        finishButton.setVisible(canFinish());
        helpButton.setVisible(wizard != null && (wizard.isHelpEnabled() || wizard.getHelpId() != null || getHelpTopic() != null));
        initControls();
    }

    protected void initControls() {
    }

    /** A page's own row of buttons instead of the standard ones; null for the standard row. */
    protected Box createButtonBar() {
        return null;
    }

    protected JPanel createContentPanel() {
        return buildPanel();
    }

    protected JPanel buildPanel() {
        return null;
    }

    protected void addListeners() {
        for (JButton button : new JButton[] {backButton, nextButton, finishButton, cancelButton, helpButton}) {
            button.addActionListener(this);
        }
        initListeners();
    }

    protected void initListeners() {
    }

    /** Puts the page back in its first state: no error, Next as allowsNext says. */
    public void reset() {
        showError(null, null);
        // Needs the built page: nextButton is null before initPage.
        nextButton.setEnabled(allowsNext());
    }

    protected boolean allowsNext() {
        return true;
    }

    /** Back can be pressed where the page allows it and there is a step to go back to. */
    void updateButtons(boolean hasPrevious) {
        // Before initPage there are no buttons, and the call is ignored.
        if (backButton != null) {
            backButton.setEnabled(backAllowed && hasPrevious);
        }
    }

    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (source == backButton) {
            wizard.previousStep();
        } else if (source == nextButton) {
            goNext();
        } else if (source == finishButton) {
            // onFinish runs only when the wizard's check of this page passes.
            if (wizard.checkPage(this)) {
                onFinish();
            }
        } else if (source == cancelButton) {
            wizard.confirmCancel();
        } else if (source == helpButton) {
            wizard.showHelp();
        }
    }

    protected void goNext() {
        wizard.nextStep();
    }

    /** Ends the wizard from this page; the page has passed its checks. */
    protected void onFinish() {
        wizard.finish();
    }

    protected boolean canFinish() {
        return false;
    }

    protected boolean isInitialPage() {
        return false;
    }

    /** Whether the wizard may leave the page forward. */
    public boolean validate(WizardModel model) {
        // The default ignores the model and checks only the page.
        return validatePage();
    }

    public boolean validatePage() {
        return isPageValid();
    }

    protected boolean isPageValid() {
        return validateInput();
    }

    public boolean validateInput() {
        return true;
    }

    /** Takes the page's input; false keeps the wizard on the page. */
    public boolean commitPage() {
        // The default always lets the wizard go on.
        updateModel();
        return true;
    }

    protected void updateModel() {
    }

    /** Called by the wizard each time it shows the page. */
    public void pageShown() {
    }

    /** Called by the wizard (its onCommand) when the page's step is entered. */
    public void pageActivated() {
    }

    protected String getTitle() {
        return null;
    }

    protected String getDescription() {
        return getSubtitle();
    }

    public String getSubtitle() {
        return null;
    }

    public String getHelpTopic() {
        return null;
    }

    protected WizardModel getWizard() {
        return wizard;
    }

    public WizardModel getWizardModel() {
        return wizard;
    }

    /** The window to open messages and choosers over. */
    public Component getDialogParent() {
        // Without a wizard, the window holding the page, which is null while the page is in none.
        return wizard != null ? wizard.getDialogComponent() : SwingUtilities.getWindowAncestor(this);
    }

    /** Shows the page of the given name. */
    protected void showPage(String pageName) {
        wizard.showPage(pageName);
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorComponent(JComponent errorComponent) {
        this.errorComponent = errorComponent;
    }

    public JComponent getErrorComponent() {
        return errorComponent;
    }

    /** Shows the message on the page (or over the wizard, for a step without a page) and focuses the component; null clears it. */
    public void showError(String message, JComponent component) {
        // The label exists only once initPage ran, so a step without a page shows a modal dialog
        // instead; a null message then shows nothing.
        if (errorLabel != null) {
            errorLabel.setText(message);
            errorLabel.setVisible(message != null);
        } else if (message != null) {
            JOptionPane.showMessageDialog(getDialogParent(), message, "Error", JOptionPane.ERROR_MESSAGE);
        }
        if (component != null) {
            // Focus moves even when the message is null.
            component.requestFocusInWindow();
        }
    }

    /** True if the field holds text; else the page of the given name is shown and the field reported. */
    protected boolean checkNotEmpty(String pageName, JTextField field, String fieldName) {
        // Text of blanks only counts as empty.
        if (field.getText().trim().length() > 0) {
            return true;
        }
        // The page with the field is brought up first, so that the error and the focus land where
        // the user can see them.
        if (!isShowing() && wizard != null) {
            showPage(pageName);
        }
        // E.g. fieldName "user name" gives "Please enter the user name.".
        showError("Please enter the " + fieldName + ".", field);
        return false;
    }

    protected void reportMissing(String what, JComponent component) {
        // E.g. what "a file" gives "Please add a file.".
        showError("Please add " + what + ".", component);
    }
}
