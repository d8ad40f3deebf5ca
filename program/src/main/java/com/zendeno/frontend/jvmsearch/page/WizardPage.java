/*
 * Base class for the three search wizard pages. It ties each page to a JvmSearchWizard and sets
 * defaults: an empty onEnter, no help topic, and Next always allowed. createFieldRow lays out a
 * text field with a browse button.
 */
package com.zendeno.frontend.jvmsearch.page;

import com.welneria.framework.wizard.WizardStep;
import com.zendeno.frontend.jvmsearch.JvmSearchWizard;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A special wizard page for this wizard.
 */
public abstract class WizardPage extends WizardStep {
  public WizardPage(JvmSearchWizard wizard, String pageId) {
    super(wizard, pageId);
  }

  public void onEnter() {
  }

  protected JvmSearchWizard getWizard() {
    return (JvmSearchWizard)getWizardModel();
  }

  /**
   * Keeps the button's preferred width but sets its height to the text field's preferred height,
   * so the two line up in one BorderLayout row.
   */
  protected JPanel createFieldRow(JTextField textField, JButton browseButton) {
    JPanel panel = new JPanel(new BorderLayout());
    Dimension preferredSize = browseButton.getPreferredSize();
    preferredSize.height = textField.getPreferredSize().height;
    browseButton.setPreferredSize(preferredSize);
    panel.add(textField, BorderLayout.CENTER);
    panel.add(browseButton, BorderLayout.EAST);
    return panel;
  }

  @Override
  public String getHelpTopic() {
    return null;
  }

  @Override
  protected boolean allowsNext() {
    return true;
  }
}
