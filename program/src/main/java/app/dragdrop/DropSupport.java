package app.dragdrop;

import app.dragdrop.hierarchy.AutoBoundsFeature;
import app.dragdrop.hierarchy.GroupFeature;
import app.dragdrop.hierarchy.GroupNodeComponent;
import app.dragdrop.hierarchy.HierarchyManager;
import app.dragdrop.hierarchy.ProxyNodeComponent;
import app.dragdrop.hierarchy.TemplateNodeFactory;
import app.geom.Point2D2;
import app.base.Edge;
import app.base.Node2;
import app.base.NodeList2;
import app.util.GraphUtils;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.HeadlessException;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceAdapter;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JComponent;

/**
 * Provides drag and drop support for nodes and edges.
 */
public class DropSupport {

  private static final String MULTIPLEXER_PROPERTY = "com.yworks.DropSupport.Multiplexer";
  private static final String SPLIT_AT_MOUSE_PROPERTY = "com.yworks.DropSupport.splitAtMouseLocation";
  private static final String MOUSE_LOCATION_PROPERTY = "com.yworks.DropSupport.mouseLocation";

  static final boolean useDragImage = PlatformInfo.supportsDragImages();
  static BufferedImage dragImage = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
  static Point dragOffset = new Point(0, 0);

  private HashMap transferredItems = new HashMap();
  private long transferCounter;
  private Object draggedItem;
  private SnapContext settings = new SnapContext(null);
  boolean grouping;
  boolean previewEnabled;
  boolean edgeDropping;
  private DropTargetListener activeListener;
  private boolean splitEnabled;
  private DropHelper dropHelper;
  private DropHandler edgeHandler;
  private DropHandler nodeHandler;

  private static final DataFlavor nodeFlavor = new DataFlavor(NodeKey.class, "Node");
  private static final DataFlavor edgeFlavor = new DataFlavor(EdgeKey.class, "Edge");
  private static final DataFlavor dataFlavor = new DataFlavor(DataPayload.class, "Data");

  public DropSupport() {
    settings.setActive(false);
    previewEnabled = true;
    edgeHandler = new EdgeDropHandler();
    nodeHandler = new NodeDropHandler();
  }

  /**
   * Factory method for creating a drop helper.
   */
  protected DropHelper createDropHelper() {
    return new DropHelper();
  }

  /**
   * Gets the drop helper.
   */
  public DropHelper getDropHelper() {
    if (this.dropHelper == null) {
      this.dropHelper = createDropHelper();
    }
    return this.dropHelper;
  }

  /**
   * Sets the drop helper.
   */
  public void setDropHelper(DropHelper dropHelper) {
    this.dropHelper = dropHelper;
  }

  /**
   * Constructor which adds drop support to the given canvas.
   */
  public DropSupport(GraphCanvas canvas) {
    this();
    addDefaultListeners(canvas);
  }

  /**
   * Starts a new drag operation.
   * <p>
   * The given listener receives the drop target events of this drag operation.
   * </p>
   */
  public void startDragWithListener(DragSource dragSource, DropTargetListener listener, DragGestureEvent dge, Cursor cursor) {
    // The listener is kept until dragDropEnd clears it. While it is set, DropMultiplexer.dragEnter
    // uses it instead of looking one up by flavor, so this drag bypasses flavor dispatch entirely.
    this.activeListener = listener;
    if (useDragImage && DragSource.isDragImageSupported()) {
      dragSource.startDrag(dge,
              cursor,
              dragImage,
              dragOffset,
              new DataTransferable(new DataPayload()),
              new DragSourceAdapter() {
                public void dragDropEnd(DragSourceDropEvent dsde) {
                  activeListener = null;
                }
              });

      // When NodeComponent.mode is 0, the drag started with an image is the only one. Otherwise
      // execution falls through and a second startDrag without an image is issued.
      if (NodeComponent.mode == 0) return;
    }
    dragSource.startDrag(dge, cursor, new DataTransferable(new DataPayload()), new DragSourceAdapter() {
      public void dragDropEnd(DragSourceDropEvent dsde) {
        activeListener = null;
      }
    }
    );
  }

  /**
   * Starts a new drag operation for the given node.
   */
  public void startNodeDrag(DragSource dragSource, NodeComponent node, DragGestureEvent dge, Cursor cursor) {
    // store current drag data for later retrieval
    this.draggedItem = node;
    // Drag images are used only when both the platform flag and the AWT drag source support them;
    // otherwise the plain startDrag below is the only drag started.
    if (useDragImage && DragSource.isDragImageSupported()) {
      dragSource.startDrag(dge,
              cursor,
              dragImage,
              dragOffset,
              createNodeTransferable(node),
              new DragSourceAdapter() {
                public void dragDropEnd(DragSourceDropEvent dsde) {
                  // Cleared only if no newer drag has replaced draggedItem in the meantime.
                  // Without the identity check, a late dragDropEnd from an earlier drag would wipe
                  // the state of the current one.
                  if (draggedItem == node) {
                    draggedItem = null;
                    activeListener = null;
                  }
                }
              });

      // A mode of 0 ends here after the image drag; any other mode also runs the image-less
      // startDrag below.
      if (NodeComponent.mode == 0) return;
    }
    dragSource.startDrag(dge,
            cursor,
            createNodeTransferable(node),
            new DragSourceAdapter() {
              public void dragDropEnd(DragSourceDropEvent dsde) {
                if (draggedItem == node) {
                  draggedItem = null;
                  activeListener = null;
                }
              }
            });
  }

  /**
   * Starts a new drag operation for the given edge.
   *
   * @see #startNodeDrag(DragSource, NodeComponent, DragGestureEvent, Cursor)
   */
  public void startEdgeDrag(DragSource dragSource, final EdgeComponent edge, DragGestureEvent dge, Cursor cursor) {
    // store current drag data for later retrieval
    this.draggedItem = edge;
    if (useDragImage && DragSource.isDragImageSupported()) {
      dragSource.startDrag(dge,
              cursor,
              dragImage,
              dragOffset,
              createEdgeTransferable(edge),
              new DragSourceAdapter() {
                public void dragDropEnd(DragSourceDropEvent dsde) {
                  // Same identity check as for nodes: a finished older drag must not reset the
                  // state of a newer edge drag.
                  if (draggedItem == edge) {
                    draggedItem = null;
                    activeListener = null;
                  }
                }
              });

      // A mode of 0 ends here after the image drag; any other mode also runs the image-less
      // startDrag below.
      if (NodeComponent.mode == 0) return;
    }
    dragSource.startDrag(dge,
            cursor,
            createEdgeTransferable(edge),
            new DragSourceAdapter() {
              public void dragDropEnd(DragSourceDropEvent dsde) {
                if (draggedItem == edge) {
                  draggedItem = null;
                  activeListener = null;
                }
              }
            });
  }

  /**
   * Returns whether the snap context is used while dragging nodes.
   */
  public boolean getGrouping() {
    return grouping;
  }

  /**
   * Sets whether the snap context is used while dragging nodes.
   */
  public void setGrouping(boolean grouping) {
    this.grouping = grouping;
  }

