/*
 * Supplies the current show-object-ids setting, which the renderers query on every paint.
 */
package com.zendeno.frontend.heapwalker.references.tree.outgoing;

public interface SelectionListener {
  boolean isShowObjectIds();
}
