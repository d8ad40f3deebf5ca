/*
 * Base for tree nodes reached through a ReferenceInfo. It adds a lazily built, cached DisplayInfo,
 * per-node flags (expanded, selected, visited, always show) and an ordering by reference kind,
 * then by info. Subclasses build the info in buildInfo. resetInfo discards and rebuilds it, and
 * setOwnerObject calls it after swapping in a reference that carries the object. fillDetails adds
 * the reference type to the object details, plus the name where it says more.
 */
package com.zendeno.frontend.heapwalker.references.tree.outgoing;

import com.zendeno.core.heap.StyledText;
import com.zendeno.core.model.DisplayInfo;
import com.zendeno.core.model.HeapObject;
import com.zendeno.core.model.ReferenceInfo;
import com.zendeno.core.model.ReferenceKey;
import com.zendeno.core.model.ReferenceKind;
import com.zendeno.frontend.objectset.ObjectSetPanel;

import java.util.Map;

import javax.swing.tree.TreeNode;

public abstract class ReferenceNode extends ObjectNode implements Comparable {
  public static final String KEY_REFERENCE_TYPE = "referenceType";
  public static final String KEY_REFERENCE_NAME = "referenceName";

  /**
   * Replaced, not mutated, by setOwnerObject. It is still null while ObjectNode's constructor
   * runs, so hooks called from there must not read it.
   */
  private ReferenceInfo reference;
  private ObjectSetPanel context;
  private boolean expanded;
  private boolean selected;
  private boolean visited = false;
  /**
   * Null means not built yet; getInfo builds it on demand.
   */
  private DisplayInfo cachedInfo;
  private boolean alwaysShow;

  protected ReferenceNode(HeapObject object, ReferenceInfo reference, ObjectSetPanel context) {
    super(object);
    this.reference = reference;
    this.context = context;
  }

  protected abstract DisplayInfo buildInfo();

  public int compareWith(ReferenceNode other) {
    // Kind order decides first, so references of one kind sort together; ties go to
    // DisplayInfo.compareWith.
    int diff = reference.getKind().compareTo(other.reference.getKind());
    if (diff != 0)
      return diff;
    return getInfo().compareWith(other.getInfo());
  }

  public DisplayInfo getInfo() {
    if (cachedInfo == null)
      cachedInfo = buildInfo();
    return cachedInfo;
  }

  protected void resetInfo() {
    cachedInfo = null;
    // Rebuilds at once rather than on the next getInfo, so buildInfo and its side effects, such as
    // GroupNode's hyperlink parts, run at reset time.
    getInfo();
  }

  /** The node's label: its info's name. */
  public StyledText getLabel() {
    return new StyledText(getInfo().getName());
  }

  public ReferenceInfo getReference() {
    return reference;
  }

  /**
   * The node's reference takes over the object: a reference first shown without it (always shown)
   * shows it once it is loaded.
   */
  public void setOwnerObject(HeapObject object) {
    ReferenceKey key = reference.getKey();
    // The key's fields are copied into a new ReferenceInfo with the object attached. Later
    // equality checks in sameReferenceAs use this new reference.
    reference = new ReferenceInfo(key.getType(), key.getClassId(), key.getObjectId(), key.getIndex(), object);
    resetInfo();
  }

  public boolean isExpanded() {
    return expanded;
  }

  public void setExpanded(boolean expanded) {
    this.expanded = expanded;
  }

  public boolean isSelected() {
    return selected;
  }

  public void setSelected(boolean selected) {
    this.selected = selected;
  }

  public boolean isVisited() {
    return visited;
  }

  public void setVisited(boolean visited) {
    this.visited = visited;
  }

  public boolean sameReferenceAs(ReferenceNode other) {
    // An always-shown node matches on the reference alone; otherwise the objects must also match
    // through sameObjectAs.
    return (alwaysShow || super.sameObjectAs(other)) && reference.equals(other.reference);
  }

  /**
   * Whether the node's reference is the only one to its object, so that its holder dominates it
   * (the renderer's "single dominant" icon); an object read without its references is not.
   */
  public boolean isDominating() {
    HeapObject object = getObject();
    return object != null && object.getIncomingCount() == 1;
  }

  public boolean isAlwaysShow() {
    return alwaysShow;
  }

  public void setAlwaysShow(boolean alwaysShow) {
    this.alwaysShow = alwaysShow;
  }

  @Override
  protected ObjectSetPanel getContext() {
    return context;
  }

  public boolean hasAncestorFor(HeapObject object) {
    if (object == null)
      return false;

    TreeNode parent = getParent();
    // Walks up only through ReferenceNode parents, so the search stops at the first other
    // ancestor, such as the root. Objects are compared with equals.
    while (parent instanceof ReferenceNode) {
      if (object.equals(((ReferenceNode)parent).getObject())) {
        return true;
      }
      parent = parent.getParent();
    }

    return false;
  }

  @Override
  protected boolean isSortable() {
    return false;
  }

  @Override
  public void fillDetails(Map<String, String> map) {
    super.fillDetails(map);

    ReferenceKind kind = getReference().getKind();

    String rtValue = kind.toString();
    map.put(KEY_REFERENCE_TYPE, rtValue);

    String name = getInfo().getName();
    // The name is written only when it differs from the type text or the kind is named. Example:
    // an unnamed kind whose name equals its type text gets no referenceName entry.
    if (!name.equals(rtValue) || kind.isNamed())
      map.put(KEY_REFERENCE_NAME, name);
  }

  @Override
  public int compareTo(Object o) {
    // Anything other than a ReferenceNode makes the cast throw ClassCastException.
    return compareWith((ReferenceNode)o);
  }
}
