/*
 * Shows a modal dialog when the program runs unlicensed. The dialog shows the number of evaluation
 * days left and offers three buttons: enter a license key, keep evaluating, or open help. The
 * constructor builds the components, then lays out the window, then wires the listeners, and each
 * step uses the fields set by the one before. Both Evaluate and the window close box only hide the
 * dialog. Enter Key hides it only after a key dialog that was not cancelled. The two links in the
 * message run the purchase-page and new-key actions.
 */
package com.zendeno.frontend.config.license;

import com.welneria.framework.gui.GuiUtil;
import com.welneria.framework.gui.CustomDialog;
import com.welneria.framework.gui.HintLabel;
import com.install4j.api.Util;
import com.zendeno.session.AppContext;
import com.zendeno.session.EvaluationStatus;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.base.DialogHost;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import net.miginfocom.swing.MigLayout;

/**
 * An informational dialog for evaluation mode.
 */
public class EvaluationDialog extends CustomDialog implements ActionListener {

    private static final Icon licenseIcon = FrontendUi.loadImage("license_32.png");
    private static final Icon evalIcon = FrontendUi.loadImage("eval_32.png");
    private static final Icon helpIcon = FrontendUi.loadImage("help_32.png");
    private static final String orderProperty = "zendeno.order";

    private HintLabel messagePane;
    private JButton enterKeyButton;
    private JButton evaluateButton;
    private JButton helpButton;

    public EvaluationDialog(DialogHost gui) {
        super(gui.getFrame());
        initMessageAndButtons();
        configureWindow();
        addListeners();
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        Object src = event.getSource();
        // Opening the key dialog with this dialog as its owner blocks here until it closes. If the
        // user cancels it, this dialog stays open so they can choose again. The help button is
        // registered with this listener but has no branch, so a click on it does nothing here; its
        // help comes from enableButtonHelp.
        if (src == enterKeyButton) {
            QuickstartLicenseDialog dlg = new QuickstartLicenseDialog();
            dlg.open(this);
            if (!dlg.isCanceled())
                setVisible(false);
        } else if (src == evaluateButton) {
            setVisible(false);
        }
    }

    @Override
    protected int getInitialWidth() {
        // Both initial sizes return -1; the real size comes from pack() in configureWindow.
        return -1;
    }

    @Override
    protected int getInitialHeight() {
        return -1;
    }

    private void initMessageAndButtons() {
        // The remaining day count is read only once, at construction, so it stays the same for as
        // long as this dialog exists.
        EvaluationStatus evaluationStatus = AppContext.getInstance().getEvaluationStatus();

        // The hrefs in this HTML are what hyperlinkUpdate receives as descriptions, so each href
        // must match the strings compared there. If an href changes and the comparison does not,
        // that link does nothing.
        String message = "<html><b>This copy of ZendeNo is unlicensed.</b><br><br>You may evaluate ZendeNo for a limited period of time, after which you are required to purchase a license or delete ZendeNo from your storage media.<br><br>" +
                "To purchase ZendeNo, please visit <a href=\"www.vendor.example\">www.vendor.example</a>.<br><br>If you are not able to evaluate ZendeNo during the evaluation period, please write to <a href=\"" +
                FrontendApplication.getSalesEmail() + "\">" + FrontendApplication.getSalesEmail() + "</a>" +
                " for obtaining a new evaluation key.<br><br>You have <b><font color=\"red\">" + evaluationStatus.getRemainingDays() + "</font></b> days remaining for your evaluation.";

        messagePane = new HintLabel(message);

        enterKeyButton = new JButton("Enter Key", licenseIcon);
        enterKeyButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        enterKeyButton.setHorizontalTextPosition(SwingConstants.CENTER);

        evaluateButton = new JButton("Evaluate", evalIcon);
        evaluateButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        evaluateButton.setHorizontalTextPosition(SwingConstants.CENTER);

        helpButton = new JButton("Help", helpIcon);
        helpButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        helpButton.setHorizontalTextPosition(SwingConstants.CENTER);

        FrontendUi.enableButtonHelp(helpButton, orderProperty);
    }

    private void configureWindow() {
        setModal(true);
        setTitle("Evaluation Version");
        FrontendUi.enableHelpKey(getRootPane(), orderProperty);

        JPanel contentPane = (JPanel) getContentPane();
        // The layout limits the dialog to 400 px wide, puts each component on its own row, lets
        // the message row grow, and adds a paragraph gap before the button bar.
        contentPane.setLayout(new MigLayout("wmax 400, wrap", "[grow]", "[grow]para[]"));
        contentPane.add(messagePane, "grow");
        contentPane.add(createButtonBar(), "growx");

        // pack() has to run before getInitialBounds so the bounds are worked out from the laid-out
        // content size.
        pack();

        setBounds(getInitialBounds());
    }

    private void addListeners() {
        // The default close is turned off so the window listener below decides what closing does:
        // it hides the dialog, the same as pressing Evaluate.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

        evaluateButton.addActionListener(this);
        enterKeyButton.addActionListener(this);
        helpButton.addActionListener(this);

        messagePane.addHyperlinkListener(new HyperlinkListener() {
            @Override
            public void hyperlinkUpdate(HyperlinkEvent e) {
                // Only clicks count; hover enter and exit events are ignored. A description that
                // matches neither link is ignored as well.
                if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                    String description = e.getDescription();
                    if (description.equals("www.vendor.example")) {
                        Util.showUrl(FrontendApplication.WEBSITE_URL);
                    } else if (description.equals(FrontendApplication.getSalesEmail())) {
                        FrontendApplication.getInstance().requestNewEvaluationKey();
                    }
                }
            }
        });

        addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent e) {
                setVisible(false);
            }
        });
    }

    private Box createButtonBar() {
        // The horizontal glue pushes Evaluate to the right edge while Help and Enter Key stay on
        // the left.
        return GuiUtil.createBox(new Component[]{
                helpButton, enterKeyButton, Box.createHorizontalGlue(), evaluateButton
        }, 0);
    }

}
