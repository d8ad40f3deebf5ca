package app.dragdrop;

import app.base.Digraph;
import app.base.Edge;
import app.base.Node2;
import app.base.NodeCursor;
import app.base.Cursor2;
import app.base.NodeList2;
import app.algo.GraphCopier;
import app.dragdrop.hierarchy.GroupState;
import app.dragdrop.hierarchy.HierarchyManager;
import app.geom.Point2D2;
import app.graph.BoundsValidator;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * Defines <code>Action</code> objects that manage an internal graph buffer to implement
 * <em>copy</em>, <em>cut</em> and <em>paste</em> operations.
 * <p/>
 * On a <em>copy</em>, the {@link HierarchyManager} associated to the source graph (if any)
 * is used to set up a hierarchy for the internal clipboard graph. On a <em>paste</em>,
 * the {@link HierarchyManager} associated to the target graph is used to assign the
 * pasted nodes to a target group.
 * <p/>
 * Paste locations are tracked, such that subsequent paste operations are offset
 * from each other.
 *
 * @see HierarchyManager
 */
public class ClipboardActions
{
  /**
   * Pastes without assigning the pasted nodes to a target group.
   */
  public static final byte NONE = 0;
  /**
   * Uses the first group node found in the view at the paste location as the target group.
   */
  public static final byte FROM_VIEW = 1;
  /**
   * Chooses the selected group node closest to the paste location as the target group,
   * preferring group nodes that contain the paste location.
   */
  public static final byte NEAREST_GROUP = 2;
  /**
   * Internal clipboard graph; null until the first copy or cut, and every paste method returns an
   * empty list while it is null.
   */
  private GraphView graph;
  private GraphCopier.NodeMapper nodeMapper;
  private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
  private EditorHost view;
  private CopyAction copyAction;
  private PasteAction pasteAction;
  private CutAction cutAction;
  private Selections.SelectionListener selectionListener;
  private PropertyChangeListener graphChangeListener;
  private EditorListener viewListener;
  /**
   * Starts true so copy and cut begin disabled until updateSelection sees a selected node.
   */
  private boolean selectionEmpty = true;
  private boolean enabled = true;
  private Editor currentEditor;
  private HierarchyManager hierarchy;
  /**
   * Holds NONE, FROM_VIEW or NEAREST_GROUP; setPastePolicy rejects any other value, and the field
   * starts as NONE.
   */
  private byte pastePolicy;

  /**
   * Creates a set of actions that will edit the graph contained in the specified view.
   */
  public ClipboardActions(EditorHost view)
  {
    this.view = view;
    selectionListener = new Selections.SelectionListener()
    {
      public void onSelectionChanged(GraphView graph)
      {
        updateSelection();
      }
    };

    // Binding the first graph also calls updateSelection, so selectionEmpty matches the view
    // before any action is created.
    bindGraph(getViewGraph());

    currentEditor = this.view.getEditor();
    graphChangeListener = new PropertyChangeListener()
    {
      public void propertyChange(PropertyChangeEvent evt)
      {
        // Only a replacement of the editor's graph matters; the old graph loses the selection
        // listeners before the new one gets them, so no graph is listened to twice.
        if ("Graph2D".equals(evt.getPropertyName())) {
          GraphView o = (GraphView) evt.getOldValue();
          GraphView n = (GraphView) evt.getNewValue();
          if (o != null) {
            unbindGraph(o);
          }
          bindGraph(n);
          updateSelection();
        }
      }
    };
    bindView(currentEditor);

    viewListener = new EditorListener()
    {
      public void onEditorChanged(Editor editor)
      {
        // While editing is disabled no listeners are attached, so the editor is only recorded and
        // is bound later by setEditEnabled(true).
        if (isViewEnabled(ClipboardActions.this)) {
          unbindView(getCurrentEditor(ClipboardActions.this));
          bindView(editor);
        }
        setCurrentEditor(ClipboardActions.this, editor);
      }
    };
    this.view.addEditorListener(viewListener);
  }