  /**
   * Returns true if a preview is painted during the drag-drop process.
   */
  public boolean getPreviewEnabled() {
    return previewEnabled;
  }

  /**
   * Sets whether a preview is painted during the drag-drop process.
   */
  public void setPreviewEnabled(boolean previewEnabled) {
    this.previewEnabled = previewEnabled;
  }

  /**
   * Returns whether a preview of the target node is painted while dragging edges.
   */
  public boolean getEdgeDropping() {
    return edgeDropping;
  }

  /**
   * Sets whether a preview of the target node is painted while dragging edges.
   */
  public void setEdgeDropping(boolean edgeDropping) {
    this.edgeDropping = edgeDropping;
  }

  /**
   * Returns the current settings instance.
   */
  public SnapContext getSettings() {
    return settings;
  }

  /**
   * Sets the settings instance.
   */
  public void setSettings(SnapContext settings) {
    this.settings = settings;
  }

  /**
   * Returns the node represented by the given transferable or, if there is none, the node whose
   * drag was started by this instance.
   */
  NodeComponent resolveNode(Transferable transferable) {
    NodeComponent draggedNode = null;
    if (this.draggedItem instanceof NodeComponent) {
      draggedNode = (NodeComponent) this.draggedItem;
    }
    if (transferable == null) {
      return draggedNode;
    }

    NodeKey nodeKey;
    // A transferable that lacks nodeFlavor, or whose data cannot be read, falls back to the node
    // this instance started dragging, which may itself be null.
    try {
      nodeKey = (NodeKey) transferable.getTransferData(nodeFlavor);
      // The key is only meaningful to this instance: it was issued by createNodeTransferable and
      // maps to a weak reference. A key from another instance, or a node already collected, yields
      // a null lookup or a null referent. The null lookup throws NullPointerException, which the
      // RuntimeException branch turns into the locally dragged node.
      return (NodeComponent) ((WeakReference)transferredItems.get(nodeKey.key)).get();
    }
    catch (UnsupportedFlavorException e) {
      return draggedNode;
    }
    catch (IOException e) {
      return draggedNode;
    }
    catch (RuntimeException e) {
      return draggedNode;
    }
  }

  /**
   * Returns the edge represented by the given transferable or, if there is none, the edge whose
   * drag was started by this instance.
   */
  EdgeComponent resolveEdge(Transferable transferable) {
    EdgeComponent draggedEdge = null;
    if (this.draggedItem instanceof EdgeComponent) {
      draggedEdge = (EdgeComponent) this.draggedItem;
    }
    if (transferable == null) {
      return draggedEdge;
    }

    EdgeKey edgeKey;
    try {
      edgeKey = (EdgeKey) transferable.getTransferData(edgeFlavor);
      // As in resolveNode, an unknown key makes the map lookup null and the dereference throws.
      // The RuntimeException branch then returns the locally dragged edge instead of propagating.
      return (EdgeComponent) ((WeakReference)transferredItems.get(edgeKey.key)).get();
    }
    catch (UnsupportedFlavorException e) {
      return draggedEdge;
    }
    catch (IOException e) {
      return draggedEdge;
    }
    catch (RuntimeException e) {
      return draggedEdge;
    }
  }

  /**
   * Adds the necessary stuff to the target canvas in order to support drop operations.
   *
   * @param canvas the canvas to install drop support
   *
   * @see #uninstall(GraphCanvas)
   */
  public void install(GraphCanvas canvas) {
    JComponent component = canvas.getCanvasComponent();
    // The multiplexer is stored as a client property on the canvas component. Installing twice is
    // a no-op, so every DropSupport sharing a canvas shares one DropTarget and one listener map.
    DropMultiplexer multiplexer = getMultiplexer(component);
    if (multiplexer == null) {
      multiplexer = new DropMultiplexer();
      // Constructing the DropTarget registers it on the component as a side effect, so the
      // instance needs no field.
      new ComponentDropTarget(component, multiplexer);
      component.putClientProperty(MULTIPLEXER_PROPERTY, multiplexer);
    }
  }

  /**
   * Removes the drop support from the given canvas.
   *
   * @param canvas the canvas to uninstall the drop support from
   *
   * @see #install(GraphCanvas)
   */
  public void uninstall(GraphCanvas canvas) {
    JComponent component = canvas.getCanvasComponent();
    DropMultiplexer multiplexer = getMultiplexer(component);
    if (multiplexer != null) {
      multiplexer.clearListeners();
      component.putClientProperty(MULTIPLEXER_PROPERTY, null);
      // The drop target is removed only if it is the one install created; a drop target set by
      // other code is left on the component.
      if (component.getDropTarget() instanceof ComponentDropTarget) {
        component.setDropTarget(null);
      }
    }
  }

  /**
   * Adds the default node and edge drop listeners to the target canvas.
   *
   * @param canvas the canvas to install drop support
   *
   * @see #removeDefaultListeners(GraphCanvas)
   */
  public void addDefaultListeners(GraphCanvas canvas) {
    addFlavorListener(canvas, nodeFlavor, new NodeDropListener(canvas));
    addFlavorListener(canvas, edgeFlavor, new EdgeDropListener(canvas));
  }

  /**
   * Removes the default drop support from the target canvas.
   *
   * @param canvas the canvas to uninstall the drop support from
   *
   * @see #addDefaultListeners(GraphCanvas)
   */
  public void removeDefaultListeners(GraphCanvas canvas) {
    // A null listener removes the flavor's entry. When no multiplexer is installed yet, a null
    // listener does not install one.
    addFlavorListener(canvas, nodeFlavor, null);
    addFlavorListener(canvas, edgeFlavor, null);
  }

  /**
   * Adds a dnd listener for a special flavor to the given canvas.
   *
   * @param canvas the canvas
   * @param flavor the flavor
   * @param listener the drop target listener
   */
  public void addFlavorListener(GraphCanvas canvas, DataFlavor flavor, DropTargetListener listener) {
    JComponent component = canvas.getCanvasComponent();
    DropMultiplexer multiplexer = getMultiplexer(component);
    // Installing happens lazily on the first non-null listener, so removing a listener from a
    // canvas without drop support has no effect.
    if (multiplexer == null && listener != null) {
      install(canvas);
      multiplexer = getMultiplexer(component);
    }

    if (multiplexer != null) {
      multiplexer.registerListener(flavor, listener);
    }
  }

  /**
   * Removes a dnd listener for a special flavor from the given canvas.
   *
   * @param canvas the canvas
   * @param flavor the flavor
   */
  public void removeFlavorListener(GraphCanvas canvas, DataFlavor flavor) {
    addFlavorListener(canvas, flavor, null);
  }

  /**
   * Gets the currently set drop handler to handle drop operations for nodes.
   */
  public DropHandler getNodeHandler() {
    return this.nodeHandler;
  }

  /**
   * Sets a new drop handler to handle drop operations for nodes.
   */
  public void setNodeHandler(DropHandler handler) {
    // Both handlers must stay non-null, because DropMultiplexer.findListener and the drop
    // listeners call them without checks.
    if (handler == null) {
      throw new IllegalArgumentException("null");
    }
    this.nodeHandler = handler;
  }

