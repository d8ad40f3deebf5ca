/*
 * Holds a call-tree view's chosen subtree root nodes and its removal filter. Changes go through a
 * StateUpdater, which gets the old and new values and a runnable that stores the new one. clear
 * drops both values and resets the view parts that show them.
 */
package com.zendeno.frontend.calltree2;

import com.zendeno.core.model.InvocationNode;
import com.zendeno.frontend.invocation.removal.RemovalState;

import java.util.Collections;
import java.util.List;

public class TreeState implements Cloneable {
   private List<InvocationNode> nodes;
   private RemovalState filter;

   public List<InvocationNode> getNodes() {
      return nodes;
   }

   public void setNodes(final List<InvocationNode> nodes, StateUpdater updater) {
      // A null list on either side is passed as an empty list, so the updater never sees null.
      updater.apply(orEmptyList(this.nodes), orEmptyList(nodes), new Runnable() {
         public void run() {
            TreeState.this.nodes = nodes;
         }
      });
   }

   private List<?> orEmptyList(List<InvocationNode> list) {
      return list == null ? Collections.emptyList() : list;
   }

   public void clear(StateUpdater updater) {
      AbstractCallTreeView view = updater.getTarget();
      // The navigator is switched off only when a root path was actually set.
      if (nodes != null) {
         nodes = null;
         SubTreeNavigator navigator = (SubTreeNavigator)view.getTreeHolder().getNavigator();
         navigator.setActive(false);
      }
      // The filter is reset only for views that are call-tree hosts, and only when one is set.
      if (view instanceof CallTreeHost) {
         if (filter != null) {
            filter = null;
            view.getHotSpotAction().reset();
         }
      }
   }
   public TreeState copy() {
      try {
         // The class implements Cloneable, so the wrapped exception can't come from this call.
         return (TreeState)clone();
      }
      catch (CloneNotSupportedException e) {
         throw new RuntimeException(e);
      }
   }

   public RemovalState getFilter() {
      return filter;
   }

   public void setFilter(final RemovalState filter, StateUpdater updater) {
      updater.apply(orDefaultFilter(this.filter), orDefaultFilter(filter), new Runnable() {
         public void run() {
            TreeState.this.filter = filter;
         }
      });
      this.filter = filter;
   }

   private RemovalState orDefaultFilter(RemovalState value) {
      // A new, default RemovalState stands for having no filter.
      return value == null ? new RemovalState() : value;
   }
}
