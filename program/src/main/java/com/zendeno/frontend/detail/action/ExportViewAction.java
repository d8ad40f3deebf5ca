/*
 * Action that hands exporting a view to the FilterProvider given at construction: the constructor
 * sets name, icon, tooltip and the shared export shortcut, and each trigger calls export on that
 * provider.
 */
package com.zendeno.frontend.detail.action;

import com.welneria.framework.gui.BaseAction;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.viewer.shortcut.FrontendShortcuts;
import com.zendeno.frontend.detail.FilterProvider;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

public class ExportViewAction extends BaseAction {
  private static final Icon EXPORT_ICON = FrontendUi.loadImage("export_16.png");
  private FilterProvider view;

  public ExportViewAction(FilterProvider view) {
    this.view = view;
    putValue(NAME, "Export View");
    putValue(SMALL_ICON, EXPORT_ICON);
    putValue(SHORT_DESCRIPTION, "Export view or its data to an external format like HTML or XML");
    putValue(ACCELERATOR_KEY, FrontendShortcuts.EXPORT_VIEW);
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    view.export();
  }
}