  /**
   * Gets the currently set drop handler to handle drop operations for edges.
   */
  public DropHandler getEdgeHandler() {
    return edgeHandler;
  }

  /**
   * Sets a new drop handler to handle drop operations for edges.
   */
  public void setEdgeHandler(DropHandler handler) {
    if (handler == null) {
      throw new IllegalArgumentException("null");
    }
    this.edgeHandler = handler;
  }

  private DropMultiplexer getMultiplexer(JComponent component) {
    return (DropMultiplexer) component.getClientProperty(MULTIPLEXER_PROPERTY);
  }

  /**
   * Requests the focus for the given canvas.
   *
   * @param canvas the canvas to request the focus for.
   */
  protected void requestFocus(GraphCanvas canvas) {
    canvas.getCanvasComponent().requestFocusInWindow();
  }

  /**
   * Gets the bounds of the given node that will be painted for the drop preview. The default
   * implementation includes the complete node bounds plus a border of 10 units.
   */
  protected Rectangle getNodeBounds(NodeComponent node) {
    double x = node.getX();
    double y = node.getY();
    // Floor and ceil widen fractional bounds to whole pixels before adding the 10-unit border.
    // Example: x=3.4, width=5.2 gives minX=3-10=-7 and maxX=ceil(8.6)+10=19, so the width is 26.
    int minX = (int) Math.floor(x) - 10;
    int maxX = (int) Math.ceil(x + node.getWidth()) + 10;
    int minY = (int) Math.floor(y) - 10;
    int maxY = (int) Math.ceil(y + node.getHeight()) + 10;

    return new Rectangle(minX, minY, maxX - minX, maxY - minY);
  }

  /**
   * Actually paints a dragged node.
   * <p>
   * Delegates to {@link PreviewPainter#paintNode(Graphics2D, NodeComponent)}.
   * </p>
   *
   * @param graphics the graphics to paint upon
   * @param node the node that is dragged
   */
  protected void paintPreview(Graphics2D graphics, NodeComponent node) {
    PreviewPainter.paintNode(graphics, node);
  }

  /**
   * Finds an {@link EditMode} that may be used to actually drop an edge on
   * the given canvas.
   *
   * @param canvas the canvas to find the <code>EditMode</code> for
   *
   * @return the last edit mode of the given canvas or <code>null</code> if none is available
   */
  protected EditMode findHandle(GraphCanvas canvas) {
    EditMode result = null;

    // Without a mode-dependent early return, the last EditMode in iteration order wins. With
    // NodeComponent.mode other than 0, the first one found is returned.
    for (Iterator it = canvas.getViewModes(); it.hasNext();) {
      ViewMode recorder = (ViewMode) it.next();
      if (recorder instanceof EditMode) {
        if (NodeComponent.mode != 0) {
          return (EditMode) recorder;
        }
        result = (EditMode) recorder;
      }
    }
    return result;
  }

  static boolean isFlavorSupported(DropTargetDragEvent e, DataFlavor flavor) {
    return e.isDataFlavorSupported(flavor);
  }

  static boolean isFlavorSupported(DropTargetDropEvent e, DataFlavor flavor) {
    return e.isDataFlavorSupported(flavor);
  }

  /**
   * This method actually drops a node onto the given canvas.
   *
   * <p>
   * The default implementation creates a copy of the dragged node and adds the copied node to the
   * graph of the target canvas.
   * </p>
   *
   * @param target the canvas that received the drop event
   * @param draggedNode the {@link NodeComponent} that is dropped on the target canvas
   * @param x the x coordinate in the target canvas where the node is dropped
   * @param y the y coordinate in the target canvas where the node is dropped
   *
   * @return <code>true</code> if a node has been added to the graph, <code>false</code> otherwise
   */
  protected boolean dropNode(final GraphCanvas target, NodeComponent draggedNode, double x, double y) {
    // In split mode, node creation and the edge split run inside one beginChange/endChange
    // bracket. The finally block closes the bracket even when returning false or throwing.
    if (getSplitEnabled()) {
      GraphView graph = target.getGraph();
      graph.beginChange();
      try {
        // Reading the mouse location also clears it, so a stale location from an earlier drop is
        // never reused.
        Point2D2 mouseLocation = takeMouseLocation(target);
        // no stored mouse location
        if (mouseLocation == null) {
          mouseLocation = new Point2D2(x, y);
        }
        DropHelper dropHelper = getDropHelper();
        // The split edge is looked up before the node is inserted, so the new node itself cannot
        // be found as a hit at the mouse location.
        Edge route = computeRoute(dropHelper, target, mouseLocation);
        // add the node
        Node2 insertedNode = computeNodeDrop(target, draggedNode, x, y);
        if (insertedNode == null) {
          return false;
        }
        if(route != null) {
          // The split happens only when a route was found and the node was created; otherwise the
          // node is simply added.
          dropHelper.splitEdge(target.getGraph(), route, mouseLocation, insertedNode);
        }
        target.updateBounds();
        graph.updateViews();
        return true;
      } finally {
        graph.endChange();
      }
    }
    if (computeNodeDrop(target, draggedNode, x, y) != null) {
      target.updateBounds();
      target.getGraph().updateViews();
      return true;
    }
    return false;
  }

  private static boolean isSplitAtMouseLocation(GraphCanvas target) {
    Object prop = target.getClientProperty(SPLIT_AT_MOUSE_PROPERTY);
    return Boolean.TRUE.equals(prop);
  }

  private static Point2D2 takeMouseLocation(GraphCanvas target) {
    JComponent component = target.getCanvasComponent();
    Object prop = component.getClientProperty(MOUSE_LOCATION_PROPERTY);
    // The property is cleared unconditionally, even when it is not returned, so a value is
    // consumed by exactly one drop.
    component.putClientProperty(MOUSE_LOCATION_PROPERTY, null);
    // A stored location is honoured only while the canvas has SPLIT_AT_MOUSE_PROPERTY set to
    // Boolean.TRUE; any other value, including null, yields null.
    if (isSplitAtMouseLocation(target) && prop instanceof Point2D2) {
      return (Point2D2) prop;
    } else {
      return null;
    }
  }

  private static void storeMouseLocation(GraphCanvas canvas, Point2D2 location) {
    canvas.getCanvasComponent().putClientProperty(MOUSE_LOCATION_PROPERTY, location);
  }

  private static Edge computeRoute(DropHelper dropHelper, GraphCanvas target, Point2D2 mouseLocation) {
    Edge route;
    try {
      route = dropHelper.findSplitEdge(target, mouseLocation);
    } catch (Exception ex) {
      route = null;
    }
    return route;
  }

