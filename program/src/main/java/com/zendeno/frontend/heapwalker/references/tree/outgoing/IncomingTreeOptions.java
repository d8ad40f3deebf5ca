/*
 * Builds the options menu: after the base entries, it adds the reference tree view's sort order
 * and selected-or-root node entries to the main group and closes the group with a separator.
 */
package com.zendeno.frontend.heapwalker.references.tree.outgoing;

import com.welneria.framework.gui.menu.MenuBuilder;

public class IncomingTreeOptions extends TreeOptionsBase {
  public IncomingTreeOptions(ReferenceTreeView view) {
    super(view);
  }

  @Override
  public void configure(MenuBuilder sb) {
    super.configure(sb);

    // getView must return a ReferenceTreeView, or the cast throws.
    ReferenceTreeView view = (ReferenceTreeView)getView();
    sb.add(view.getSortOrder(), MenuBuilder.MAIN_GROUP);
    sb.add(view.getSelectedOrRootNode(), MenuBuilder.MAIN_GROUP);
    sb.addSeparator(MenuBuilder.MAIN_GROUP);
  }
}
