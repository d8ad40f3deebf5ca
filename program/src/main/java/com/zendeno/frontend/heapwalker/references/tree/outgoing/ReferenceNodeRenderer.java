/*
 * Tree node for a value held by an object through a field at an index. At construction it builds a
 * ReferenceInfo from the object, kind and index. fillDetails then reports the reference type, name
 * and value under the "primitiveData" key, marked as not object-backed.
 */
package com.zendeno.frontend.heapwalker.references.tree.outgoing;

import com.welneria.framework.gui.tree.BaseTreeNode;
import com.zendeno.core.model.FieldInfo;
import com.zendeno.core.model.HeapObject;
import com.zendeno.core.model.ReferenceInfo;
import com.zendeno.core.model.ReferenceKind;
import com.zendeno.frontend.common.detail.tree.DetailProvider;

import java.util.Map;

public class ReferenceNodeRenderer extends BaseTreeNode implements DetailProvider {
  private FieldInfo field;
  private Object value;
  private HeapObject object;
  private int index;
  private ReferenceInfo reference;

  public ReferenceNodeRenderer(FieldInfo field, int index, Object value, HeapObject object, ReferenceKind kind) {
    this.field = field;
    this.value = value;
    this.object = object;
    this.index = index;
    // Built once here; only fillDetails reads it, for its kind and formatter.
    reference = new ReferenceInfo(object, kind, index);
  }

  public FieldInfo getField() {
    return field;
  }

  public int getIndex() {
    return index;
  }

  public Object getValue() {
    return value;
  }

  public HeapObject getObject() {
    return object;
  }

  @Override
  public void fillDetails(Map<String, String> map) {
    ReferenceKind kind = reference.getKind();
    
    String rtValue = kind.toString();
    map.put(ReferenceNode.KEY_REFERENCE_TYPE, rtValue);

    // The name comes from describing the object with the reference's formatter, with both flags
    // false. It is written only when it differs from the type text or the kind is named.
    String name = object.describe(reference.getFormatter(), false, false).getName();
    if (!name.equals(rtValue) || kind.isNamed())
      map.put(ReferenceNode.KEY_REFERENCE_NAME, name);
    // value must be non-null here, because toString is called on it directly.
    map.put("value", value.toString());
  }

  @Override
  public String getDetailKey() {
    return "primitiveData";
  }

  @Override
  public boolean isObjectBacked() {
    return false;
  }
}