  /**
   * Clones the passed node realizer and inserts a node for the clone into the graph of the given
   * canvas.
   */
  protected Node2 computeNodeDrop(GraphCanvas canvas, NodeComponent draggedNode, double x, double y) {
    GraphView graph = canvas.getGraph();
    // add node
    NodeComponent component = draggedNode.createCopy();
    if (canvas.isGridMode()) {
      double gridSize = canvas.getGridResolution();
      // Rounds the center to the nearest grid point. Example: with gridSize 10, x=14 gives
      // floor(1.9)*10=10 and x=15 gives floor(2.0)*10=20.
      component.setCenter(Math.floor((x / gridSize) + 0.5d) * gridSize,
              Math.floor((y / gridSize) + 0.5d) * gridSize);

      // With NodeComponent.mode other than 0, the snapped center is overwritten by the raw drop
      // location.
      if (NodeComponent.mode != 0) {
        component.setCenter(x, y);
      }
    } else {
      component.setCenter(x, y);
    }
    Node2 reparentedNode = null;
    // test if we should reparent the dropped node to the group node below (if any)
    HierarchyManager groupNodeRealizer = canvas.getGraph().getHierarchyManager();
    if (groupNodeRealizer != null) {
      // The hit test uses the raw drop coordinates, not the grid-snapped center, to choose the
      // parent group.
      GraphElement he = hitTest(canvas, x, y);
      Node2 candidate = he.getHitNode();
      if (candidate != null) {
        // use the hit node if it is a group node, otherwise its parent
        if (groupNodeRealizer.isGroupNode(candidate)) {
          reparentedNode = candidate;
        }
        else {
          // Dropping on an ordinary node reparents to that node's parent, so the new node becomes
          // its sibling. A top-level hit may give a null parent, in which case no reparenting
          // happens.
          reparentedNode = groupNodeRealizer.getParentNode(candidate);
        }
      }
    }
    // Creation and reparenting share one change bracket only when a parent was found.
    if (reparentedNode != null) {
      graph.beginChange();
    }
    Node2 node = computeEdgeReroute(graph, component);
    if(reparentedNode != null) {
      reparentNode(node, reparentedNode);
      graph.endChange();
    }
    return node;
  }

  /**
   * Determines whether the item can be dropped with an automatical split operation.
   */
  public boolean getSplitEnabled() {
    return splitEnabled;
  }

  /**
   * Sets whether the item can be dropped with an automatical split operation.
   */
  public void setSplitEnabled(boolean splitEnabled) {
    this.splitEnabled = splitEnabled;
  }

  static GraphElement hitTest(GraphCanvas canvas, double x, double y) {
    return canvas.getHitInfo(x, y, 1, true);
  }

  private Node2 computeEdgeReroute(GraphView graph, NodeComponent component) {
    NodeComponent edge = component;
    NodeComponent resultDropNode = component;
    // For a multi-component node, the active component decides whether group or folder creation
    // applies. When there are two or more components, the other one (component 1, or 0 if 1 is
    // active) is centered on the active one and used as the opposite template.
    if (component instanceof MultiNodeComponent) {
      MultiNodeComponent pairNode = (MultiNodeComponent) component;
      // use the active realizer
      edge = pairNode.getActiveComponent();
      // A single-component node uses its active component for both roles.
      if (pairNode.getComponentCount() > 1) {
        // place another realizer at the center of the active one
        resultDropNode = edge == pairNode.getComponent(0) ? pairNode.getComponent(1) : pairNode.getComponent(0);
        resultDropNode.setCenter(edge.getCenterX(), edge.getCenterY());
        if (NodeComponent.mode != 0) {
          resultDropNode = edge;
        }
      }
      else {
        resultDropNode = edge;
      }
    }
    HierarchyManager dropRealizer = graph.getHierarchyManager();
    if (dropRealizer != null && (
        edge instanceof GroupNodeComponent || edge instanceof ProxyNodeComponent)) {
      if (dropRealizer.getNodeFactory() instanceof TemplateNodeFactory) {
        TemplateNodeFactory aedge = (TemplateNodeFactory) dropRealizer.getNodeFactory();
        GroupFeature endPointRealizer = (GroupFeature) edge;
        // store the current templates
        NodeComponent r = aedge.getGroupTemplate();
        NodeComponent t = aedge.getFolderTemplate();
        graph.beginChange();
        Node2 result;
        // A closed node is created as a folder with the active component as folder template; an
        // open one is created as a group. With NodeComponent.mode other than 0, a group node is
        // created after the folder node as well.
        if (endPointRealizer.isClosed()) {
          aedge.setGroupTemplate(resultDropNode);
          aedge.setFolderTemplate(edge);
          result = dropRealizer.createFolderNode(graph);
          if (NodeComponent.mode != 0) {
            aedge.setGroupTemplate(edge);
            aedge.setFolderTemplate(resultDropNode);
            result = dropRealizer.createGroupNode(graph);
          }
        }
        else {
          aedge.setGroupTemplate(edge);
          aedge.setFolderTemplate(resultDropNode);
          result = dropRealizer.createGroupNode(graph);
        }
        graph.endChange();

        // restore the templates
        aedge.setFolderTemplate(t);
        aedge.setGroupTemplate(r);
        return result;
      } else {
        return graph.createNode(component);
      }
    }
    return graph.createNode(component);
  }

  /**
   * Moves the given node into the given group node.
   *
   * @param aboveNode the node that should be moved
   * @param targetNode the node that receives aboveNode
   */
  protected void reparentNode(Node2 aboveNode, Node2 targetNode) {
    GraphView targetGraph = (GraphView) aboveNode.getGraph();

    HierarchyManager groupNodeRealizer = HierarchyManager.getInstance(targetGraph);

    boolean needsSeparateUndoUnit;

    AutoBoundsFeature targetGroupNode = null;
    if(targetNode != null) {
      targetGroupNode = targetGraph.getRealizer(targetNode).getAutoBoundsFeature();
    }
    // Automatic group bounds are switched off around the reparent, so moving the node in does not
    // resize the group. The realizers are backed up first so the change can be undone as one unit.
    needsSeparateUndoUnit = (targetGroupNode != null && targetGroupNode.isEnabled());

    if(needsSeparateUndoUnit) {
      NodeList2 list = new NodeList2(targetNode);
      targetGraph.backupRealizers(list.nodes());
      // disable automatic group bounds calculation
      targetGroupNode.setEnabled(false);
    }
    try {
      groupNodeRealizer.setParentNode(aboveNode, targetNode);
    } finally {
      if(needsSeparateUndoUnit) {
        // re-enable automatic group bounds calculation
        targetGroupNode.setEnabled(true);
      }
    }
  }

