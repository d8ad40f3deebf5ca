package com.zendeno.frontend.calltree2;

import com.welneria.framework.gui.TreeUtil;
import com.welneria.framework.gui.tree.TreeComponent;
import com.zendeno.core.model.InvocationFilter;
import com.zendeno.core.comm.message.ExpandResponse;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.invocation.hidden.ElementIdentityKey;
import com.zendeno.frontend.invocation.hidden.HiddenElementKey;
import com.zendeno.frontend.views.cpu.calltree.TreeNavigator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Holds the model, the tree and the pending node requests of a call tree view.
 */
public class ThreadTreeManager implements TreeNavigator {
   private CallTreeModel model;
   private InvocationFilter data;
   private TreeComponent tree;
   private SelectionHandler selectionHandler;
   private JPanel panel;

   /**
    * Off until explicitly enabled.
    */
   private boolean allowExpand = false;

   private Map<ElementIdentityKey,List<HiddenElementKey>> pendingRequests = new HashMap<>();

   /**
    * Tracks issued node requests so responses can be matched to them; guarded by this object's
    * monitor.
    */
   private Map<Integer, PendingRequest> requestsById = new HashMap<>();

   public ThreadTreeManager(CallTreeModel model) {
      this.model = model;
   }

   /** The tab of the tree is torn down: the pending node requests are dropped, late answers to them are not applied. */
   public synchronized void dispose() {
      pendingRequests.clear();
      requestsById.clear();
   }

   /** A manager is the navigator of its own tree. */
   public TreeNavigator getCurrent() {
      return this;
   }

   /** The entry as its view shows it; {@link #update()} brings what the tree shows up to date. */
   public ThreadTreeManager getView() {
      return this;
   }

   /** The view is ready: the entry's tree shows its model again. */
   public void update() {
      if (tree != null)
         tree.repaint();
   }

   public CallTreeModel getModel() {
      return model;
   }

   public void setModel(CallTreeModel model) {
      this.model = model;
      // The tree is only updated if one has been set; otherwise it picks up the model when
      // attached.
      if (tree != null)
         tree.setModel(model);
   }

   /**
    * @return the list for the current key of the view, created if not present yet
    */
   public List<HiddenElementKey> getPendingRequests() {
      // Lists are kept per key, so each key keeps its own pending hidden-element requests across
      // calls.
      ElementIdentityKey identityKey = model.getView().createHiddenNodesDialog();
      List<HiddenElementKey> result = pendingRequests.get(identityKey);
      if (result == null) {
         result = new ArrayList<HiddenElementKey>();
         pendingRequests.put(identityKey, result);
      }
      return result;
   }

   /** The hidden elements of the view's current key (the view's call tree entry calls them so). */
   public List<HiddenElementKey> getHiddenElements() {
      return getPendingRequests();
   }

   public InvocationFilter getData() {
      return data;
   }

   public void setData(InvocationFilter data) {
      this.data = data;
   }

   /** The view sets the frames (the call tree data) of the entry under this name. */
   public void setFrames(InvocationFilter frames) {
      setData(frames);
   }

   /** The view installs a model it made under this name. */
   public void setCallTreeModel(CallTreeModel model) {
      setModel(model);
   }

   /** The expanded paths of the tree; none before a tree is set. */
   public List<TreePath> getExpansionState() {
      return tree != null ? TreeUtil.getExpandedPaths(tree) : new ArrayList<TreePath>();
   }

   public TreeComponent getTree() {
      return tree;
   }

   public void setTree(TreeComponent tree) {
      this.tree = tree;
   }

   public SelectionHandler getSelectionHandler() {
      return selectionHandler;
   }

   /** The tree map of the tree (the view's name for {@link #getSelectionHandler()}). */
   public SelectionHandler getTreeMapView() {
      return selectionHandler;
   }

   public void setSelectionHandler(SelectionHandler selectionHandler) {
      this.selectionHandler = selectionHandler;
   }

   public JPanel getPanel() {
      return panel;
   }

   public void setPanel(JPanel panel) {
      this.panel = panel;
   }

   public boolean isAllowExpand() {
      return allowExpand;
   }

   public void setValid(boolean allowExpand) {
      this.allowExpand = allowExpand;
   }

   /**
    * Expand the first node of a single element tree.
    */
   public void expandSingleChild() {
      TreeNode root = (TreeNode) model.getRoot();
      // Only expands when the root has exactly one child and the view allows it.
      if (tree != null && root.getChildCount() == 1 && model.getView().shouldExpandSingleChild())
         tree.expandPath(new TreePath(new Object[] { root, root.getChildAt(0) }));
   }

