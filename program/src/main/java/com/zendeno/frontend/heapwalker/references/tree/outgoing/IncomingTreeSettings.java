/*
 * Configures the reference controller for incoming references. Counts come from each object's
 * incoming count, the direction flags select incoming only, GC path search is supported, and the
 * view kind is the incoming tree.
 */
package com.zendeno.frontend.heapwalker.references.tree.outgoing;

import com.zendeno.core.model.HeapObject;
import com.zendeno.frontend.references.ReferenceViewKind;

public class IncomingTreeSettings extends ReferenceController {
  public IncomingTreeSettings(ReferenceTreePanel controller) {
    super(controller);
  }

  @Override
  public int countFor(HeapObject object) {
    return object.getIncomingCount();
  }

  @Override
  protected boolean isOutgoing() {
    return false;
  }

  @Override
  protected boolean isIncoming() {
    return true;
  }

  @Override
  protected boolean supportsGcPath() {
    return true;
  }

  @Override
  public ReferenceViewKind getViewKind() {
    return ReferenceViewKind.TREE_INCOMING;
  }
}