  /**
   * Drops an edge onto the given canvas.
   *
   * @return <code>true</code> if an edge has been added, <code>false</code> otherwise
   */
  protected boolean dropEdge(GraphCanvas canvas, EdgeComponent draggedEdge, double x, double y) {
    EditMode h = this.findHandle(canvas);

    // Edges are created only through an edit mode that allows editing and has no child mode
    // already active, because the drop replays mouse events on that mode.
    if (h != null && canStartDrag(h) && h.getActiveChild() == null) {
      ViewMode hitRecorder = h.getCreateEdgeMode();
      if (hitRecorder instanceof EdgeCreationMode) {
        EdgeCreationMode dh = (EdgeCreationMode) hitRecorder;
        GraphView graph = canvas.getGraph();
        // The dragged edge is installed as the default edge realizer so the replayed gesture
        // creates an edge in its style. Every way out restores the previous default.
        EdgeComponent oldEdgeSelection = graph.getDefaultEdgeRealizer();
        // use the dragged edge as template for the new edge
        if (draggedEdge != null) {
          graph.setDefaultEdgeRealizer(draggedEdge);
        }
        // find the node at the drop location
        Point p = new Point(canvas.toViewX(x), canvas.toViewY(y));
        Node2 t;
        // getHitInfo needs a view, so a detached creation mode is attached temporarily and
        // detached again right after the hit test.
        if (dh.view == null) {
          dh.view = canvas;
          t = dh.getHitInfo(x, y).getHitNode();
          dh.view = null;
          if (NodeComponent.mode != 0) {
            t = dh.getHitInfo(x, y).getHitNode();
          }
        }
        else {
          t = dh.getHitInfo(x, y).getHitNode();
        }
        if (t != null) {
          if (dh.acceptsTarget(t, x, y)) {
            // deselect the hit node
            if (graph.isSelected(t)) {
              graph.setSelected(t, false);
            }
            // simulate the mouse gesture that creates the edge
            long time = System.currentTimeMillis() - 6;
            h.mousePressed(new MouseEvent(canvas.getCanvasComponent(),
                    MouseEvent.MOUSE_PRESSED,
                    time++,
                    MouseEvent.BUTTON1_MASK,
                    p.x,
                    p.y,
                    0,
                    false,
                    MouseEvent.BUTTON1));
            // The first drag goes 1000 pixels away from the press point so the edit mode sees a
            // real drag gesture and can hand control to the edge creation mode.
            h.mouseDragged(new MouseEvent(canvas.getCanvasComponent(),
                    MouseEvent.MOUSE_DRAGGED,
                    time++,
                    MouseEvent.BUTTON1_MASK,
                    p.x + 1000,
                    p.y + 1000,
                    0,
                    false));

            // If the edge creation mode did not take over, the gesture is finished with a drag
            // back to the target and a release.
            if (h.getActiveChild() != dh) {
              h.mouseDragged(new MouseEvent(canvas.getCanvasComponent(),
                      MouseEvent.MOUSE_DRAGGED,
                      time++,
                      MouseEvent.BUTTON1_MASK,
                      p.x,
                      p.y,
                      0,
                      false));
              h.mouseReleased(new MouseEvent(canvas.getCanvasComponent(),
                      MouseEvent.MOUSE_RELEASED,
                      time++,
                      0,
                      p.x,
                      p.y,
                      0,
                      false,
                      MouseEvent.BUTTON1));
              canvas.getGraph().updateViews();
              if (NodeComponent.mode == 0) {
                canvas.getGraph().setDefaultEdgeRealizer(oldEdgeSelection);
                return true;
              }
            }
            // This path runs when the edge creation mode did take over. It drags back onto the
            // target and then deactivates the mode without a release event.
            h.mouseDragged(new MouseEvent(canvas.getCanvasComponent(),
                    MouseEvent.MOUSE_DRAGGED,
                    time++,
                    MouseEvent.BUTTON1_MASK,
                    p.x,
                    p.y,
                    0,
                    false));

            dh.setActive(false);
            canvas.getGraph().setDefaultEdgeRealizer(oldEdgeSelection);
            return true;
          }
        }
        graph.setDefaultEdgeRealizer(oldEdgeSelection);
      }
    }
    return false;
  }

  /**
   * Determines whether the given handle can start a drag action.
   *
   * @param h the handle to examine
   *
   * @return <code>true</code> if drag is currently possible, <code>false</code> otherwise
   */
  protected boolean canStartDrag(EditMode h) {
    return h.isEditingAllowed();
  }

  /**
   * Returns a {@link Transferable} that represents the given node.
   *
   * @param node the node to create the <code>Transferable</code> for
   */
  public Transferable createNodeTransferable(NodeComponent node) {
    // Keys come from a per-instance counter, so each transferable gets a distinct string even when
    // the same node is dragged twice. The map holds only weak references, so an entry never keeps
    // a node alive; stale entries are not removed here.
    String key = Long.toString(transferCounter++);
    // Storing a weak reference means resolveNode can return null once the node is no longer
    // referenced elsewhere, and callers must treat null as "nothing to drop".
    transferredItems.put(key, new WeakReference(node));
    NodeKey nodeKey = new NodeKey();
    nodeKey.key = key;
    return new NodeTransferable(nodeKey);
  }

  /**
   * Returns a {@link Transferable} that represents the given edge.
   *
   * @param edge the edge to create the <code>Transferable</code> for
   */
  public Transferable createEdgeTransferable(EdgeComponent edge) {
    // Shares the counter with node transferables, so node and edge keys never collide in
    // transferredItems.
    String key = Long.toString(transferCounter++);
    transferredItems.put(key, new WeakReference(edge));
    EdgeKey edgeKey = new EdgeKey();
    edgeKey.key = key;
    return new EdgeTransferable(edgeKey);
  }

  private static final class ComponentDropTarget extends DropTarget {
    public ComponentDropTarget(Component comp, DropTargetListener dtl) throws HeadlessException {
      super(comp, dtl);
    }
  }

  private final class DropMultiplexer implements DropTargetListener {

    private final Map listeners;
    private boolean lookedUp;

    private DropMultiplexer() {
      this.listeners = new HashMap();
    }

    public void registerListener(DataFlavor df, DropTargetListener listener) {
      // Registering a listener replaces any previous one for the same flavor. A null listener
      // removes the entry; with NodeComponent.mode other than 0, a non-null listener is removed
      // right after being added.
      if (listener != null) {
        listeners.put(df, listener);
        if (NodeComponent.mode == 0) {
          return;
        }
      }
      listeners.remove(df);
    }

    public void clearListeners() {
      listeners.clear();
    }

    public void dragEnter(DropTargetDragEvent dtde) {
      // A drag started by startDragWithListener already has its listener; any other drag gets one
      // looked up by flavor on entry. That listener is then used until the drag leaves or drops.
      lookedUp = activeListener == null;
      if (activeListener == null) {
        // not our own drag
        activeListener = findListener(dtde);
      }
      if (activeListener != null) {
        activeListener.dragEnter(dtde);
      } else {
        // With no matching listener, the drag is rejected so the platform shows the no-drop
        // cursor.
        dtde.rejectDrag();
      }
    }

    public void dragExit(DropTargetEvent dte) {
      if (activeListener != null) {
        activeListener.dragExit(dte);
      }
      if (lookedUp) {
        activeListener = null;
        lookedUp = false;
      }
    }

    public void dragOver(DropTargetDragEvent dtde) {
      if (activeListener != null) {
        activeListener.dragOver(dtde);
      }
    }

    public void drop(DropTargetDropEvent dtde) {
      if (activeListener != null) {
        activeListener.drop(dtde);
        // The listener is cleared after a drop so the next external drag looks its listener up
        // again.
        activeListener = null;
      } else {
        // A drop without a listener must still be completed, or the drag source would keep waiting
        // for the result.
        dtde.dropComplete(false);
      }
    }

