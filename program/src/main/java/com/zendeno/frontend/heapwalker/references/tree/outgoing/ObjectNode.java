/*
 * Base tree node for a heap object; it adds a PlaceholderNode child so the node can be expanded
 * before its children load. allowsPlaceholder is checked only in the constructor, and
 * needsPlaceholder whenever addPlaceholderIfNeeded runs. Subclasses also supply the target class
 * and the ObjectSetPanel used for id formatting and the retained-size total. fillDetails reports
 * class, id, array type and, when positive, the retained size and percent.
 */
package com.zendeno.frontend.heapwalker.references.tree.outgoing;

import com.welneria.framework.gui.tree.BaseTreeNode;
import com.zendeno.core.model.ArrayType;
import com.zendeno.core.model.ClassDescriptor;
import com.zendeno.core.model.HeapObject;
import com.zendeno.frontend.common.detail.tree.DetailProvider;
import com.zendeno.frontend.objectset.ObjectSetPanel;
import com.zendeno.frontend.views.heapwalker.references.tree.stats.RetainedSizes;

import java.util.Map;

public abstract class ObjectNode extends BaseTreeNode implements DetailProvider {
  private HeapObject object;
  /**
   * Set only through setCount and read only through getCount in this class.
   */
  private int count;

  protected ObjectNode(HeapObject object) {
    this.object = object;

    // allowsPlaceholder and needsPlaceholder run here, before subclass fields are assigned, so
    // overrides must not depend on subclass state.
    if (allowsPlaceholder())
      addPlaceholderIfNeeded(object);
  }

  public int getCount() {
    return count;
  }

  public void setCount(int count) {
    this.count = count;
  }

  /**
   * Shows the object anew: a node whose children were dropped gets its placeholder back, so that
   * its children load again on expansion.
   */
  public void initialize(HeapObject object) {
    setObject(object);
    // addPlaceholderIfNeeded does not look at existing children, so the node is expected to have
    // none here; otherwise it gains one more placeholder.
    addPlaceholderIfNeeded(object);
  }

  /** A loadable node shows a placeholder until its children are loaded on expansion. */
  public void setLoadable(boolean loadable) {
    // Only an empty node gets a placeholder, so children that are already loaded are kept.
    // Unloading removes children only when the placeholder is the sole child.
    if (loadable && getChildCount() == 0) {
      add(new PlaceholderNode());
    } else if (!loadable && isPlaceholderOnly()) {
      removeAllChildren();
    }
  }

  protected void addPlaceholderIfNeeded(HeapObject object) {
    if (object != null && needsPlaceholder(object)) {
      add(new PlaceholderNode());
    }
  }

  protected boolean allowsPlaceholder() {
    return true;
  }

  protected boolean needsPlaceholder(HeapObject object) {
    return true;
  }

  public abstract ClassDescriptor getTarget();

  protected abstract ObjectSetPanel getContext();

  public HeapObject getObject() {
    return object;
  }

  public void setObject(HeapObject object) {
    this.object = object;
  }

  public boolean sameObjectAs(ObjectNode other) {
    // Objects are compared with HeapObject.equals, and two nodes with null objects count as the
    // same. other must be non-null.
    return object != null ? object.equals(other.object) : other.object == null;
  }

  public boolean isPlaceholderOnly() {
    // True only when the node has exactly one child and that child is a placeholder.
    return getChildCount() == 1 && getChildAt(0) instanceof PlaceholderNode;
  }

  protected String getClassName() {
    HeapObject object = getObject();
    // For a concrete class the class descriptor's display name is used; for any other array type
    // the object's class name is used. The object must be non-null.
    return object.getArrayType() == ArrayType.CONCRETE_CLASS ? object.getClassDescriptor().getDisplayName() : object.getClassName();
  }

  @Override
  public void fillDetails(Map<String, String> map) {
    HeapObject object = getObject();
    map.put("class", getClassName());
    map.put("objectId", getContext().getWalkerView().formatObjectId(object, false));
    map.put("type", object.getArrayType().getName());

    long retainedSize = object.getRetainedSize();
    // Both retained keys are written only for a positive size; a zero size leaves them out.
    if (retainedSize > 0) {
      map.put("retainedBytes", String.valueOf(retainedSize));
      map.put("retainedPercent", getRetainedPercent());
    }
  }

  @Override
  public boolean isObjectBacked() {
    return true;
  }

  protected String getRetainedPercent() {
    long totalRetainedSize = getContext().getWalkerView().getBaseSet().getRetainedSize();
    // A zero total gives an empty string instead of dividing by zero.
    if (totalRetainedSize == 0)
      return "";
    else
      return RetainedSizes.PERCENT_FORMAT.format(100 * (double)getObject().getRetainedSize() / totalRetainedSize);
  }
}
