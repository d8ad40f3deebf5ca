/*
 * Final wizard page that reports the outcome and, when a session was created, offers to start it
 * after Finish. onEnter picks one of three cards in a CardLayout (offline, start the application,
 * or wait for it) and records the choice in mode. hasStartableSession then reads the Yes button of
 * the matching card. buildPanel must run before onEnter, because the offline message label is only
 * created in createOfflinePanel. Only Finish is enabled, and the console flow prints a message and
 * finishes the wizard at once.
 */
package com.zendeno.frontend.integration.wizard;

import com.welneria.framework.gui.HintLabel;
import com.install4j.api.context.UserCanceledException;
import com.install4j.api.screens.Console;
import com.zendeno.frontend.integration.wizard.IntegrationState;
import com.zendeno.frontend.integration.wizard.WizardContext;
import com.zendeno.frontend.integration.wizard.WizardPage;
import com.zendeno.session.SessionConfig;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Font;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import net.miginfocom.swing.MigLayout;

public class IntegrationFinishedPage extends WizardPage {
  private static final String PAGE_ID = IntegrationFinishedPage.class.getName();

  private static final String NO_START_CARD = "noStart";
  private static final String START_CARD = "start";
  private static final String OFFLINE_CARD = "offline";

  /**
   * Values for mode; the field starts at 1, the wait mode, until onEnter sets it.
   */
  private static final int MODE_WAIT_FOR_CONNECTION = 1;
  private static final int MODE_START_SESSION = 2;
  private static final int MODE_OFFLINE = 3;

  private JPanel cardPanel;
  private CardLayout cardLayout;
  private JPanel noStartPanel;
  private JPanel startPanel;
  private JPanel offlinePanel;

  private JRadioButton startNowYes;
  private JRadioButton startLaterNo;
  private ButtonGroup startGroup;

  private JRadioButton waitYes;
  private JRadioButton waitNo;
  private ButtonGroup waitGroup;

  private JLabel startNowLabel;
  private JLabel waitLabel;
  private HintLabel offlineMessage;

  /**
   * Set through setSession before the page is entered; null sends onEnter to the offline card.
   */
  private SessionConfig selectedSession;
  private String productName;
  private int mode = 1;

  public IntegrationFinishedPage(WizardContext wizardContext, String productName) {
    super(wizardContext, PAGE_ID);

    this.productName = productName;
    initPage();
  }

  public void setSession(SessionConfig session) {
    selectedSession = session;
  }

  public boolean hasStartableSession() {
    // Offline never offers a start. The other two modes need their own Yes button selected and a
    // session, and any other mode value yields false.
    if (mode == MODE_OFFLINE) {
      return false;
    }
    if (mode == MODE_START_SESSION) {
      return startNowYes.isSelected() && selectedSession != null;
    }
    if (mode == MODE_WAIT_FOR_CONNECTION) {
      return waitYes.isSelected() && selectedSession != null;
    }
    return false;
  }
  
  @Override
  public void onEnter() {
    // Offline applies when there is no session or the integration state is OFFLINE; the wait label
    // is then emptied, and the message depends on whether this is a conversion.
    if (selectedSession == null || getWizardContext().getIntegrationState() == IntegrationState.OFFLINE) {
      mode = MODE_OFFLINE;
      waitLabel.setText("");
      if (getWizardContext().isConversion()) {
        offlineMessage.setText("The start script for your offline session has been successfully created.");
      } else {
        offlineMessage.setText("The integration of your " + productName + " has been completed successfully.");
      }
      cardLayout.show(cardPanel, OFFLINE_CARD);
    } else if (selectedSession.getStartCommand().trim().length() > 0 && getWizardContext().getAppConfig() == null) {
      mode = MODE_START_SESSION;
      startNowLabel.setText(selectedSession.getName());
      cardLayout.show(cardPanel, START_CARD);
    } else {
      mode = MODE_WAIT_FOR_CONNECTION;
      waitLabel.setText(selectedSession.getName());
      cardLayout.show(cardPanel, NO_START_CARD);
    }

    // The base onEnter runs only after the card and mode have been set.
    super.onEnter();
  }

  @Override
  protected String getTitle() {
    return getWizardContext().isConversion() ? "Conversion is completed" : "Integration is completed";
  }