  /**
   * Returns the mapper set via {@link #setNodeMapper(GraphCopier.NodeMapper)},
   * or <code>null</code> if none was set.
   *
   * @see #resolveNodeMapper(Digraph)
   */
  public GraphCopier.NodeMapper getNodeMapper()
  {
    return nodeMapper;
  }

  /**
   * Sets the mapper used to transfer data to and fro a target graph.
   */
  public void setNodeMapper(GraphCopier.NodeMapper nodeMapper)
  {
    this.nodeMapper = nodeMapper;
  }

  /**
   * Retrieves the internal clipboard backed graph.
   */
  protected Digraph getGraph()
  {
    return graph;
  }

  /**
   * Returns true if there is no data in the clipboard, otherwise false.
   */
  public boolean isEmpty()
  {
    return graph == null || graph.isEmpty();
  }

  /**
   * Returns true if there are no nodes selected in the current view, otherwise false.
   */
  public boolean isSelectionEmpty()
  {
    return selectionEmpty;
  }

  /**
   * Updates the <em>internal</em> clipboard storage using the specified source graph and nodes.
   * Does nothing if the cursor has no current node.
   */
  public void updateGraph(Digraph graph, NodeCursor nodes)
  {
    // An invalid cursor leaves the clipboard untouched, so an empty selection never wipes an
    // earlier copy.
    if (!nodes.valid()) {
      return;
    }

    // Emptiness is sampled before the clipboard is replaced, so the "empty" event fires only when
    // the state really flips.
    boolean o = isEmpty();
    // The previous clipboard hierarchy is cleared and disposed before a new one is set up, so old
    // group structure never leaks into the next copy.
    if (hierarchy != null) {
      hierarchy.getGraph().clear();
      hierarchy.dispose();
      hierarchy = null;
    }
    // A hierarchy is only mirrored into the clipboard when the source graph has one; otherwise the
    // mapper's source graph is used directly.
    HierarchyManager hm = HierarchyManager.forGraph(graph);
    if (hm != null) {
      Digraph tg = resolveNodeMapper(graph).getSource();
      // A source graph that is not a GraphView is replaced with a fresh GraphView, because the
      // clipboard field and the later moveTo calls need that type.
      if (!(tg instanceof GraphView)) {
        tg = new GraphView();
      }

      hierarchy = ((GraphView) tg).getHierarchy();
      if (hierarchy == null) {
        hierarchy = new HierarchyManager(tg);
        // A newly created clipboard hierarchy takes the root state of the source hierarchy.
        hierarchy.setRootState(hm.getRootState());
      }
      this.graph = (GraphView) hierarchy.getGraph();
      if (NodeComponent.FLAG != 0) {
        this.graph = (GraphView) resolveNodeMapper(graph).getSource();
      }
    } else {
      this.graph = (GraphView) resolveNodeMapper(graph).getSource();
    }
    copyGraph(graph, this.graph, nodes);
    if (o != isEmpty()) {
      changeSupport.firePropertyChange("empty", o, !o);
    }
  }

  /**
   * Returns either the mapper of this clipboard or the default mapper of the
   * specified graph.
   */
  protected GraphCopier.NodeMapper resolveNodeMapper(Digraph graph)
  {
    GraphCopier.NodeMapper mapper = getNodeMapper();
    return mapper != null ? mapper : graph.defaultNodeMapper();
  }

  /**
   * Retrieves the view graph of the associated {@link #getView() view}.
   * The default implementation returns the {@link GraphView}
   * instance from the current {@link Editor editor} of this view's
   * {@link EditorHost}.
   *
   * @see EditorHost#getEditor()
   */
  protected GraphView getViewGraph()
  {
    return view.getEditor().getGraph();
  }

