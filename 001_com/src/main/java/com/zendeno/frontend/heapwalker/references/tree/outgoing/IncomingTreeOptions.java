package com.zendeno.frontend.heapwalker.references.tree.outgoing;

import com.welneria.framework.gui.actions.ActionBuilder;

public class IncomingTreeOptions extends TreeOptionsBase {
  public IncomingTreeOptions(ReferenceTreeView view) {
    super(view);
  }

  @Override
  public void configure(ActionBuilder sb) {
    // The sort order and node entries follow the base entries in the main group, and the separator
    // comes after them.
    super.configure(sb);

    ReferenceTreeView view = (ReferenceTreeView)getView();
    sb.add(view.getSortOrder(), ActionBuilder.MAIN_GROUP);
    sb.add(view.getSelectedOrRootNode(), ActionBuilder.MAIN_GROUP);
    sb.addSeparator(ActionBuilder.MAIN_GROUP);
  }
}
