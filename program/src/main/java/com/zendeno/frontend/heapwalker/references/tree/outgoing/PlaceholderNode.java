/*
 * Dummy child labelled "Expecting data" that lets a node whose children are not yet loaded show as
 * expandable.
 */
package com.zendeno.frontend.heapwalker.references.tree.outgoing;

import javax.swing.tree.DefaultMutableTreeNode;

public class PlaceholderNode extends DefaultMutableTreeNode {
  public PlaceholderNode() {
    super("Expecting data");
  }
}
