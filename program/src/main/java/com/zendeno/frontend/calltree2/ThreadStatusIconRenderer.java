/*
 * Picks the tree icon for a call tree row: marker rows always get the marker icon, and otherwise
 * the base class chooses, except that a plain icon is swapped for the properties icon when the
 * row's data carries properties.
 */
package com.zendeno.frontend.calltree2;

import com.zendeno.core.model.ClassDescriptor;
import com.zendeno.core.model.InvocationFilter;
import com.zendeno.core.model.MethodInfo;
import com.zendeno.core.settings.profiling.ElementType;
import com.zendeno.core.protocol.snapshot.SnapshotContext;
import com.zendeno.frontend.views.common.tree.BaseTreeCellRenderer;
import com.zendeno.frontend.views.common.tree.Icons;
import com.zendeno.frontend.views.common.tree.MarkerData;

import javax.swing.Icon;

public class ThreadStatusIconRenderer extends Icons<InvocationFilter.ProfileTreeData> {
   @Override
   public Icon getIcon(ClassDescriptor classDescriptor, MethodInfo methodInfo, ElementType elementType,
                 boolean selected, short threadState, InvocationFilter.ProfileTreeData data, SnapshotContext snapshot)
   {
      if (data instanceof MarkerData)
         return BaseTreeCellRenderer.MARKER_ICON;

      // Reached only for non-marker data; data may still be null here, which the check below
      // guards before its properties are read.
      Icon icon = super.getIcon(classDescriptor, methodInfo, elementType, selected, threadState, data, snapshot);
      if (icon == PLAIN_ICON && data != null && data.getProperties() != null)
         return PROPERTIES_ICON;

      return icon;
   }
}