  /**
   * Copies <code>nodes</code> from a <code>source</code> graph into
   * <code>target</code> graph. Node and edge mapping is delegated to
   * {@link #mapNode(Digraph, Node)} and {@link #mapEdge(Digraph, Node, Node, Edge)};
   * the remaining mapper callbacks go to the mapper of <code>target</code>.
   * The target graph is updated within a single update block.
   *
   * @param source the graph to copy.
   * @param target the graph that receives the copied structure.
   * @param nodes  the nodes defining the structure to copy.
   * @return the set of newly created nodes.
   * @see #resolveNodeMapper(Digraph)
   */
  protected NodeList2 copyGraph(Digraph source, Digraph target, NodeCursor nodes)
  {
    // Only mapNode and mapEdge go through this class's overridable hooks; the other callbacks go
    // straight to the target graph's mapper.
    final GraphCopier.NodeMapper mapper = resolveNodeMapper(target);
    GraphCopier.NodeMapper myMapper = new GraphCopier.NodeMapper()
    {
      public Node2 mapNode(Digraph graph, Node2 node)
      {
        return ClipboardActions.this.mapNode(graph, node);
      }

      public Edge mapEdge(Digraph graph, Node2 ires, Node2 res, Edge edge)
      {
        return ClipboardActions.this.mapEdge(graph, ires, res, edge);
      }

      public Digraph getSource()
      {
        return mapper.getSource();
      }

      public void onGraphCopy(Digraph source, Digraph target)
      {
        mapper.onGraphCopy(source, target);
      }

      public void onCopyMapped(Digraph graph, Digraph newGraph, Map edgeMap, Map nodeMaps)
      {
        mapper.onCopyMapped(graph, newGraph, edgeMap, nodeMaps);
      }
    };
    CopyFactory.Builder copyBuilder = new CopyFactory.Builder(myMapper);
    GraphCopier copier = new GraphCopier(copyBuilder);
    // The builder and the copier refer to each other, so the copier is handed back to the builder
    // before copy is called.
    copyBuilder.setCopier(copier);
    // The copy runs inside one update block, and the finally clause ends the block even when the
    // copy throws.
    target.beginUpdate();
    try {
      return copier.copy(source, nodes, target);
    } finally {
      target.endUpdate();
    }
  }

  /**
   * Pastes the clipboard contents at the specified location without
   * assigning a target group.
   *
   * @param graph the target graph.
   * @param x     the x coordinate of the paste location.
   * @param y     the y coordinate of the paste location.
   * @see #pasteAtInGroup(Digraph, Node, double, double)
   */
  public NodeList2 pasteAt(Digraph graph, double x, double y)
  {
    return pasteAtInGroup(graph, null, x, y);
  }

  /**
   * Pastes the graph stored in the internal clipboard to <code>graph</code>
   * after moving the clipboard graph to the specified location.
   * Without a hierarchy, the move is aligned to the grid spacing of the view's editor.
   *
   * @param graph the target graph.
   * @param group the group to paste into, or <code>null</code>.
   * @param x     the x coordinate of the paste location.
   * @param y     the y coordinate of the paste location.
   * @return the set of newly created nodes.
   * @see #pasteIntoGroup(Digraph, Node)
   */
  public NodeList2 pasteAtInGroup(Digraph graph, Node2 group, double x, double y)
  {
    if (this.graph == null) {
      return new NodeList2();
    }

    // With a hierarchy the clipboard graph is moved straight to (x, y) without grid snapping.
    if (hierarchy != null) {
      ((GraphView) hierarchy.getGraph()).moveTo(x, y);
      return pasteIntoGroup(graph, group);
    }

    // An editor without a grid gets no snapping, so the clipboard graph is moved straight to (x, y).
    if (!(getView().getEditor() instanceof GridEditor)) {
      this.graph.moveTo(x, y);
      return pasteIntoGroup(graph, group);
    }
    GridEditor grid = (GridEditor) getView().getEditor();
    Rectangle bounds = this.graph.getBounds();

    // The offset is measured from the top-left of the clipboard bounds to the paste point.
    final double clipX = x - bounds.x;
    final double clipY = y - bounds.y;

    // snap the offset to whole grid steps
    final double dx = (grid.getGridSpacing() * (int) (clipX / grid.getGridSpacing()));
    // The int cast truncates toward zero, so the offset is rounded down in size to whole grid
    // steps. For example, with spacing 10 and clipX = 27 the offset is 20; with clipX = -27 it is
    // -20.
    final double dy = (grid.getGridSpacing() * (int) (clipY / grid.getGridSpacing()));
    this.graph.moveTo(bounds.x + dx, bounds.y + dy);
    return pasteIntoGroup(graph, group);
  }

