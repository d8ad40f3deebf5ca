/*
 * A named summary row in a profile tree with a fixed time and count, an icon, detail text and
 * extra export properties. It is matched to other rows only by name.
 */
package com.zendeno.frontend.calltree2;

import com.zendeno.core.model.InvocationFilter;

import java.util.Map;

import javax.swing.Icon;

public class SummaryNode extends InvocationFilter.ProfileTreeData {
   private String name;
   private Icon icon;
   private String detail;
   private Map<String, String> properties;

   public SummaryNode(InvocationFilter filter, String name, long time, int count, Icon icon, String detail, Map<String, String> properties) {
      super(filter, time, count);
      this.name = name;
      this.icon = icon;
      this.detail = detail;
      this.properties = properties;
   }

   @Override
   public Long getId() {
      // Every summary node has id 0, so equality comes from isSameAs by name.
      return 0L;
   }

   public String getName() {
      return name;
   }

   public Icon getIcon() {
      return icon;
   }

   @Override
   public String toString() {
      return name;
   }

   @Override
   public boolean isSameAs(InvocationFilter.ProfileTreeData other) {
      // False for rows of any other type, even when their names match.
      return other instanceof SummaryNode && ((SummaryNode)other).name.equals(name);
   }

   @Override
   public boolean hasSameKey(InvocationFilter.ProfileTreeData other) {
      return isSameAs(other);
   }

   public String getDetail() {
      return detail;
   }

   public void putProperties(Map<String, String> map) {
      // A null map adds nothing; given keys replace the entries already in map.
      if (properties != null) {
         map.putAll(properties);
      }
   }
}
