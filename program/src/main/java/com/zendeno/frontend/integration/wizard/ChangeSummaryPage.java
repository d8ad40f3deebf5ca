/*
 * Shows the final wizard page, which presents a styled summary Document of the pending changes in
 * a read-only text pane. Callers build that Document, using the shared text styles defined here,
 * and pass it to showSummary. The wording of the intro, title and action label depends on whether
 * the context is a conversion, a manual integration or an automatic one. In console mode the same
 * text is paged out after the user presses Enter.
 */
package com.zendeno.frontend.integration.wizard;

import com.welneria.framework.gui.HintLabel;
import com.install4j.api.context.UserCanceledException;
import com.install4j.api.screens.Console;
import com.zendeno.frontend.integration.wizard.WizardPage;
import com.zendeno.frontend.integration.wizard.WizardContext;

import java.awt.Font;
import java.awt.Rectangle;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.text.Document;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import net.miginfocom.swing.MigLayout;

public class ChangeSummaryPage extends WizardPage {
    /**
     * Public so that the code which builds the summary Document can style its runs consistently;
     * the plain and bold styles copy the family and size of the default JLabel font.
     */
    public static final MutableAttributeSet PLAIN_STYLE;
    public static final MutableAttributeSet BOLD_STYLE;
    public static final MutableAttributeSet MONOSPACE_STYLE;

    /**
     * Empty rectangle at the origin, used to scroll the pane back to its top-left corner.
     */
    private static final Rectangle ZERO_RECT = new Rectangle(0, 0, 0, 0);

    static {
        Font labelFont = new JLabel().getFont();

        PLAIN_STYLE = new SimpleAttributeSet();
        StyleConstants.setFontFamily(PLAIN_STYLE, labelFont.getFamily());
        StyleConstants.setFontSize(PLAIN_STYLE, labelFont.getSize());
        StyleConstants.setBold(PLAIN_STYLE, false);

        BOLD_STYLE = new SimpleAttributeSet();
        StyleConstants.setFontFamily(BOLD_STYLE, labelFont.getFamily());
        StyleConstants.setFontSize(BOLD_STYLE, labelFont.getSize());
        StyleConstants.setBold(BOLD_STYLE, true);

        MONOSPACE_STYLE = new SimpleAttributeSet();
        // No size is set here, so monospaced runs take the size from the surrounding document
        // defaults rather than matching the label font.
        StyleConstants.setFontFamily(MONOSPACE_STYLE, "Monospaced");
        StyleConstants.setBold(MONOSPACE_STYLE, false);
    }

    private static final String CLASS_NAME = ChangeSummaryPage.class.getName();

    private JTextPane summaryPane;
    private JScrollPane scrollPane;


    private static final String CHECK_SUMMARY_TEXT = "Please check the summary below.\n";

    private static final String CHECK_SUMMARY_ENTER_TEXT = "Please check the summary below after hitting the enter key.\n";

    private static final String EXECUTE_INTEGRATION_TEXT = "The integration wizard has finished collecting all necessary information and " +
            "is now about to execute the required modifications.\n\n";

    private static final String MANUAL_INTEGRATION_TEXT = "The integration wizard has finished collecting all necessary information. " +
            "In order to finish the integration, all actions outlined in the text area below have to be " +
            "completed manually.\n\n";

    private static final String CONVERSION_TEXT = "The conversion wizard has finished collecting all necessary information and " +
            "is now about to execute the required actions.\n\n";

    public ChangeSummaryPage(WizardContext context) {
        super(context, CLASS_NAME);
        buildPage();
    }

    /**
     * Replaces the whole document and resets the caret to 0 and the view to the top; without the
     * caret reset the pane could stay scrolled to wherever a previous summary's caret was.
     */
    public void showSummary(Document summary) {
        summaryPane.setDocument(summary);
        summaryPane.setCaretPosition(0);
        summaryPane.scrollRectToVisible(ZERO_RECT);
    }

    @Override
    protected String getTitle() {
        WizardContext context = getContext();
        // Conversion is checked first, so a context that is both a conversion and a manual
        // integration gets the conversion wording; the same precedence holds in getSummaryMessage
        // and getActionLabel.
        if (context.isConversion())
            return "Check required actions";
        else if (context.isManualIntegration())
            return "Perform required modifications";
        else
            return "Check required modifications";
    }

    @Override
    protected void initComponents() {
        super.initComponents();
        summaryPane = new JTextPane();
        summaryPane.setEditable(false);
        // Matches the page background so the read-only pane looks like part of the page rather
        // than an input field.
        summaryPane.setBackground(getBackground());
        scrollPane = new JScrollPane(summaryPane);
    }

    @Override
    public JPanel createPanel() {
        // Single column: a hint on top, then the scrolled summary taking all spare height.
        JPanel panel = new JPanel(new MigLayout("insets 0, wrap", "[grow]", "[][grow]"));
        panel.add(new HintLabel(getSummaryMessage() + CHECK_SUMMARY_TEXT), "growx");
        panel.add(scrollPane, "grow");
        return panel;
    }

    private String getSummaryMessage() {
        WizardContext context = getContext();
        if (context.isConversion())
            return CONVERSION_TEXT;
        else if (context.isManualIntegration())
            return MANUAL_INTEGRATION_TEXT;
        else
            return EXECUTE_INTEGRATION_TEXT;
    }

    @Override
    public String getActionLabel() {
        WizardContext context = getContext();
        if (context.isConversion())
            return "Check actions";
        else if (context.isManualIntegration())
            return "Perform modifications";
        else
            return "Check modifications";
    }

    @Override
    public boolean runConsole(Console _console) throws UserCanceledException {
        _console.println();
        // Uses the "after hitting the enter key" variant because the summary is shown only after
        // the first waitForEnter.
        printMessage(getSummaryMessage() + CHECK_SUMMARY_ENTER_TEXT, _console);
        _console.waitForEnter();

        _console.println();
        // Pages the plain text of the document last given to showSummary; the styles are lost on
        // the console.
        _console.more(summaryPane.getText());
        _console.waitForEnter();

        return true;
    }
}