  /**
   * Pastes the content of the internal clipboard graph to the
   * specified graph. No group assignment is done.
   *
   * @param graph the target graph.
   * @return the set of newly created nodes.
   * @see #pasteIntoGroup(Digraph, Node)
   */
  public NodeList2 pasteInto(Digraph graph)
  {
    return pasteIntoGroup(graph, (Node2) null);
  }

  /**
   * Pastes the content of the internal clipboard graph to the
   * specified graph. Pasted nodes that end up directly below the hierarchy root
   * of <code>graph</code> are moved into <code>group</code>.
   * <p/>
   * While the nodes are moved, an active group state of <code>group</code>
   * is deactivated and activated again afterwards.
   *
   * @param graph the target graph.
   * @param group the group to paste into.
   * @return the set of newly created nodes.
   * @throws IllegalStateException    if <code>group</code> is given but no
   *                                  HierarchyManager is associated to <code>graph</code>.
   * @throws IllegalArgumentException if <code>group</code> does not belong to
   *                                  <code>graph</code> or is not a group node.
   */
  public NodeList2 pasteIntoGroup(Digraph graph, Node2 group)
  {
    // This flag is read once and then steers the loops below.
    int I = NodeComponent.FLAG;
    if (this.graph == null) {
      return new NodeList2();
    }

    HierarchyManager targetHier = HierarchyManager.forGraph(graph);
    if (group == null) {
      // Without a group the copy goes to the root level and needs no hierarchy on the target.
      return copyFromRoot(graph, targetHier);
    }

    if (targetHier == null) {
      throw new IllegalStateException("No HierarchyManager associated to target graph.");
    }

    if (group.getGraph() != graph) {
      throw new IllegalArgumentException("Target parent group does not belong to target graph.");
    }

    if (!targetHier.isGroup(group)) {
      throw new IllegalArgumentException("Target parent group not a group node.");
    }

    NodeList2 pPasted;
    // The copy and the group moves share one update block, so listeners see a single change.
    graph.beginUpdate();
    try {
      pPasted = copyFromRoot(graph, targetHier);

      GroupState myState = null;
      if (graph instanceof GraphView) {
        NodeList2 targets = new NodeList2();
        // Walks from the group up through its parents while each one still belongs to this graph,
        // collecting the chain to select.
        for (Node2 enclosing = group; enclosing != null; ) {
          Digraph g = enclosing.getGraph();
          if (I != 0 || g == graph) {
            targets.add(enclosing);
            enclosing = targetHier.parentOf(enclosing);
            if (I != 0) {
              break;
            }
          } else {
            break;
          }
        }
        ((GraphView) graph).selectNodes(targets.cursor());
        Digraph g = graph;
        // An active group state is switched off while nodes are moved into the group and switched
        // back on afterwards; if the state is missing or already inactive, nothing is restored.
        myState = ((GraphView) g).getNodeComponent(group).getGroupState();
        if (myState != null && myState.isActive()) {
          myState.setActive(false);
        } else {
          myState = null;
        }
      }
      Node2 graphRoot = targetHier.rootOf(graph);

      // When the target group is the root itself, no node has to be moved.
      if (graphRoot != group) {
        NodeCursor pc = pPasted.cursor();
        for (; pc.valid(); ) {
          Node2 node = pc.current();
          if (I != 0) break;
          // Only pasted nodes sitting directly under the root are moved; nodes nested inside
          // pasted groups keep their copied parents.
          if (targetHier.parentOf(node) == graphRoot) {
            targetHier.moveNode(node, group);
          }
          pc.next();
          if (I != 0) break;
        }
      }

      if (myState != null) {
        myState.setActive(true);
      }
    } finally {
      graph.endUpdate();
    }
    return pPasted;
  }