    public void dropActionChanged(DropTargetDragEvent dtde) {
      if (activeListener != null) {
        activeListener.dropActionChanged(dtde);
      } else {
        dtde.rejectDrag();
      }
    }

    private DropTargetListener findListener(DropTargetDragEvent dtde) {
      // The handlers get the first choice; the built-in handlers always decline here, so by
      // default the listener is chosen by the event's flavors in their given order.
      if (edgeHandler.acceptsDrag(dtde)) {
        DropTargetListener edgeListener = getListener(edgeFlavor);
        if (edgeListener != null) {
          return edgeListener;
        }
      }
      if (nodeHandler.acceptsDrag(dtde)) {
        DropTargetListener nodeListener = getListener(nodeFlavor);
        if (nodeListener != null) {
          return nodeListener;
        }
      }
      // we don't have an appropriate listener; lookup other flavors
      DataFlavor[] flavors = dtde.getCurrentDataFlavors();
      for (int i = 0; i < flavors.length; i++) {
        DropTargetListener listener = getListener(flavors[i]);
        if (listener != null) {
          return listener;
        }
      }
      return null;
    }

    private DropTargetListener getListener(DataFlavor df) {
      return (DropTargetListener) listeners.get(df);
    }

  }

  private class NodeDropListener implements DropTargetListener {
    private Point2D.Double anchor;
    private final GraphCanvas view;
    private ViewUpdater helper;
    private NodePreview previewLayer;
    private NodeComponent draggedNode;
    private Drawable preview;
    private Point2D.Double offset;
    private final DropHelper dropHelper;
    private boolean splitMode;

    /**
     * Constructor for the NodeDropListener.
     */
    public NodeDropListener(GraphCanvas view) {
      this.view = view;
      this.anchor = new Point2D.Double();
      this.helper = new ViewUpdater(view);
      this.previewLayer = new NodePreview();
      this.dropHelper = getDropHelper();
      this.preview = this.dropHelper.createDrawable();
      this.helper.addDrawable(previewLayer);
      this.helper.addDrawable(preview);
      // The helper repaints the preview graph, the split-helper drawable and the snap drawable
      // together on every update.
      this.helper.addDrawable(settings.getDrawable());
      this.offset = new Point2D.Double();
    }

    public void dragEnter(DropTargetDragEvent dtde) {
      splitMode = false;
      // Only a drag whose node can be resolved gets an anchor and a preview; otherwise this method
      // does nothing, not even a rejection.
      NodeComponent draggedNode = (NodeComponent) nodeHandler.getDragData(dtde);
      if (draggedNode != null) {
        rejectUnsupported(dtde);
        Point windowLoc = dtde.getLocation();
        anchor.x = view.toWorldX(windowLoc.x);
        anchor.y = view.toWorldY(windowLoc.y);

        // The preview graph holds a copy of the dragged node centered at the anchor. The offset is
        // the preview node's center, so later positions keep the anchor-to-center distance
        // constant.
        if (previewEnabled || grouping) {
          GraphView g = previewLayer.graph;
          // remove old content
          g.clear();
          // add dragged node to the preview
          NodeComponent n = draggedNode.createCopy();
          n.setCenter(anchor.x, anchor.y);
          // From here on, draggedNode refers to the copy in the preview graph, not the node being
          // transferred.
          this.draggedNode = g.getRealizer(g.createNode(n));
          offset.x = this.draggedNode.getCenterX();
          offset.y = this.draggedNode.getCenterY();
          if (NodeComponent.mode != 0) {
            offset.x = anchor.x;
            offset.y = anchor.y;
          }
        } else {
          offset.x = anchor.x;
          offset.y = anchor.y;
        }

        if (previewEnabled) {
          // draw the preview
          view.addDrawable(previewLayer);
        }

        // add drop helper visualization
        if (getSplitEnabled()) {
          splitMode = isSplitAtMouseLocation(view);
          if (isHelperActive()) {
            dropHelper.updateDrawable(view, anchor.x, anchor.y, preview);
            // Removing before adding keeps the drawable from being added twice when dragEnter
            // repeats.
            view.removeDrawable(preview);
            view.addDrawable(preview);
          }
        }

        if (grouping) {
          // The snap context is given only the preview node as moving, with no edges or fixed
          // elements, and the preview node's current bounds.
          ArrayList l = new ArrayList(1);
          l.add(this.draggedNode.getNode());
          settings.initialize(view);
          settings.initializeDrag(new Point2D2(anchor.x, anchor.y), l, Collections.EMPTY_LIST, Collections.EMPTY_SET,
              GraphUtils.createRectangle(new Rectangle2D.Double(this.draggedNode.getX(), this.draggedNode.getY(),
                  this.draggedNode.getWidth(), this.draggedNode.getHeight())));
          helper.update();
        }
      }
    }

    private void rejectUnsupported(DropTargetDragEvent dtde) {
      if (!nodeHandler.supportsFlavor(dtde)) {
        dtde.rejectDrag();
      }
    }

    public void drop(DropTargetDropEvent dtde) {
      final Point windowLoc = dtde.getLocation();
      final double x = view.toWorldX(windowLoc.x);
      final double y = view.toWorldY(windowLoc.y);
      Point2D2 unsnappedDropLoc;
      if (grouping) { // snap the drop location
        // The drop location is snapped while the preview is still set up, because cleanup below
        // resets the snap context.
        unsnappedDropLoc = settings.snap(new Point2D2(x, y));
        if (NodeComponent.mode != 0) {
          unsnappedDropLoc = new Point2D2(x, y);
        }
      } else {
        unsnappedDropLoc = new Point2D2(x, y);
      }
      // The preview is removed before the drop is handled, so it is gone whether the drop is
      // accepted, rejected or fails.
      cleanup();

      if (!nodeHandler.acceptsDrop(dtde)) {
        dtde.rejectDrop();
      } else { // accept drop
        try {
          // The drop is accepted before the data is read. From this point every path must call
          // dropComplete.
          dtde.acceptDrop(dtde.getDropAction());
          NodeComponent draggedNode = (NodeComponent) nodeHandler.getDropData(dtde);
          if (draggedNode != null) {
            double mouseX;
            double mouseY;
            if (previewEnabled || grouping) {
              // The drop point keeps the same offset from the mouse as the preview had. Example:
              // anchor (100,100), offset (120,90), drop at (200,150) gives (220,140).
              mouseX = offset.x + unsnappedDropLoc.x - anchor.x;
              mouseY = offset.y + unsnappedDropLoc.y - anchor.y;
              if (NodeComponent.mode != 0) {
                // drop location
                mouseX = x;
                mouseY = y;
              }
            } else {
              mouseX = x;
              mouseY = y;
            }
            // The raw mouse location is stored only in split mode, so dropNode can split at the
            // pointer rather than at the offset node position. Otherwise any stored location is
            // cleared.
            storeMouseLocation(view, splitMode ? new Point2D2(x, y) : null);
            if (dropNode(view, draggedNode, mouseX, mouseY)) {
              dtde.dropComplete(true);
              requestFocus(view);
              if (NodeComponent.mode == 0) {
                return;
              }
            }
            dtde.dropComplete(false);
            if (NodeComponent.mode == 0) return;
          }
          dtde.dropComplete(false);
        } catch (RuntimeException ex) {
          dtde.dropComplete(false);
          throw ex;
        }
      }
    }

