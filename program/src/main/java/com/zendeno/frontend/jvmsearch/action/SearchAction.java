/*
 * Lets a toolbar button or key binding open the JVM search wizard: the action keeps its
 * JvmListPanel as target and, when fired, hands control to that panel's showSearchWizard.
 */
package com.zendeno.frontend.jvmsearch.action;

import com.welneria.framework.gui.CommonIcons;
import com.welneria.framework.gui.actions.base.TargetAction;
import com.zendeno.frontend.jvmsearch.JvmListPanel;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.KeyStroke;

/**
 * Toolbar action that opens the JVM search wizard for its panel, bound to Alt+S.
 */
public class SearchAction extends TargetAction<JvmListPanel> {
  private static final KeyStroke ACCELERATOR = KeyStroke.getKeyStroke(KeyEvent.VK_S, ActionEvent.ALT_MASK);

  public SearchAction(JvmListPanel listPanel) {
    super(listPanel);
    putValue(Action.NAME, "Search");
    putValue(Action.SHORT_DESCRIPTION, "Search file system for JREs and JDKs");
    putValue(Action.SMALL_ICON, CommonIcons.SEARCH);
    putValue(Action.ACCELERATOR_KEY, ACCELERATOR);
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    // The panel shows the wizard and merges the found JVMs only when the wizard was not cancelled.
    getPanel().showSearchWizard();
  }
}