  /**
   * Copies all nodes of the internal clipboard graph to the specified graph.
   * No group assignment is done.
   *
   * @param graph the target graph.
   * @return the set of newly created nodes.
   * @see #pasteIntoGroup(Digraph, Node)
   */
  private NodeList2 copyFromRoot(Digraph graph, HierarchyManager hier)
  {
    // Copies every node of the clipboard; the hierarchy argument is not used here.
    return copyGraph(this.graph, graph, this.graph.allNodes());
  }

  /**
   * Queries the target group policy used by the paste action.
   */
  public byte getPastePolicy()
  {
    return pastePolicy;
  }

  /**
   * Sets the target group policy used by the paste action.
   * Valid policies are {@link #NONE}, {@link #FROM_VIEW} and {@link #NEAREST_GROUP}.
   * The default value is {@link #NONE}.
   *
   * @throws IllegalArgumentException if the specified policy is not one of the known policies.
   */
  public void setPastePolicy(byte pastePolicy)
  {
    // Only the three known policies are stored; any other value reaches the throw below.
    switch (pastePolicy) {
      case NONE:
      case FROM_VIEW:
      case NEAREST_GROUP:
        this.pastePolicy = pastePolicy;
        if (NodeComponent.FLAG != 0) {
          break;
        }
        return;
      default:
        break;
    }
    throw new IllegalArgumentException("Unsupported policy: " + pastePolicy);
  }

  /**
   * Creates if needed and returns the cut action.
   */
  public Action getCutAction()
  {
    if (cutAction == null) {
      cutAction = new CutAction();
    }
    return cutAction;
  }

  /**
   * Creates if needed and returns the copy action.
   */
  public Action getCopyAction()
  {
    if (copyAction == null) {
      copyAction = new CopyAction();
    }
    return copyAction;
  }

  /**
   * Creates if needed and returns the paste action.
   */
  public Action getPasteAction()
  {
    if (pasteAction == null) {
      pasteAction = new PasteAction();
    }
    return pasteAction;
  }

  /**
   * Listeners receive the "empty" and "selectionEmpty" property events.
   */
  public void addChangeListener(PropertyChangeListener l)
  {
    changeSupport.addPropertyChangeListener(l);
  }

  public void removeChangeListener(PropertyChangeListener l)
  {
    changeSupport.removePropertyChangeListener(l);
  }

  /**
   * Returns the associated view.
   */
  public EditorHost getView()
  {
    return view;
  }

  /**
   * Maps a node during a copy.
   * The default implementation calls
   * <code>resolveNodeMapper(graph).mapNode(graph, node)</code>. Override this method
   * to customize the mapping.
   *
   * @see GraphCopier.NodeMapper#mapNode(Digraph, Node)
   */
  protected Node2 mapNode(Digraph graph, Node2 node)
  {
    return resolveNodeMapper(graph).mapNode(graph, node);
  }

  /**
   * Maps an edge during a copy.
   * The default implementation calls
   * <code>resolveNodeMapper(graph).mapEdge(graph, res, ires, edge)</code>. Override this method
   * to customize the mapping.
   *
   * @see GraphCopier.NodeMapper#mapEdge(Digraph, Node, Node, Edge)
   */
  protected Edge mapEdge(Digraph graph, Node2 res, Node2 ires, Edge edge)
  {
    return resolveNodeMapper(graph).mapEdge(graph, res, ires, edge);
  }

