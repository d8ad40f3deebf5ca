package com.zendeno.frontend.detail.action;

import com.welneria.framework.gui.BaseAction;
import com.welneria.framework.gui.KeyUtil;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.detail.FilterSection;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

public class DockViewAction extends BaseAction {
  private static final Object DOCK_ICON = FrontendUi.loadImage("dock_16.png");
  private static final Object DOCK_LARGE_ICON = FrontendUi.loadImage("dock_24.png");
  /**
   * This stroke is public but never used by this action. The action's accelerator is the E stroke
   * below it.
   */
  public final static KeyStroke SHORTCUT = KeyStroke.getKeyStroke(KeyEvent.VK_W, KeyUtil.MENU_MASK);
  private static final KeyStroke ACCELERATOR = KeyStroke.getKeyStroke(KeyEvent.VK_E, KeyUtil.MENU_MASK);
  private FilterSection view;

  public DockViewAction(FilterSection view) {
    this.view = view;
    // Starts with the "Undock View" appearance without checking the view's actual docked state.
    undock();
    putValue(ACCELERATOR_KEY, ACCELERATOR);
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    // Toggles the state first, then updates the label from the new state. A view that is now
    // docked gets "Undock View" and one that is now undocked gets "Dock View".
    view.setDocked(!view.isDocked());

    if (view.isDocked()) {
      undock();
    } else {
      dock();
    }
  }

  public void dock() {
    putValue(NAME, "Dock View");
    putValue(SMALL_ICON, DOCK_ICON);
    putValue("largeIcon", DOCK_LARGE_ICON);

  }

  public void undock() {
    putValue(NAME, "Undock View");
    putValue(SMALL_ICON, FrontendUi.emptyIcon);
    // Removes the large icon, so toolbars fall back to the small empty icon.
    putValue("largeIcon", null);
  }
}
