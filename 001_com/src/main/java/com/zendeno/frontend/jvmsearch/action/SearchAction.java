package com.zendeno.frontend.jvmsearch.action;

import com.welneria.framework.gui.Icons;
import com.welneria.framework.gui.itemlist.action.ItemPanelAction;
import com.zendeno.frontend.jvmsearch.JvmListPanel;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.KeyStroke;

/**
 * Toolbar action that opens the JVM search wizard for its panel, bound to Alt+S.
 */
public class SearchAction extends ItemPanelAction<JvmListPanel> {
  private static final KeyStroke ACCELERATOR = KeyStroke.getKeyStroke(KeyEvent.VK_S, ActionEvent.ALT_MASK);

  public SearchAction(JvmListPanel listPanel) {
    super(listPanel);
    putValue(Action.NAME, "Search");
    putValue(Action.SHORT_DESCRIPTION, "Search file system for JREs and JDKs");
    putValue(Action.SMALL_ICON, Icons.SEARCH);
    putValue(Action.ACCELERATOR_KEY, ACCELERATOR);
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    getPanel().showSearchWizard();
  }
}
