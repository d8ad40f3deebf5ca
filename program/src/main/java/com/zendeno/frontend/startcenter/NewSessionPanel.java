/*
 * Builds the start-center tab for new sessions. Four buttons wrap actions taken from the
 * DialogHost and are grouped into a manual section and a wizard section, with a hint link at the
 * bottom. The constructor must call createButtons before layoutPanel, because the layout reads the
 * buttons and their sizes. Clicking the hint's link asks the owning StartCenterDialog to switch to
 * quick attach. An APPSERVER start action clicks the app-server wizard button on a later pass of
 * the event thread.
 */
package com.zendeno.frontend.startcenter;

import com.welneria.framework.gui.HintLabel;
import com.welneria.framework.gui.SwingStyles;
import com.welneria.framework.text.TextUtil;
import com.zendeno.frontend.base.DialogHost;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import net.miginfocom.swing.MigLayout;

public class NewSessionPanel extends SessionPanel
{
  static public final String NEW_SESSION_KEY = "newSession";

  private JButton manualConfigButton;
  private JButton appServerWizardButton;
  private JButton integrationWizardButton;
  private JButton moreWizardsButton;
  /**
   * Same object as the listener passed to the superclass, kept with its concrete type so the hint
   * link can call selectQuickAttach.
   */
  private StartCenterDialog startCenterDialog;

  public NewSessionPanel(DialogHost config, StartCenterDialog listener)
  {
    super(config, listener);

    startCenterDialog = listener;

    createButtons();
    layoutPanel();
  }

  private void createButtons()
  {
    DialogHost config = getConfig();
    manualConfigButton = createButton(config.getNewSessionAction());
    manualConfigButton.setName(NEW_SESSION_KEY);
    appServerWizardButton = createButton(config.getAppServerWizardAction());
    integrationWizardButton = createButton(config.getIntegrationWizardAction());
    moreWizardsButton = createButton(config.getMoreWizardsAction());
  }

  private void layoutPanel()
  {
    // One column that fills the width; "wrap" puts each section, the filler and the hint on their
    // own rows.
    setLayout(new MigLayout("wrap", "[grow, fill]", "[][]"));

    // The manual button copies integrationWizardButton's preferred size as both its preferred and its
    // minimum size. This has to run after createButtons. The size is taken once here, so later
    // changes to integrationWizardButton are not followed.
    matchButtonSize(manualConfigButton);

    add(createSection("Manual Configuration", Collections.singletonList(manualConfigButton),
                        "For launching applications with a main class, web start profiling and for manual configuration of a remotely started application."));

    add(createSection("Integration wizards", Arrays.asList(appServerWizardButton, integrationWizardButton, moreWizardsButton),
                      "Invokes one of ZendeNo's integrations server wizards that lead you step by step to a complete integration of any supported product."));

    // Empty panel that takes the spare vertical space, which pushes the hint label to the bottom.
    add(new JPanel(), "push");

    HintLabel hintLabel = new HintLabel("If you use the <a href=\"attach\">quick attach feature</a>, you can save a" +
                                           " persistent session configuration while closing the profiling session.");
    hintLabel.addHyperlinkListener(new HyperlinkListener()
    {
      @Override
      public void hyperlinkUpdate(HyperlinkEvent e)
      {
        // Only ACTIVATED events act, so hovering over the link does nothing; the description
        // carries the href value, here "attach".
        if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
          if (e.getDescription().equals("attach")) {
            startCenterDialog.selectQuickAttach();
          }
        }
      }
    });
    add(hintLabel);
  }

  private void matchButtonSize(JButton button)
  {
    button.setPreferredSize(integrationWizardButton.getPreferredSize());
    button.setMinimumSize(integrationWizardButton.getPreferredSize());
  }

  /**
   * Builds a titled section whose first column stacks the buttons one per row, and whose second
   * column holds the description across all rows. For example, three buttons give the row spec
   * "[][][]" and cells 0 0, 0 1 and 0 2.
   */
  private JPanel createSection(String title, List<JButton> buttons, String description)
  {
    JPanel panel = SwingStyles.titledPanel(title);
    panel.setLayout(new MigLayout("insets 0", "[][grow]", TextUtil.repeat("[]", buttons.size())));

    // "skip" leaves cell 0 0 free for the first button, and "spany" stretches the text over every
    // button row.
    panel.add(new HintLabel(description), "skip, gapleft 10, growx, spany, align center");

    int index = 0;
    for (JButton button : buttons) {
      // "sgx buttons" puts every button of the section in one size group, so they share a width.
      panel.add(button, "sgx buttons, cell 0 " + index++);
    }
    return panel;
  }

  @Override
  public AttachType getPanelType()
  {
    // The tab has no attach type of its own; its buttons run DialogHost actions directly.
    return AttachType.TYPE_NONE;
  }

  @Override
  public void onStartAction(StartCenterAction action)
  {
    super.onStartAction(action);

    if (action == StartCenterAction.APPSERVER) {
      // Deferred to a later pass of the event thread, so the click happens after the code handling
      // the start action has returned.
      SwingUtilities.invokeLater(new Runnable()
      {
        public void run()
        {
          appServerWizardButton.doClick();
        }
      });
    }
  }
}