   /**
    * The tree must have been set before this is called.
    */
   public void refresh() {
      ((CallTreeNode) model.getRoot()).reload();
      tree.repaint();
   }

   /** Reloads the tree from its model, as the view calls it when new data arrived. */
   public void reload() {
      refresh();
   }

   /** The view's name for {@link #requestNodeData}. */
   public int requestExpand(CallTreeNode node, int transactionId, int levels, boolean expandAfter) {
      return requestNodeData(node, transactionId, levels, expandAfter);
   }

   /**
    * Requests the data for the given node.
    *
    * @param expandAfter indicates whether the node should be expanded after its data has been applied
    * @return the request id that is used to match responses with requests, or 0
    */
   public synchronized int requestNodeData(final CallTreeNode node, int transactionId, int levels, boolean expandAfter) {
      // Nodes without data or with id 0 are never requested; the caller gets 0 and nothing is
      // tracked.
      if (node.getData() == null || node.getData().getId() == 0)
         return 0;
      AbstractCallTreeView view = model.getView();
      int requestId = view.measureNode(node, transactionId, levels);
      // Only positive ids are tracked, so a non-positive id from the view is returned but never
      // matched to a response.
      if (requestId > 0) {
         PendingRequest pendingRequest = new PendingRequest(node, transactionId, levels, expandAfter);
         requestsById.put(requestId, pendingRequest);
      }
      return requestId;
   }

   /**
    * Handles a response to a request made by {@link #requestNodeData(CallTreeNode, int, int, boolean)}.
    */
   public synchronized void onResponse(ExpandResponse response) {
      // Removing the entry means a second response with the same id is ignored, as are responses
      // whose id was never tracked.
      PendingRequest origRequest = requestsById.remove(response.getRequestId());
      if (origRequest == null)
         return;

      InvocationFilter data = response.getData();
      // The request is discarded even when the response carries no data.
      if (data == null)
         return;
      applyResponse(origRequest, data);
   }

   /**
    * Applies call tree data without a pending request.
    *
    * @param data a (partial) call tree
    */
   public void applyData(InvocationFilter data) {
      // With no request there is no target node and no expansion afterwards.
      applyResponse(null, data);
   }

   private void applyResponse(PendingRequest origRequest, InvocationFilter data) {
      AbstractCallTreeView view = model.getView();
      CallTreeNode node = null;

      if (origRequest != null) {
         // The model may have been replaced since the request; if no matching path exists in the
         // current model, the response is dropped.
         if (model != origRequest.node.getModel()) {
            // The original node belongs to another model, look up the matching node in the current model
            TreePath filterPath = view.getHelper().findMatchingPath(new TreePath(origRequest.node.getPath()), model);
            if (filterPath == null)
               return;
            node = (CallTreeNode) filterPath.getLastPathComponent();
         } else
            node = origRequest.node;

         if (node == null || node.getData() == null)
            return;

         // Replace the existing children with the received data
         InvocationFilter parent = node.getData().getParent();
         // Existing children are cleared before the received ones are added, so applying the same
         // response twice leaves no duplicates.
         parent.clearChildren();

         // The node is decorated before the children are moved over.
         view.decorateNode(node, data);

         // Transfer the invocation data to the parent node
         for (@SuppressWarnings("unchecked")
                 Iterator<InvocationFilter> iterator = data.childIterator(); iterator.hasNext(); ) {
            parent.addChild(iterator.next());
         }
      }

      ThreadTreeManager treeManager = view.getTreeHolder().getTreeManager();
      // Built against the tree manager's current model and this manager's pending requests for the
      // view's current key.
      data.accept(new ThreadTreeRequest(view, treeManager.getModel(), node,
              false, view.isAggregated(), view.getThreshold(), treeManager.getPendingRequests()));

      // Expansion is skipped in dev mode, for requestless data and when the request did not ask
      // for it.
      if (!FrontendApplication.getInstance().isDevMode() && origRequest != null && origRequest.expandAfter) {
         view.expandNode(node, origRequest.requestId, origRequest.maxDepth, 0);
         view.expandSingleChild(node);
      }
   }

   /**
    * Details about the original request that belong to a response and are needed by the response handler.
    */
   private static class PendingRequest {
      private int requestId;
      private CallTreeNode node;
      private int maxDepth;
      private boolean expandAfter;

      private PendingRequest(CallTreeNode node, int requestId, int maxDepth, boolean expandAfter) {
         this.requestId = requestId;
         this.node = node;
         this.maxDepth = maxDepth;
         this.expandAfter = expandAfter;
      }
   }
}
