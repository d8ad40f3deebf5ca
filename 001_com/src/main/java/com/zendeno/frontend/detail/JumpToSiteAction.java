package com.zendeno.frontend.detail;

import com.welneria.framework.gui.BaseAction;
import com.zendeno.core.model.ExecutionSite;

/**
 * Action that carries an execution site. Handlers read it through getSite to navigate.
 */
public class JumpToSiteAction extends BaseAction {
  private ExecutionSite site;

  public JumpToSiteAction(ExecutionSite site) {
    super("jump to execution site");
    this.site = site;
  }

  public void actionPerformed(java.awt.event.ActionEvent e) {
    // Handlers that get the action navigate to its site.
  }

  public ExecutionSite getSite() {
    return site;
  }
}
