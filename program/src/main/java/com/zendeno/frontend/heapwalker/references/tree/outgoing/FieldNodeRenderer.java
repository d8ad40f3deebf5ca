/*
 * Tree node that holds an index and a value and reports both to the detail view under the
 * "primitiveArrayData" key, marked as not object-backed.
 */
package com.zendeno.frontend.heapwalker.references.tree.outgoing;

import com.welneria.framework.gui.tree.BaseTreeNode;
import com.zendeno.frontend.common.detail.tree.DetailProvider;

import java.util.Map;

public class FieldNodeRenderer extends BaseTreeNode implements DetailProvider {
  private int index;
  private Object value;

  public FieldNodeRenderer(int index, Object value) {
    this.index = index;
    this.value = value;
  }

  public int getIndex() {
    return index;
  }

  public Object getValue() {
    return value;
  }

  @Override
  public void fillDetails(Map<String, String> map) {
    map.put("index", String.valueOf(index));
    // The value must be non-null here, because toString is called on it directly and a null value
    // throws NullPointerException.
    map.put("value", value.toString());
  }

  @Override
  public String getDetailKey() {
    return "primitiveArrayData";
  }

  @Override
  public boolean isObjectBacked() {
    return false;
  }
}