  @Override
  protected void initComponents() {
    super.initComponents();

    // Back, Next and Cancel are disabled, so Finish is the only way off the page.
    nextButton.setEnabled(false);
    backButton.setEnabled(false);
    finishButton.setEnabled(true);
    cancelButton.setEnabled(false);

    cardLayout = new CardLayout();
    cardPanel = new JPanel(cardLayout);

    String checkboxText = "Yes, start the " + productName + " for profiling";
    // Both Yes buttons start selected, so hasStartableSession is true by default whenever a
    // session exists and the mode is not offline.
    startNowYes = new JRadioButton(checkboxText, true);
    startNowYes.setName("yes");
    startLaterNo = new JRadioButton("No, I will start the session later");
    startLaterNo.setName("no");
    startGroup = new ButtonGroup();
    startGroup.add(startNowYes);
    startGroup.add(startLaterNo);

    checkboxText = "Yes, start the session and wait for the " + productName + ".";
    waitYes = new JRadioButton(checkboxText, true);
    waitYes.setName("yes");
    waitNo = new JRadioButton("No, I will start the session later");
    waitNo.setName("no");
    waitGroup = new ButtonGroup();
    waitGroup.add(waitYes);
    waitGroup.add(waitNo);

    startNowLabel = new JLabel("Remote session");
    // One bold font, derived from the start label, is shared by both session-name labels; their
    // placeholder text is replaced in onEnter.
    Font boldFont = startNowLabel.getFont().deriveFont(Font.BOLD);
    startNowLabel.setFont(boldFont);

    waitLabel = new JLabel("Remote session");
    waitLabel.setFont(boldFont);
  }

  @Override
  public JPanel buildPanel() {
    JPanel panel = new JPanel(new BorderLayout());

    noStartPanel = createNoStartPanel();
    startPanel = createStartPanel();
    offlinePanel = createOfflinePanel();

    cardPanel.add(noStartPanel, NO_START_CARD);
    cardPanel.add(startPanel, START_CARD);
    cardPanel.add(offlinePanel, OFFLINE_CARD);
    panel.add(cardPanel, BorderLayout.CENTER);
    return panel;
  }

  private JPanel createNoStartPanel() {
    // Five rows: the description, the Yes and No buttons, the naming hint and the indented session
    // name, with paragraph gaps between the groups.
    JPanel panel = new JPanel(new MigLayout("insets 0, wrap", "[grow]", "[]para[][]para[]para[]"));
    HintLabel descriptionLabel = new HintLabel("The integration of your " + productName + " has been completed successfully. \n\n" +
                                                     "To profile, you have to manually start your " + productName + " first.\n\n" +
                                                     "When you click on Finish, the remote session can be started immediately.");
    panel.add(descriptionLabel, "growx");

    panel.add(waitYes);
    panel.add(waitNo);

    descriptionLabel = new HintLabel("The created session has been named");
    panel.add(descriptionLabel, "growx");

    panel.add(waitLabel, "gapleft 15");

    return panel;
  }

  private JPanel createStartPanel() {
    JPanel panel = new JPanel(new MigLayout("insets 0, wrap", "[grow]", "[]para[][]para[]para[]"));
    String text;
    // The conversion wording is fixed when the panel is built, unlike the offline message, which
    // onEnter sets on every entry.
    if (getWizardContext().isConversion()) {
      text = "The conversion of your local session has been completed successfully.\n\n" +
             "When you click on Finish, the remote session can be started and profiled by ZendeNo.";
    } else {
      text = "The integration of your " + productName + " has been completed successfully.\n\n" +
             "When you click on Finish, your application server can be started " +
             "and profiled by " +
             "ZendeNo" + ".";
    }
    HintLabel descriptionLabel = new HintLabel(text);
    panel.add(descriptionLabel, "growx");
    panel.add(startNowYes);
    panel.add(startLaterNo);

    descriptionLabel = new HintLabel("The created session has been named");
    panel.add(descriptionLabel, "growx");

    panel.add(startNowLabel, "gapleft 15");

    return panel;
  }

  private JPanel createOfflinePanel() {
    JPanel panel = new JPanel(new MigLayout("insets 0, wrap", "[grow]", "[]para[]"));
    // Starts empty; onEnter fills it according to conversion mode.
    offlineMessage = new HintLabel("");
    panel.add(offlineMessage, "growx");
    panel.add(new HintLabel("Please make sure to use triggers or the offline profiling API to generate profiling data " +
                               "in your application and save snapshots for later analysis."), "growx");
    return panel;
  }

  @Override
  public String getStepName() {
    return "Finished";
  }

  @Override
  public boolean runConsole(Console console) throws UserCanceledException {
    // Prints the integration message whatever the mode and finishes the wizard without asking
    // about a start.
    console.println("The integration of your " + productName + " has been completed successfully.");
    getWizard().finish();
    return true;
  }
}