  /**
   * Determines the next anchor location used as the default paste location
   * of {@link #getPasteAction()}.
   * The location is offset from the given point by the grid spacing of the
   * view's editor, or by 10 if the editor has no grid.
   *
   * @param selectionX the x coordinate of top-left corner of the selection bounding box.
   * @param selectionY the y coordinate of top-left corner of the selection bounding box.
   * @see BoundsValidator#computeBounds(GraphView, NodeCursor)
   */
  Point2D2 createPastePoint(double selectionX, double selectionY)
  {
    if (view.getEditor() instanceof GridEditor) {
      GridEditor dj = (GridEditor) view.getEditor();
      // The next paste point is shifted by one grid step on each axis. For example, with spacing
      // 20 and a selection at (100, 40), the point is (120, 60).
      return new Point2D2(selectionX + dj.getGridSpacing(), selectionY + dj.getGridSpacing());
    }
    return new Point2D2(selectionX + 10.0, selectionY + 10.0);
  }

  /**
   * Updates the selection state of the view graph and notifies listeners on change.
   */
  public void updateSelection()
  {
    // The event fires only on a real change, carrying the old and new values.
    boolean o = Selections.isEmpty(getViewGraph());
    if (o != selectionEmpty) {
      selectionEmpty = o;
      changeSupport.firePropertyChange("selectionEmpty", !o, o);
    }
  }

  void unbindGraph(GraphView graph)
  {
    graph.removeGraphListener(selectionListener);
    graph.removeChangedListener(selectionListener);
  }

  void bindGraph(GraphView graph)
  {
    // The listeners are removed before they are added, so calling bind twice does not register
    // them twice.
    unbindGraph(graph);
    graph.addGraphListener(selectionListener);
    graph.addChangedListener(selectionListener);
    updateSelection();
  }

  void unbindView(Editor editor)
  {
    if (editor.getGraphSource() != null) {
      editor.getGraphSource().removePropertyChangeListener(graphChangeListener);
    }
    unbindGraph(editor.getGraph());
  }

  void bindView(Editor editor)
  {
    // The same remove-then-add pattern applies to the graph source listener.
    unbindView(editor);
    if (editor.getGraphSource() != null) {
      editor.getGraphSource().addPropertyChangeListener(graphChangeListener);
    }
    bindGraph(editor.getGraph());
  }


  /**
   * Returns whether the selection of the view is tracked.
   */
  public boolean isEditEnabled()
  {
    return enabled;
  }

  /**
   * Enables or disables tracking of the view's selection. When disabled,
   * the selection is reported as not empty and the listeners are removed from the view.
   *
   * @param b whether to track the selection.
   */
  public void setEditEnabled(boolean b)
  {
    enabled = b;
    if (!b) {
      // A disabled clipboard reports a non-empty selection, which keeps copy and cut enabled.
      selectionEmpty = false;
      changeSupport.firePropertyChange("selectionEmpty", !selectionEmpty, selectionEmpty);
      unbindView(view.getEditor());
      if (NodeComponent.FLAG == 0) {
        return;
      }
    }
    bindView(view.getEditor());
  }

  private final class PasteAction extends AbstractAction implements PropertyChangeListener
  {
    private final ClipboardActions owner;

    PasteAction()
    {
      super("Paste");
      this.owner = ClipboardActions.this;
      // The paste action starts enabled only when the clipboard already holds data, and then
      // follows the "empty" events.
      setEnabled(!ClipboardActions.this.isEmpty());
      ClipboardActions.this.addChangeListener(this);
    }