    private void cleanup() {
      view.removeDrawable(preview);
      view.removeDrawable(previewLayer);
      view.getGraph().updateViews();
      if (grouping) {
        settings.cleanUp();
        helper.update();
      }
    }

    public void dragExit(DropTargetEvent dte) {
      cleanup();
    }

    public void dropActionChanged(DropTargetDragEvent dtde) {
      rejectUnsupported(dtde);
    }

    public void dragOver(DropTargetDragEvent dtde) {
      // draggedNode is the preview copy and stays null unless preview or grouping was active on
      // enter, so no preview is moved then.
      final NodeComponent daNode = draggedNode;
      boolean draw = previewEnabled && daNode != null;
      boolean drawHelper = isHelperActive();
      if (draw || drawHelper) {
        Point windowLoc = dtde.getLocation();
        double mX = view.toWorldX(windowLoc.x);
        double mY = view.toWorldY(windowLoc.y);
        if (draw) {
          Point2D2 snappedMouseLoc;
          if (grouping) {
            snappedMouseLoc = settings.snap(new Point2D2(mX, mY));
            if (NodeComponent.mode != 0) {
              snappedMouseLoc = new Point2D2(mX, mY);
            }
          } else {
            snappedMouseLoc = new Point2D2(mX, mY);
          }
          // use the snapped location unless splitting at the mouse location
          if (!splitMode) {
            mX = snappedMouseLoc.x;
            mY = snappedMouseLoc.y;
          }
          daNode.setCenter(offset.x + snappedMouseLoc.x - anchor.x,
                  offset.y + snappedMouseLoc.y - anchor.y);
        }
        if (drawHelper) {
          dropHelper.updateDrawable(view, mX, mY, preview);
        }
        helper.update();
      }
      rejectUnsupported(dtde);
    }

    private boolean isHelperActive() {
      return dropHelper.isActive();
    }

    /**
     * Drawable that paints the preview graph of the drag operation.
     */
    class NodePreview implements Drawable {

      GraphView graph;
      GraphPainter painter;

      /**
       * Constructor for the NodePreview object.
       */
      NodePreview() {
        this.graph = new GraphView();
        this.painter = new DefaultGraphPainter();
      }

      /**
       * Paints the preview graph.
       *
       * @param graphics The {@link Graphics2D} object to paint into.
       */
      public void paint(Graphics2D graphics) {
        painter.paint(graphics, graph);
      }

      /**
       * Returns the bounding box of the preview graph.
       */
      public Rectangle getBounds() {
        return graph.getBoundingBox();
      }
    }
  }

  private class EdgeDropListener implements DropTargetListener {
    private final GraphCanvas view;
    private final ViewUpdater helper;
    private final EdgePreview previewLayer;
    private EdgeCreationMode hoveredEdge;

    public EdgeDropListener(GraphCanvas view) {
      this.view = view;
      this.helper = new ViewUpdater(view);
      this.previewLayer = new EdgePreview();

      this.helper.addDrawable(previewLayer);
    }

    public void dragEnter(DropTargetDragEvent dtde) {
      // Removing before adding keeps the preview from being stacked twice on repeated entries.
      if (getEdgeDropping()) {
        view.removeDrawable(previewLayer);
        view.addDrawable(previewLayer);
        EditMode h = findHandle(view);
        if (h != null) {
          ViewMode hitRecorder = h.getCreateEdgeMode();
          if (hitRecorder instanceof EdgeCreationMode) {
            hoveredEdge = (EdgeCreationMode) hitRecorder;
          }
        }
        updatePreview(dtde);
      }
      if (!edgeHandler.supportsFlavor(dtde)) {
        dtde.rejectDrag();
      }
    }

    public void dragOver(DropTargetDragEvent dtde) {
      if (getEdgeDropping()) {
        updatePreview(dtde);
      }
      if (!edgeHandler.supportsFlavor(dtde)) {
        dtde.rejectDrag();
      }
    }

    public void dropActionChanged(DropTargetDragEvent dtde) {
    }

    public void dragExit(DropTargetEvent dte) {
      if (getEdgeDropping()) {
        hoveredEdge = null;
        view.removeDrawable(previewLayer);
        view.updateView();
      }
    }

    public void drop(DropTargetDropEvent dtde) {
      if (getEdgeDropping()) {
        hoveredEdge = null;
        view.removeDrawable(previewLayer);
        view.updateView();
      }
      if (!edgeHandler.acceptsDrop(dtde)) {
        dtde.rejectDrop();
      } else { // accept drop
        // The drop is accepted before data is read; every path below ends with dropComplete.
        dtde.acceptDrop(dtde.getDropAction());
        EdgeComponent draggedEdge = (EdgeComponent) edgeHandler.getDropData(dtde);
        final Point windowLoc = dtde.getLocation();
        final double x = view.toWorldX(windowLoc.x);
        final double y = view.toWorldY(windowLoc.y);

        if (dropEdge(view, draggedEdge, x, y)) {
          dtde.dropComplete(true);
          requestFocus(view);
          if (NodeComponent.mode == 0) {
            return;
          }
        }
        dtde.dropComplete(false);
      }
    }

    private void updatePreview(DropTargetDragEvent dtde) {
      Node2 t = null;
      Point windowLoc = dtde.getLocation();
      double mx = view.toWorldX(windowLoc.x);
      double my = view.toWorldY(windowLoc.y);

      // Without a creation mode, any node under the pointer is previewed. With NodeComponent.mode
      // other than 0, execution continues with a null creation mode.
      if (hoveredEdge == null) {
        GraphElement he = hitTest(view, mx, my);
        if (he.hasHitNodes()) {
          previewLayer.setNode(view.getGraph().getRealizer(he.getHitNode()));
          if (NodeComponent.mode == 0) {
            helper.update();
            return;
          }
        }
        previewLayer.setNode(null);
        if (NodeComponent.mode == 0) {
          helper.update();
          return;
        }
      }
      // The creation mode is attached to the view only for the hit test, as in dropEdge.
      if (hoveredEdge.view == null) {
        hoveredEdge.view = view;
        t = hoveredEdge.getHitInfo(mx, my).getHitNode();
        hoveredEdge.view = null;
        if (NodeComponent.mode != 0) {
          t = hoveredEdge.getHitInfo(mx, my).getHitNode();
        }
      } else {
        t = hoveredEdge.getHitInfo(mx, my).getHitNode();
      }
      if (t != null && hoveredEdge.acceptsTarget(t, mx, my)) {
        previewLayer.setNode(view.getGraph().getRealizer(t));
      } else {
        previewLayer.setNode(null);
        if (NodeComponent.mode != 0) {
          previewLayer.setNode(view.getGraph().getRealizer(t));
        }
      }
      helper.update();
    }

