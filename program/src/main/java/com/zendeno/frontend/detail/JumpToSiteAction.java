package com.zendeno.frontend.detail;

import com.welneria.framework.gui.BaseAction;
import com.zendeno.core.model.ExecutionSite;
import com.zendeno.core.util.collections.lists.IntList;

/**
 * Action that carries an execution site. Handlers read it through getSite to navigate.
 */
public class JumpToSiteAction extends BaseAction {
  private ExecutionSite site;
  private IntList sites;

  public JumpToSiteAction(ExecutionSite site) {
    super("jump to execution site");
    this.site = site;
  }

  /** The action of a node's call sites, by their ids (a call tree node's call site link). */
  public JumpToSiteAction(IntList sites) {
    this((ExecutionSite) null);
    this.sites = sites;
  }

  public void actionPerformed(java.awt.event.ActionEvent e) {
    // Handlers that get the action navigate to its site.
  }

  public ExecutionSite getSite() {
    return site;
  }

  /** The ids of the call sites, null for an action of one execution site. */
  public IntList getSites() {
    return sites;
  }
}