    public void actionPerformed(ActionEvent evt)
    {
      int I = NodeComponent.FLAG;

      final GraphView graph = this.owner.getViewGraph();
      // A paste point left by the last copy or paste; without one, the paste goes to the default
      // Point2D.
      Point2D2 pasteLocation = (Point2D2) getValue("PASTE_LOCATION");
      if (pasteLocation == null) {
        pasteLocation = new Point2D2();
      }

      Editor editor = viewOf(this.owner).getEditor();
      if (editor instanceof GridEditor) {
        GridEditor dj = (GridEditor) editor;
        // A paste point outside the visible rectangle is replaced with the view's top-left, so
        // pasted nodes land where they can be seen.
        if (!dj.getVisibleRect().contains(pasteLocation.x, pasteLocation.y)) {
          pasteLocation = new Point2D2(dj.getViewLocation().getX(), dj.getViewLocation().getY());
        }
      }
      // The node count is taken before the paste, so the loop below can select exactly the nodes
      // added.
      int count = graph.nodeCount();
      Node2 target = null;
      Object policyValue = getValue("PASTE_TARGET_GROUP_POLICY");
      byte policy;
      // A policy stored on the action takes precedence over the owner's policy.
      if (policyValue instanceof Byte) {
        policy = (Byte) policyValue;
        if (I != 0) {
          policy = this.owner.getPastePolicy();
        }
      } else {
        policy = this.owner.getPastePolicy();
      }
      paste:
      {
        chosen:
        {
          switch (policy) {
            case FROM_VIEW: {
              Editor viewEditor = viewOf(this.owner).getEditor();
              GraphElement overlay;
              found:
              {
                if (viewEditor instanceof GridEditor) {
                  overlay = ((GridEditor) viewEditor).layoutAt(pasteLocation.getX(), pasteLocation.getY(), 1, false);
                  if (I == 0) {
                    break found;
                  }
                }
                overlay = new GraphElement(
                        graph, new PasteLayout().layout(graph, 1),
                        pasteLocation.getX(), pasteLocation.getY(), false);
              }
              HierarchyManager hm = graph.getHierarchy();
              // FROM_VIEW takes the first group node found at the paste location; if there is
              // none, the paste goes into no group.
              if (hm != null && overlay.hasNodes()) {
                Cursor2 pIt = overlay.getNodes();
                do {
                  if (!pIt.valid()) {
                    break chosen;
                  }
                  Node2 host = (Node2) pIt.current();
                  if (hm.isGroup(host)) {
                    target = host;
                    break chosen;
                  }
                  pIt.next();
                } while (I == 0);
                break;
              }
              break chosen;
            }
            case NEAREST_GROUP:
              break;
            default:
              break chosen;
          }
          // prefer the nearest group containing the location, else the nearest group at all
          boolean containsFound = false;
          double minDist = Double.POSITIVE_INFINITY;
          HierarchyManager hm = graph.getHierarchy();
          NodeCursor pIt = graph.selectedNodes();
          while (pIt.valid()) {
            Node2 host = pIt.current();
            if (I != 0) {
              break paste;
            }
            if (hm != null && hm.isGroup(host)) {
              NodeComponent osp = graph.getNodeComponent(host);
              if (containsFound) {
                if (osp.contains(pasteLocation.getX(), pasteLocation.getY())) {
                  double dist = pasteLocation.distanceTo(osp.getCenterX(), osp.getCenterY());
                  if (minDist > dist) {
                    minDist = dist;
                    target = host;
                  }
                }
              } else if (osp.contains(pasteLocation.getX(), pasteLocation.getY())) {
                minDist = pasteLocation.distanceTo(osp.getCenterX(), osp.getCenterY());
                target = host;
                containsFound = true;
              } else {
                double d = pasteLocation.distanceTo(osp.getCenterX(), osp.getCenterY());
                if (minDist > d) {
                  minDist = d;
                  target = host;
                }
              }
            }
            pIt.next();
            if (I != 0) {
              break;
            }
          }
        }
        this.owner.pasteAtInGroup(graph, target, pasteLocation.getX(), pasteLocation.getY());
        graph.unselectAll();
      }

      // The new nodes come last, so the walk goes back from the last node, one node per added
      // node, and selects each with its edges.
      NodeCursor pIt = graph.allNodes();
      pIt.toLast();

      for (; graph.nodeCount() > count; ) {
        graph.select(pIt.current(), true);
        graph.setEdgesSelected(pIt.current().outEdges(), true);
        count++;
        pIt.prev();
        if (I != 0) {
          return;
        }
        if (I != 0) {
          break;
        }
      }
      // The next paste point is moved on from this one, so repeated pastes do not stack on top of
      // each other.
      putValue("PASTE_LOCATION", this.owner.createPastePoint(pasteLocation.x, pasteLocation.y));
      graph.updateViews();
    }