    final class EdgePreview implements Drawable {
      private NodeComponent node;

      public Rectangle getBounds() {
        if (node == null) {
          // A negative size marks an empty area, so nothing is repainted when no node is targeted.
          return new Rectangle(0, 0, -1, -1);
        }
        return getNodeBounds(node);
      }

      public void paint(Graphics2D graphics) {
        if (node != null) {
          paintPreview(graphics, node);
        }
      }

      void setNode(NodeComponent node) {
        this.node = node;
      }
    }
  }

  static final class NodeTransferable implements Transferable  {
    private final NodeKey nodeKey;

    NodeTransferable(NodeKey key) {
      this.nodeKey = key;
    }

    public Object getTransferData(DataFlavor dataFlavor) throws UnsupportedFlavorException, IOException {
      // Flavors are compared by identity here but by equals in isDataFlavorSupported, so only this
      // class's own flavor instance returns data.
      if (dataFlavor == nodeFlavor) {
        return this.nodeKey;
      }
      throw new UnsupportedFlavorException(dataFlavor);
    }

    public DataFlavor[] getTransferDataFlavors() {
      return new DataFlavor[] { nodeFlavor };
    }

    public boolean isDataFlavorSupported(DataFlavor dataFlavor) {
      return nodeFlavor.equals(dataFlavor);
    }
  }

  static final class EdgeTransferable implements Transferable  {
    private final EdgeKey edgeKey;

    EdgeTransferable(EdgeKey key) {
      this.edgeKey = key;
    }

    public Object getTransferData(DataFlavor dataFlavor) throws UnsupportedFlavorException, IOException {
      if (dataFlavor == edgeFlavor) {
        return this.edgeKey;
      }
      throw new UnsupportedFlavorException(dataFlavor);
    }

    public DataFlavor[] getTransferDataFlavors() {
      return new DataFlavor[] { edgeFlavor };
    }

    public boolean isDataFlavorSupported(DataFlavor dataFlavor) {
      return edgeFlavor.equals(dataFlavor);
    }
  }

  static final class DataTransferable implements Transferable  {
    private DataPayload payload;

    DataTransferable(DataPayload payload) {
      this.payload = payload;
    }

    public DataFlavor[] getTransferDataFlavors() {
      return new DataFlavor[] { dataFlavor
                              };
    }

    public boolean isDataFlavorSupported(DataFlavor flavor) {
      return dataFlavor.equals(flavor);
    }

    public Object getTransferData(DataFlavor flavor)
            throws UnsupportedFlavorException, IOException {
      if (flavor == dataFlavor) {
        return this.payload;
      }
      throw new UnsupportedFlavorException(flavor);
    }
  }

  /**
   * Handles the data of drag and drop operations for nodes or edges.
   *
   * @see DropSupport#setNodeHandler(DropHandler)
   * @see DropSupport#getNodeHandler()
   * @see DropSupport#setEdgeHandler(DropHandler)
   * @see DropSupport#getEdgeHandler()
   */
  public interface DropHandler {
    /**
     * Determines whether the given event may be accepted as a drag event.
     *
     * @param e the drop target drag event signaling a new drag operation over the canvas
     */
    boolean acceptsDrag(DropTargetDragEvent e);

    /**
     * Determines whether the data flavor of the given drag event is supported.
     */
    boolean supportsFlavor(DropTargetDragEvent dtde);

    /**
     * Determines whether the given event may be accepted as a drop event.
     *
     * @param e the drop target drop event
     */
    boolean acceptsDrop(DropTargetDropEvent e);

    /**
     * Gets the data that is being dragged, i.e. the {@link NodeComponent} or {@link EdgeComponent}
     * that is being dragged.
     *
     * @param e the drop target drag event signaling a drag over operation
     *
     * @return the dragged {@link NodeComponent} or {@link EdgeComponent}
     */
    Object getDragData(DropTargetDragEvent e);

    /**
     * Gets the data that has been dropped, i.e. the {@link NodeComponent} or {@link EdgeComponent}
     * that has been dropped.
     *
     * @param e the drop target drop event signaling a drop operation has taken place
     *
     * @return the dropped {@link NodeComponent} or {@link EdgeComponent}
     */
    Object getDropData(DropTargetDropEvent e);
  }

  /**
   * Base class for the node and edge drop handlers.
   */
  abstract static class BaseDropHandler implements DropHandler {
    /**
     * The method is looked up reflectively once. If it is missing or not accessible, drag data is
     * null during the drag and only the drop has a transferable.
     */
    static final Method transferMethod = findTransferableMethod();

    public Object getDragData(DropTargetDragEvent e) {
      return extractItem(getEventTransferable(e));
    }

    public Object getDropData(DropTargetDropEvent e) {
      return extractItem(e.getTransferable());
    }

    protected abstract Object extractItem(Transferable transferable);

    Transferable getEventTransferable(DropTargetDragEvent e) {
      if (transferMethod != null) {
        try {
          // Any failure, including one thrown by the invoked method, is reported as "no
          // transferable", which resolves to the locally dragged item.
          return (Transferable) transferMethod.invoke(e);
        } catch (Throwable e1) {
          return null;
        }
      }
      return null;
    }

    private static Method findTransferableMethod() {
      try {
        return DropTargetDragEvent.class.getMethod("getTransferable");
      } catch (Throwable e) {
        return null;
      }
    }
  }

  private final class EdgeDropHandler extends BaseDropHandler {
    public boolean acceptsDrag(DropTargetDragEvent e) {
      // Always false, so the multiplexer chooses listeners by flavor only.
      return false;
    }

    public boolean supportsFlavor(DropTargetDragEvent dtde) {
      return isFlavorSupported(dtde, edgeFlavor);
    }

    public boolean acceptsDrop(DropTargetDropEvent e) {
      return isFlavorSupported(e, edgeFlavor);
    }

    protected Object extractItem(Transferable transferable) {
      return resolveEdge(transferable);
    }
  }

  private final class NodeDropHandler extends BaseDropHandler {
    public boolean acceptsDrag(DropTargetDragEvent e) {
      // Always false, so the multiplexer chooses listeners by flavor only.
      return false;
    }

    public boolean supportsFlavor(DropTargetDragEvent dtde) {
      return isFlavorSupported(dtde, nodeFlavor);
    }

    public boolean acceptsDrop(DropTargetDropEvent e) {
      return isFlavorSupported(e, nodeFlavor);
    }

    protected Object extractItem(Transferable transferable) {
      return resolveNode(transferable);
    }
  }

  /**
   * Edge split helper used by drop operations.
   */
  public static class DropHelper extends EdgeSplitSupport {
  }

  /**
   * Carries only the lookup key; the node itself never leaves the JVM through the transferable.
   */
  static final class NodeKey implements Serializable {
    String key;
  }

  static final class EdgeKey implements Serializable {
    String key;
  }

  static final class DataPayload implements Serializable {
    String key;
  }

}
