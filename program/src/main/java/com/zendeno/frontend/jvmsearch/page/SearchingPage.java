/*
 * Progress page that acts as the JvmSearcher's listener. The searcher calls setDirectory and
 * setJVMsFound from the search thread and polls isCanceled. Label updates are posted to the event
 * thread with invokeLater. The stop button and the wizard's cancel both raise the same flag, and
 * reset re-arms the page for a new search.
 */
package com.zendeno.frontend.jvmsearch.page;

import com.welneria.framework.gui.GuiUtil;
import com.welneria.framework.gui.HintLabel;
import com.zendeno.frontend.jvmsearch.JvmSearcher;
import com.zendeno.frontend.jvmsearch.JvmSearchWizard;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

/**
 * A wizard page that displays the search progress. The page has a stop button.
 */
public class SearchingPage extends WizardPage implements JvmSearcher.SearchListener {
  private final static String PAGE_ID = SearchingPage.class.getName();

  private JLabel directoryLabel;
  private JLabel countLabel;
  private JButton stopButton;
  /**
   * volatile because the event thread writes it while the search thread reads it.
   */
  private volatile boolean cancelled;

  public SearchingPage(JvmSearchWizard wizard) {
    super(wizard, PAGE_ID);
    initPage();
  }

  @Override
  public void setDirectory(final String localizedName) {
    SwingUtilities.invokeLater(new Runnable() {
      @Override
      public void run() {
        directoryLabel.setText(localizedName);
        Dimension size = directoryLabel.getPreferredSize();
        // Caps the width so long paths do not widen the dialog; with a 650-pixel page and the
        // label at x = 150, the width becomes 650 - 150 - 30 = 470.
        size.width = getWidth() - directoryLabel.getX() - 30;
        directoryLabel.setPreferredSize(size);
        directoryLabel.setMaximumSize(size);
      }
    });
  }

  @Override
  public void setJVMsFound(final int count) {
    SwingUtilities.invokeLater(new Runnable() {
      @Override
      public void run() {
        countLabel.setText(String.valueOf(count));
      }
    });
  }

  @Override
  public boolean isCanceled() {
    return cancelled;
  }

  public void setCancelled(boolean cancelled) {
    this.cancelled = cancelled;
  }

  @Override
  public void actionPerformed(ActionEvent actionEvent) {
    // Stop raises only the page flag, not the wizard's. The search ends and the wizard still moves
    // to the check page with the JVMs found so far.
    if (actionEvent.getSource() == stopButton) {
      stopButton.setEnabled(false);
      // Cancel is disabled too, so the wizard cannot be cancelled while the search is stopping.
      cancelButton.setEnabled(false);
      setCancelled(true);
    } else {
      super.actionPerformed(actionEvent);
    }
  }

  @Override
  public void reset() {
    // Clears the flag and re-enables both buttons; the count is reset to 0 through invokeLater
    // like any other count update.
    cancelled = false;
    stopButton.setEnabled(/* enabled */true);
    cancelButton.setEnabled(/* enabled */true);
    setJVMsFound(0);
    super.reset();
  }

  @Override
  protected String getTitle() {
    return "Searching for Java virtual machines";
  }

  @Override
  protected void initControls() {
    super.initControls();
    directoryLabel = new JLabel(" ");
    countLabel = new JLabel("0");
    stopButton = GuiUtil.configureButton(new JButton("Stop Search"));
    stopButton.putClientProperty("buttonEqualize", Boolean.FALSE);
    backButton.setVisible(false);
  }

  @Override
  protected void initListeners() {
    super.initListeners();
    stopButton.addActionListener(this);
  }

  @Override
  protected JPanel buildPanel() {
    JPanel panel = new JPanel(new MigLayout("insets 0, wrap", "[][grow]", "[]2*para[][]"));
    panel.add(new HintLabel("Searching for installed JVMs. You may stop the search at any time and review the JVMs found up to that point."), "growx, spanx");
    panel.add(new JLabel("Searching directory:"));
    panel.add(directoryLabel, "growx");
    panel.add(new JLabel("JVMs found:"));
    panel.add(countLabel, "growx");
    return panel;
  }

  @Override
  protected Box createButtonBar() {
    // The bar holds only Stop and Cancel, so the page is left when the search ends or the wizard
    // is cancelled.
    return GuiUtil.createBox(new Component[]{
        stopButton,
        Box.createHorizontalStrut(5),
        cancelButton
    }, 1);
  }
}