    public void propertyChange(PropertyChangeEvent evt)
    {
      if (evt.getPropertyName().equals("empty")) {
        setEnabled(!this.owner.isEmpty());
      }
    }
  }

  private final class CopyAction extends AbstractAction implements PropertyChangeListener
  {
    private final ClipboardActions owner;

    CopyAction()
    {
      super("Copy");
      this.owner = ClipboardActions.this;
      setEnabled(!ClipboardActions.this.isSelectionEmpty());
      ClipboardActions.this.addChangeListener(this);
    }

    public void actionPerformed(ActionEvent evt)
    {
      final GraphView graph = this.owner.getViewGraph();
      graph.beginUpdate();
      NodeCursor pCursor = graph.selectedNodes();
      // The cursor is used up by the copy and reset so the bounds can be computed over the same
      // nodes.
      this.owner.updateGraph(graph, pCursor);
      pCursor.reset();
      Rectangle2D bounds = BoundsValidator.computeBounds(graph, pCursor);
      // The first paste after a copy is placed one step down and to the right of the copied
      // selection.
      this.owner.getPasteAction().putValue("PASTE_LOCATION",
              this.owner.createPastePoint(bounds.getX(), bounds.getY()));
      graph.endUpdate();
      graph.updateViews();
    }

    public void propertyChange(PropertyChangeEvent evt)
    {
      if (evt.getPropertyName().equals("selectionEmpty")) {
        setEnabled(evt.getNewValue().equals(Boolean.FALSE));
      }
    }
  }

  private final class CutAction extends AbstractAction implements PropertyChangeListener
  {
    private final ClipboardActions owner;

    CutAction()
    {
      super("Cut");
      this.owner = ClipboardActions.this;
      setEnabled(!ClipboardActions.this.isSelectionEmpty());
      ClipboardActions.this.addChangeListener(this);
    }

    public void actionPerformed(ActionEvent evt)
    {
      int I = NodeComponent.FLAG;

      final GraphView graph = this.owner.getViewGraph();
      graph.beginUpdate();
      // The selection is copied before any removal, so the clipboard holds the nodes that are
      // about to be deleted.
      this.owner.updateGraph(graph, graph.selectedNodes());
      NodeCursor iterator = graph.selectedNodes();
      for (; iterator.valid(); ) {
        graph.removeNode(iterator.current());
        iterator.next();
        if (I != 0) return;
        if (I != 0) {
          break;
        }
      }
      graph.endUpdate();
      graph.updateViews();
    }

    public void propertyChange(PropertyChangeEvent evt)
    {
      if (evt.getPropertyName().equals("selectionEmpty")) {
        setEnabled(evt.getNewValue().equals(Boolean.FALSE));
      }
    }
  }

  static boolean isViewEnabled(ClipboardActions clipboard)
  {
    return clipboard.enabled;
  }

  static Editor getCurrentEditor(ClipboardActions clipboard)
  {
    return clipboard.currentEditor;
  }

  static Editor setCurrentEditor(ClipboardActions clipboard, Editor editor)
  {
    clipboard.currentEditor = editor;
    return editor;
  }

  static EditorHost viewOf(ClipboardActions clipboard)
  {
    return clipboard.view;
  }
}
