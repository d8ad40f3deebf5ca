/*
 * Shows heap objects and the references between them as an editable Swing graph whose changes can
 * be undone. Each node is keyed either by a HeapObject or, for object-kind references, by the
 * HeapReference itself. refsByKey maps those keys back to nodes, while objectsByRef,
 * referencesByRef and edgeLabels map nodes and edges back to their data. Callers create a
 * GraphEdit and make it the controller's current edit while nodes and edges change, so each change
 * is recorded; they then install it and call rebuildGraph, which relabels, lays out and refits the
 * view. Path finding first searches the shown graph; if that fails it sends a path request, whose
 * answer arrives in onPathResult and is merged in as red edges.
 */
package com.zendeno.frontend.heapwalker.graph;

import app.algo.ShortestPaths;
import app.base.Node2;
import app.dragdrop.EdgeComponent;
import app.dragdrop.ElementStyle;
import app.dragdrop.GraphView;
import app.dragdrop.GraphElement;
import app.dragdrop.NodeComponent;
import com.welneria.framework.gui.SwingStyles;
import com.welneria.framework.util.HtmlExport;
import com.zendeno.core.session.FileFormat;
import com.zendeno.core.command.request.heap.PathBetweenRequest;
import com.zendeno.core.snapshot.PathBetweenResult;
import com.zendeno.core.model.ClassDescriptor;
import com.zendeno.core.model.ClassObject;
import com.zendeno.core.model.HeapObject;
import com.zendeno.core.model.HeapReference;
import com.zendeno.core.model.MethodInfo;
import com.zendeno.core.model.ArrayType;
import com.zendeno.core.heap.PathReference;
import com.zendeno.core.heap.ReferenceNames;
import com.zendeno.core.model.ReferenceTree;
import com.zendeno.core.model.ReferenceKind;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.MainPanel;
import com.zendeno.frontend.detail.MethodFormat;
import com.zendeno.frontend.detail.base.actions.ShowReferencesAction;
import com.zendeno.frontend.components.shared.graph.ExpansionState;
import com.zendeno.frontend.components.shared.graph.GraphEditBase;
import com.zendeno.frontend.components.shared.graph.GraphPanel;
import com.zendeno.frontend.heapwalker.graph.ObjectPathItem;
import com.zendeno.frontend.views.heapwalker.references.graph.panel.actions.AddObjectAction;
import com.zendeno.frontend.heapwalker.references.tree.actions.FindPathAction;
import com.zendeno.frontend.heapwalker.references.tree.actions.RemoveAllButSelectedAction;
import com.zendeno.frontend.heapwalker.references.tree.actions.RemoveItemAction;
import com.zendeno.frontend.heapwalker.references.tree.actions.RemoveUnconnectedAction;
import com.zendeno.frontend.views.common.StackFrameLoader;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Action;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class ReferenceGraphView
  extends GraphPanel
{
  /**
   * Node of each object node to its entry. The map is synchronized so that updateObjectLabels can
   * copy its entries while holding the map's own lock.
   */
  private final Map<Node2, ObjectEntry> objectsByRef = Collections.synchronizedMap(new HashMap());
  /**
   * Node of each reference node to its reference. Only object-kind references get their own node;
   * other references point at their item's object node.
   */
  private final Map<Node2, HeapReference> referencesByRef = new HashMap();
  /**
   * Reverse lookup from key to node, where a key is a HeapObject or an object-kind HeapReference.
   * It must stay in step with objectsByRef and referencesByRef, because keyOf, findEdge and
   * removeNode all resolve nodes through it.
   */
  private Map<Object, Node2> refsByKey = new HashMap();
  private HeapWalkerPanel owner;
  /**
   * Label text and source reference of each edge. The text tells apart edges that run between the
   * same two nodes, both when checking for duplicates and in findEdge.
   */
  private Map<app.base.Edge, ReferenceLabel> edgeLabels = new HashMap();
  /**
   * selectedColor marks objects picked by showObjects; nodes that held it are demoted to
   * focusColor on the next call, and isHighlighted treats both as selected.
   */
  private static final Color selectedColor = new Color(114, 161, 240);
  private static final Color focusColor = new Color(195, 212, 240);
  private static final Color gridColor = new Color(210, 210, 210);
  /**
   * Reference nodes are filled weakRefColor or strongRefColor depending on HeapReference.isStrong.
   */
  private static final Color weakRefColor = new Color(223, 166, 148);
  /**
   * Fill applied to class objects on each relabel, unless the node currently carries a selection
   * color.
   */
  private static final Color highlightColor = new Color(255, 228, 25);
  private static final Color strongRefColor = new Color(153, 204, 102);
  private static final char arrowChar = '→';
  /**
   * Falls back to the ASCII arrow when the default label font has no glyph for the Unicode arrow.
   */
  private static final String arrowText = UIManager.getFont("Label.font").canDisplay('→') ? "→" : "->";
  private PathFinder pathFinder;
  private GraphLayout layout;
  /**
   * Node of the second selected item while a server path request is running; onPathResult focuses
   * and centers on it, then clears it.
   */
  private Node2 pendingTarget;
  /**
   * One item per selected node, rebuilt by updateActions and handed to the controller.
   */
  private List<ObjectPathItem> pathItems;
  
  /**
   * Installs the custom layout and snapping, then widens and colors the default node and sets the
   * edge target style before any node is created.
   */
  public ReferenceGraphView(HeapWalkerPanel owner)
  {
    super(owner.getContext(), 1);
    this.owner = owner;
    this.layout = new GraphLayout(this);
    installLayout(this.layout);
    setSnapEnabled(true);
    
    GraphView graph = this.canvas.getGraph();
    NodeComponent defaults = graph.getDefaultNodeRealizer();
    // The default node is one and a half times its default width; edges point to the referee.
    defaults.setWidth(defaults.getWidth() * 1.5D);
    
    defaults.setFillColor(gridColor);
    graph.getDefaultEdgeRealizer().setTargetStyle(ElementStyle.STANDARD);
  }
  
  /**
   * Drops the selection before the view is reset, then empties all four lookup maps so that no
   * removed node can still resolve to an object, reference or label.
   */
  public void clearAll()
  {
    this.graphView.unselectAll();
    resetView();
    this.objectsByRef.clear();
    this.referencesByRef.clear();
    this.refsByKey.clear();
    this.edgeLabels.clear();
    this.pathItems = null;
    this.currentItem = null;
  }
  
  public void setShowLabels(boolean showLabels)
  {
    applyLabels(showLabels);
  }
  
  /**
   * Base for entries that can carry display text, used both for object nodes and for edges.
   */
  private static class LabelHolder
  {
    String label;
  }
  
  /**
   * Node data for a heap object. Its inherited label holds the full detail text that
   * updateObjectLabels shortened on the node, and elementText shows it as the tooltip.
   */
  private static class ObjectEntry
    extends ReferenceGraphView.LabelHolder
  {
    HeapObject object;
    
    private ObjectEntry(HeapObject object)
    {
      this.object = object;
    }
  }
  
  /**
   * Edge data: label is referenceText in HTML form and is compared to identify the edge, while
   * reference feeds the plain edgeText and the tooltip.
   */
  private static class ReferenceLabel
    extends ReferenceGraphView.LabelHolder
  {
    HeapReference reference;
    
    private ReferenceLabel(String label, HeapReference reference)
    {
      this.label = label;
      this.reference = reference;
    }
  }
  
  /**
   * Value record of one edge as seen by edits: the reference, its referrer and whether the edge
   * was drawn red as part of a found path.
   */
  private static class ReferenceEntry
  {
    HeapReference ref;
    HeapObject object;
    boolean expanded;
    
    public ReferenceEntry(HeapReference ref, HeapObject object, boolean expanded)
    {
      this.ref = ref;
      this.object = object;
      this.expanded = expanded;
    }
  }
  
  /**
   * Undoable graph change whose nodes are keyed by HeapObject or HeapReference. Besides the base
   * class's additions and removals, it keeps pending entries for edges that already existed and
   * were only recolored red by an expansion.
   */
  public class GraphEdit
    extends GraphEditBase<Object, ReferenceGraphView.ReferenceEntry>
  {
    /**
     * Existing edges turned red by this edit; undo paints them black and redo paints them red
     * again.
     */
    private List<ReferenceGraphView.ReferenceEntry> pendingEntries = new ArrayList();
    /**
     * Objects that showObjects had to create nodes for, as opposed to objects already shown.
     */
    private Set<Object> addedObjects = new HashSet();
    
    public GraphEdit() {}
    
    public void addPending(ReferenceGraphView.ReferenceEntry entry)
    {
      this.pendingEntries.add(entry);
    }
    
    /**
     * Returns the same key stored in refsByKey: the object for object nodes, otherwise the
     * reference, or null for an unknown node.
     */
    @Override
    protected Object keyOf(Node2 node)
    {
      HeapObject object = ReferenceGraphView.this.objectOf(node);
      return object != null ? object : ReferenceGraphView.this.referencesByRef.get(node);
    }
    
    /**
     * An edit that only recolored existing edges still counts as non-empty, so it is kept for
     * undo.
     */
    @Override
    public boolean isEmpty()
    {
      return (super.isEmpty()) && (this.pendingEntries.isEmpty());
    }
    
    /**
     * Undo reverses the recorded node and edge changes and then repaints the pending edges black.
     */
    @Override
    public void undo()
      throws CannotUndoException
    {
      super.undo();
      applyColor(Color.BLACK);
    }
    
    @Override
    public void redo()
      throws CannotRedoException
    {
      super.redo();
      applyColor(Color.RED);
    }
    
    /**
     * Recolors only the pending edges that can still be found; an entry whose nodes or matching
     * label are gone is skipped.
     */
    protected void applyColor(Color color)
    {
      List entries = new ArrayList();
      for (ReferenceGraphView.ReferenceEntry pending : this.pendingEntries)
      {
        app.base.Edge edge = findEdge(pending);
        if (edge != null)
        {
          EdgeComponent ec = ReferenceGraphView.this.graphView.getEdgeRealizer(edge);
          boolean active = Color.RED.equals(ec.getLineColor());
          entries.add(new ReferenceGraphView.ReferenceEntry(pending.ref, pending.object, active));
          ec.setLineColor(color);
        }
      }
    }
    
    /**
     * Applies one direction of the edit and returns snapshots that reverse it. Nodes are made
     * visible first so that the edges added next have both ends in place.
     */
    @Override
    protected Map<Object, GraphPanel.NodeSnapshot> applyChanges(List<Object> visibleNodes, List<Object> invisibleNodes, List<ReferenceGraphView.ReferenceEntry> visibleRefs, List<ReferenceGraphView.ReferenceEntry> invisibleRefs, Map<Object, GraphPanel.NodeSnapshot> snapshots)
    {
      for (Object visibleNode : visibleNodes) {
        if ((visibleNode instanceof HeapObject))
        {
          ReferenceGraphView.this.nodeForObject((HeapObject)visibleNode, null);
        }
        else
        {
          ReferenceGraphView.this.nodeForReference((HeapReference)visibleNode, null);
        }
      }
      for (ReferenceGraphView.ReferenceEntry entry : visibleRefs) {
        ReferenceGraphView.this.addReferenceInternal(entry.ref, entry.object, null, entry.expanded);
      }
      // Edges are removed before nodes, because findEdge locates them through refsByKey, which the
      // node step below empties.
      for (ReferenceGraphView.ReferenceEntry entry : invisibleRefs)
      {
        app.base.Edge edge = findEdge(entry);
        if (edge != null)
        {
          ReferenceGraphView.this.edgeLabels.remove(edge);
          ReferenceGraphView.this.graphView.removeEdge(edge);
        }
      }
      // Each removed node's state is snapshotted before removal, so a later call can restore its
      // color and expansion.
      Map<Object, GraphPanel.NodeSnapshot> undoActions = new HashMap();
      for (Object invisibleNode : invisibleNodes)
      {
        Node2 n = ReferenceGraphView.this.refsByKey.remove(invisibleNode);
        if (n != null)
        {
          NodeComponent nc = ReferenceGraphView.this.graphView.getRealizer(n);
          if ((nc instanceof GraphPanel.NodeItem)) {
            undoActions.put(invisibleNode, ((GraphPanel.NodeItem)nc).snapshot());
          }
          ReferenceGraphView.this.graphView.removeNode(n);
        }
      }
      // Restored nodes get their saved fill and expansion, and their current state is returned in
      // place of it, which makes undo and redo symmetric.
      if (snapshots != null) {
        for (Map.Entry<Object, GraphPanel.NodeSnapshot> entry : snapshots.entrySet())
        {
          Node2 n = ReferenceGraphView.this.refsByKey.get(entry.getKey());
          if (n != null)
          {
            NodeComponent nc = ReferenceGraphView.this.graphView.getRealizer(n);
            if ((nc instanceof GraphPanel.NodeItem))
            {
              GraphPanel.NodeItem item = (GraphPanel.NodeItem)nc;
              undoActions.put(entry.getKey(), item.snapshot());
              
              item.setFillColor(entry.getValue().getFillColor());
              item.setExpanded(entry.getValue().isExpanded());
              item.setExpansion(entry.getValue().getExpansion());
            }
          }
        }
      }
      // Relabels and relays the graph, then reselects the edit's focus object if it still has a
      // node.
      ReferenceGraphView.this.rebuildGraph(true);
      if (this.focusObject != null)
      {
        Node2 n = ReferenceGraphView.this.refsByKey.get(this.focusObject);
        if (n != null) {
          ReferenceGraphView.this.setNodeSelected(n, true);
        }
      }
      ReferenceGraphView.this.canvas.updateView();
      
      return undoActions;
    }
    
    /**
     * Finds the edge for an entry by going from the referenced item's node, or from the reference
     * node for object references, to the referrer's node and matching the label text. Both texts
     * null counts as a match. Returns null when either node or the edge is missing.
     */
    private app.base.Edge findEdge(ReferenceGraphView.ReferenceEntry entry)
    {
      Node2 to = ReferenceGraphView.this.refsByKey.get(entry.object);
      Node2 from;
      if (entry.ref.isObjectRef()) {
        from = ReferenceGraphView.this.refsByKey.get(entry.ref);
      } else {
        from = ReferenceGraphView.this.refsByKey.get(entry.ref.getItem());
      }
      if ((from != null) && (to != null))
      {
        String text = ReferenceGraphView.this.referenceText(entry.ref, true);
        for (app.base.EdgeCursor i = from.outEdges(); i.ok();)
        {
          app.base.Edge edge = i.edge();
          String labelText = ReferenceGraphView.this.edgeLabels.get(edge) != null ? ReferenceGraphView.this.edgeLabels.get(edge).label : null;
          if ((edge.target().equals(to)) && (((text == null) && (labelText == null)) || ((text != null) && (text.equals(labelText))))) {
            return edge;
          }
          i.advance();
        }
      }
      return null;
    }
  }
  
  /**
   * Adds one reference as a normal black edge; nodes for the referrer and the referenced item are
   * created when absent.
   */
  public void addReference(HeapReference ref, HeapObject referrer, GraphEdit edit)
  {
    addReferenceInternal(ref, referrer, edit, false);
  }
  
  /**
   * Creates any missing nodes, recording them in the edit when one is given, and draws an edge
   * from the referenced item's node, or the reference's own node, to the referrer's node. When a
   * matching edge already exists it is reused instead.
   */
  private void addReferenceInternal(HeapReference ref, HeapObject referrer, GraphEdit edit, boolean expanded)
  {
    if (ref == null) {
      throw new IllegalArgumentException("reference must not be null");
    }
    GraphView gv = this.canvas.getGraph();
    Node2 fromNode = nodeForObject(referrer, edit);
    Node2 toNode = nodeForReference(ref, edit);
    
    String text = referenceText(ref, true);
    boolean isDuplicate = false;
    
    // an edge with the same label to the same object is not added twice
    for (app.base.EdgeCursor i = toNode.outEdges(); (i.ok()) && (!isDuplicate);)
    {
      app.base.Edge edge = i.edge();
      ReferenceLabel edgeRef = this.edgeLabels.get(edge);
      String edgeText = edgeRef != null ? edgeRef.label : null;
      isDuplicate = (edge.target().equals(fromNode)) && (((text == null) && (edgeText == null)) || ((text != null) && (text.equals(edgeText))));
      // For a path merge into an existing black edge, the edge is turned red and recorded as
      // pending, so undo can turn it black again. Without an edit the color is left unchanged.
      if ((expanded) && (isDuplicate))
      {
        EdgeComponent ec = gv.getEdgeRealizer(edge);
        if ((edit != null) && (Color.BLACK.equals(ec.getLineColor())))
        {
          edit.addPending(new ReferenceEntry(ref, referrer, false));
          ec.setLineColor(Color.RED);
        }
      }
      i.advance();
    }
    if (!isDuplicate)
    {
      // The edge source is the referenced side and the target is the referrer, matching findEdge
      // and removeEdges.
      app.base.Edge edge = gv.createEdge(toNode, fromNode);
      this.edgeLabels.put(edge, new ReferenceLabel(text, ref));
      if (expanded) {
        gv.getEdgeRealizer(edge).setLineColor(Color.RED);
      }
      if (edit != null) {
        // Recorded with its red flag, so that replaying the edit draws the edge in the same color.
        edit.recordAddition(new ReferenceEntry(ref, referrer, expanded));
      }
    }
  }
  
  /**
   * Shows the given objects as selected, creating nodes where needed, and expands each one in the
   * directions the controller knows about for it. All color and expansion changes go into one
   * edit.
   */
  public void showObjects(List<HeapObject> objects)
  {
    GraphView gv = this.canvas.getGraph();
    
    GraphEdit edit = newEdit();
    // Only a single object becomes the edit's focus; with several, none is focused.
    if (objects.size() == 1) {
      edit.setFocusObject(objects.get(0));
    }
    // The previous selection is recorded before it is demoted to focusColor, so undo restores the
    // stronger color.
    for (Node2 n : this.objectsByRef.keySet())
    {
      NodeComponent nc = gv.getRealizer(n);
      if (nc.getFillColor().equals(selectedColor))
      {
        if ((nc instanceof GraphPanel.NodeItem)) {
          edit.recordNode(n, (GraphPanel.NodeItem)nc);
        }
        nc.setFillColor(focusColor);
      }
    }
    // While this edit is the controller's current edit, the expansions below add their nodes and
    // edges into it; it is reset to null before installing.
    HeapGraphController controller = this.owner.getController();
    controller.setCurrentEdit(edit);
    for (HeapObject ho : objects)
    {
      Node2 n = this.refsByKey.get(ho);
      GraphPanel.NodeItem ni;
      // A new node is recorded as added by nodeForObject; an existing one is recorded before it is
      // recolored.
      if (n == null)
      {
        n = nodeForObject(ho, edit);
        ni = (GraphPanel.NodeItem)gv.getRealizer(n);
        edit.addedObjects.add(ho);
      }
      else
      {
        ni = (GraphPanel.NodeItem)gv.getRealizer(n);
        edit.recordNode(n, ni);
      }
      ni.setFillColor(selectedColor);
      edit.recordNode(n, ni);
      int index;
      // A negative index means the controller has no outgoing data for the object, so it is left
      // unexpanded; the incoming check below works the same way.
      if ((index = controller.indexOfOutgoing(ho)) >= 0)
      {
        ni.setExpanded(true);
        controller.updateOutgoing(ho, index, 0);
      }
      if ((index = controller.indexOfIncoming(ho)) >= 0)
      {
        ni.setExpansion(ExpansionState.FULL);
        controller.updateIncoming(ho, index, 0);
      }
    }
    controller.setCurrentEdit(null);
    
    installEdit(edit);
    rebuildGraph(true);
    // With objects, the view centers on the first one. With none, it fits the bounding box with a
    // 50-unit margin on every side; for example, bounds (0,0,200,100) become the world rectangle
    // (-50,-50,300,200).
    if (objects.size() > 0)
    {
      centerOn(nodeForObject(objects.get(0), edit));
    }
    else
    {
      Rectangle bounds = gv.getBoundingBox();
      this.canvas.setCenter(bounds.getCenterX(), bounds.getCenterY());
      this.canvas.setWorldRect((int)bounds.getX() - 50, (int)bounds.getY() - 50, (int)bounds.getWidth() + 100, (int)bounds.getHeight() + 100);
    }
    this.canvas.updateView();
  }
  
  public void addReferences(Collection<HeapReference> refs, HeapObject referrer, GraphEdit edit)
  {
    for (HeapReference ref : refs) {
      addReference(ref, referrer, edit);
    }
  }
  
  /**
   * Walks the tree depth-first and adds each child's reference with the parent object as referrer.
   */
  public void addReferenceTree(ReferenceTree tree, HeapObject parentObject, GraphEdit edit)
  {
    for (Iterator i = tree.getChildren().iterator(); i.hasNext();)
    {
      ReferenceTree node = (ReferenceTree)i.next();
      HeapReference ref = (HeapReference)node.getInfo();
      addReference(ref, parentObject, edit);
      // Only references to heap items recurse, with the item as the next referrer; object-kind
      // references become leaf nodes.
      if (!ref.isObjectRef()) {
        addReferenceTree(node, ref.getItem(), edit);
      }
    }
  }
  
  /**
   * Relayouts with labels and repaints, without creating an edit.
   */
  public void refreshGraph()
  {
    rebuildGraph(true);
    repaint();
  }
  
  public HeapWalkerPanel getOwner()
  {
    return this.owner;
  }
  
  /** The panel the graph is shown in, whose frame is the session's window. */
  protected HeapWalkerPanel getHostWindow()
  {
    return this.owner;
  }
  
  public GraphLayout getGraphLayout()
  {
    return this.layout;
  }
  
  /**
   * Exports the graph through the base class and then appends the owner exporter's part to the
   * same items.
   */
  @Override
  public void exportItems(List items)
  {
    super.exportItems(items);
    
    this.owner.getExporter().exportItems(items);
  }
  
  @Override
  public void writeExport(PrintWriter out, File folder)
  {
    super.writeExport(out, folder);
    
    this.owner.getExporter().writeExport(out, folder);
  }
  
  /**
   * Replaces the Unicode arrow with ASCII, so "a → b" becomes "a -> b"; null stays null.
   */
  @Override
  protected String normalizeText(String s)
  {
    return s != null ? s.replaceAll("→", "->") : null;
  }
  
  /**
   * Recomputes the path items sent to the controller and enables the owner's actions for the
   * current focus and selection.
   */
  @Override
  protected void updateActions(boolean focusChanged)
  {
    Node2 focusNode = getFocusedNode();
    boolean dupClass = false;
    
    Collection<Node2> selectedNodes = getSelectedNodes();
    // One item per selected node: object nodes supply the object and a null reference, reference
    // nodes supply a null object and their reference.
    this.pathItems = new ArrayList(selectedNodes.size());
    for (Node2 node : selectedNodes)
    {
      HeapObject object = objectOf(node);
      this.pathItems.add(new ObjectPathItem(object, this.referencesByRef.get(node)));
      // A selected reference node has no object and disables path finding.
      if (object == null) {
        dupClass = true;
      }
    }
    this.owner.getController().setPathItems(this.pathItems);
    HeapObject focusObject = objectOf(focusNode);
    boolean nodeSelected = (focusObject != null) && (!isHeadless());
    
    this.owner.getShowReferencesAction().setEnabled(nodeSelected);
    this.owner.getExpandAction().setEnabled(nodeSelected);
    // The kind check runs only when nodeSelected is true, so focusObject is never null there;
    // referrers are offered just for class instances, object arrays and concrete classes.
    this.owner.getShowReferrersAction().setEnabled((nodeSelected) && ((focusObject.getKind() == ArrayType.INSTANCE_OF_CLASS) || (focusObject.getKind() == ArrayType.OBJECT_ARRAY) || (focusObject.getKind() == ArrayType.CONCRETE_CLASS)));
    
    this.owner.getRemoveAllButSelectedAction().setEnabled((focusNode != null) && (!isHeadless()));
    
    this.owner.getClearAction().setEnabled((focusNode != null) && (!isHeadless()));
    
    this.owner.getRemoveItemAction().setEnabled(nodeSelected);
    // Path finding needs exactly two selected nodes, both objects, with an object node in focus.
    this.owner.getFindPathAction().setEnabled((nodeSelected) && (!dupClass) && (selectedNodes.size() == 2));
  }
  
  @Override
  protected String getTitle()
  {
    return "Heap walker - Reference Graph";
  }
  
  /**
   * Object nodes are written by name; any other node falls back to the base class text.
   */
  @Override
  protected void appendNodeText(StringBuilder text, Node2 node)
  {
    ObjectEntry entry = this.objectsByRef.get(node);
    if (entry != null) {
      appendObjectName(text, entry.object);
    } else {
      super.appendNodeText(text, node);
    }
  }
  
  /**
   * Class objects print as "class " followed by the class name; other objects use their describe
   * text for the main panel's objects.
   */
  private void appendObjectName(StringBuilder text, HeapObject object)
  {
    if ((object instanceof ClassObject))
    {
      ClassObject ho = (ClassObject)object;
      text.append("class ");
      HtmlExport.append(text, ho.getClassDescriptor().getName(), false, false);
    }
    else
    {
      HtmlExport.append(text, object.describe(getHostWindow().getFrame().getMainPanel().getObjects()), false, false);
    }
  }
  
  /**
   * Plain-text edge label, for edges whose recorded reference is non-null; otherwise null.
   */
  @Override
  protected String edgeText(app.base.Edge edge)
  {
    ReferenceLabel refLabel = this.edgeLabels.get(edge);
    if ((refLabel != null) && (refLabel.reference != null)) {
      return referenceText(refLabel.reference, false);
    }
    return null;
  }
  
  /**
   * Builds the tooltip for an edge or a node. Returns null when nothing applies, for example a
   * node that is neither an object nor a local Java frame reference.
   */
  @Override
  protected String elementText(GraphElement element)
  {
    app.base.Edge edge = element.getHitEdge();
    if (edge != null)
    {
      ReferenceLabel refLabel = this.edgeLabels.get(edge);
      if ((refLabel != null) && (refLabel.label != null))
      {
        StringBuilder text = new StringBuilder();
        // The stored label may already be HTML; the prefix is added only when it is missing.
        if (!refLabel.label.startsWith("<html>")) {
          text.append("<html>");
        }
        text.append(refLabel.label);
        // For references to heap items, an extra "of" line names the node picked by the true flag;
        // every edge then gets an arrow line for the node picked by false.
        if (!refLabel.reference.isObjectRef()) {
          appendEdgeNode(text, edge, true, "<br>of ");
        }
        appendEdgeNode(text, edge, false, "<br>" + arrowText + " ");
        return text.toString();
      }
    }
    else if (element.getHitNode() != null)
    {
      ObjectEntry entry = this.objectsByRef.get(element.getHitNode());
      if (entry != null)
      {
        // With sizes shown, non-simple objects get an HTML tooltip of name plus stored detail. In
        // all other cases the stored detail alone is returned, which is null when the node text
        // was not shortened.
        if ((this.owner.getController().isShowSizes()) && (!entry.object.getKind().isSimple()))
        {
          StringBuilder text = new StringBuilder();
          text.append("<html>");
          appendObjectName(text, entry.object);
          if (entry.label != null)
          {
            text.append("<br>");
            HtmlExport.append(text, entry.label, false, false);
          }
          return text.toString();
        }
        return entry.label;
      }
      HeapReference ref = this.referencesByRef.get(element.getHitNode());
      // Java frame reference nodes show their stack frames or method location.
      if ((ref != null) && (ref.getKind() == ReferenceKind.JAVA_FRAME))
      {
        List elements;
        // Stack frames are fetched only for HPROF sessions and only when the reference has a frame
        // id; a null result falls through to the method location.
        if ((isHprofSource()) && (ref.getFrameId() != null) && ((elements = getOwner().getContext().getStackFrames(ref.getFrameId().longValue(), ref.getLine())) != null))
        {
          StringBuilder text = new StringBuilder("<html>");
          text.append(StackFrameLoader.formatFrames(getOwner().getFrame().getMainPanel(), elements, "<br>", false, true, 20));
          return text.toString();
        }
        StringBuilder text = new StringBuilder();
        // Location text uses full names and line numbers; it stays empty when the method is
        // unknown.
        appendLocation(text, ref, "", new MethodFormat.Options().setFullNames(true).setLineNumbers(true));
        return text.toString();
      }
    }
    return null;
  }
  
  private boolean isHprofSource()
  {
    return getOwner().getFrame().getSessionController().getSessionKind() == FileFormat.HPROF;
  }
  
  /**
   * Double activation on a node with no incoming edges shows its referrers; otherwise it shows its
   * references. Each is run only if that action is enabled.
   */
  @Override
  protected void activateSelected()
  {
    Node2 focusNode = getFocusedNode();
    if ((focusNode != null) && (!isHeadless())) {
      if (focusNode.inDegree() == 0)
      {
        if (this.owner.getShowReferrersAction().isEnabled()) {
          this.owner.getShowReferrersAction().actionPerformed(new ActionEvent(this, 0, null));
        }
      }
      else if (this.owner.getShowReferencesAction().isEnabled()) {
        this.owner.getShowReferencesAction().actionPerformed(new ActionEvent(this, 0, null));
      }
    }
  }
  
  /**
   * Dispatches graph actions. The two object actions need an object in focus, while the removal
   * and path actions work on the whole selection. Nothing runs while headless.
   */
  @Override
  protected void handleAction(Node2 focusNode, final LinkedHashSet selection, Action action)
  {
    if (isHeadless()) {
      return;
    }
    HeapObject focusObject = objectOf(focusNode);
    if (focusObject != null) {
      if ((action instanceof ShowReferencesAction))
      {
        applyExpansion(focusNode, (ShowReferencesAction)action, focusObject);
      }
      else if ((action instanceof AddObjectAction))
      {
        // The controller's focus change records into this edit, which names the object as focus.
        GraphEdit edit = newEdit();
        edit.setFocusObject(focusObject);
        this.owner.getController().setCurrentEdit(edit);
        this.owner.getController().focusObject(focusObject);
      }
    }
    if ((action instanceof RemoveItemAction))
    {
      GraphEdit edit = newEdit();
      // Every selected node is removed within one edit, and the focus is restored on undo only
      // when a single node was removed.
      for (Node2 n : (LinkedHashSet<Node2>)selection) {
        removeNode(n, edit, selection.size() == 1);
      }
      installEdit(edit);
    }
    else if ((action instanceof RemoveUnconnectedAction))
    {
      removeUnconnected((Collection)selection);
    }
    else if ((action instanceof RemoveAllButSelectedAction))
    {
      removeAllExcept(selection);
    }
    else if ((action instanceof FindPathAction))
    {
      // Path highlighting is queued on the event queue rather than run inside the action handler.
      EventQueue.invokeLater(new Runnable()
      {
        @Override
        public void run()
        {
          ReferenceGraphView.this.highlightPath(selection);
        }
      });
    }
  }
  
  /**
   * Removes a node, its edges and its lookup entries, recording all of them in currentEdit. The
   * node's state is recorded before the edges go, so undo restores it together with its edges.
   */
  protected void removeNode(Node2 ref, GraphEdit currentEdit, boolean addFocus)
  {
    // A node is looked up as a reference node first; only if that fails is it treated as an object
    // node, whose object then serves as the key.
    Object refKey = this.referencesByRef.remove(ref);
    
    HeapObject refObject = null;
    if (refKey == null)
    {
      ObjectEntry entry = this.objectsByRef.remove(ref);
      if (entry != null)
      {
        refObject = entry.object;
        refKey = refObject;
      }
    }
    if (addFocus) {
      currentEdit.setFocusObject(refKey);
    }
    currentEdit.recordNode(refKey, this.graphView.getRealizer(ref));
    
    // Incoming edges take the removed object as referrer. Outgoing edges take their target's
    // object, which has to be looked up per edge.
    removeEdges(ref.inEdges(), refObject, currentEdit);
    removeEdges(ref.outEdges(), null, currentEdit);
    
    // The key mapping is dropped before the view node goes, so refsByKey never points at a removed
    // node.
    this.refsByKey.remove(refKey);
    removeNodeFromView(ref);
  }
  
  /**
   * Single factory for edits, so the base class and this view always create the same kind.
   */
  protected GraphEdit newEdit()
  {
    return new GraphEdit();
  }
  
  /**
   * Removes every edge under the cursor. Each end node is recorded and then marked not fully
   * expanded, since its shown neighbors change. Each labeled edge is recorded with its red flag so
   * undo can redraw it.
   */
  private void removeEdges(app.base.EdgeCursor cursor, HeapObject inObject, GraphEdit currentEdit)
  {
    GraphView gv = this.canvas.getGraph();
    while (cursor.ok())
    {
      app.base.Edge edge = cursor.edge();
      GraphPanel.NodeItem srcNode = (GraphPanel.NodeItem)gv.getRealizer(edge.source());
      currentEdit.recordNode(edge.source(), srcNode);
      srcNode.setExpansion(ExpansionState.UNEXPANDED);
      GraphPanel.NodeItem tgtNode = (GraphPanel.NodeItem)gv.getRealizer(edge.target());
      currentEdit.recordNode(edge.target(), tgtNode);
      tgtNode.setExpanded(false);
      // The label is removed from edgeLabels before the edge itself is deleted.
      ReferenceLabel label = this.edgeLabels.remove(edge);
      if (label != null) {
        currentEdit.recordRemoval(new ReferenceEntry(label.reference, inObject != null ? inObject : objectOf(edge.target()), Color.RED.equals(gv.getEdgeRealizer(edge).getLineColor())));
      }
      gv.removeEdge(edge);
      cursor.advance();
    }
  }
  
  /**
   * Expands one object node in the directions the action asks for, in one edit, and refreshes the
   * actions afterwards.
   */
  private void applyExpansion(Node2 n, ShowReferencesAction options, HeapObject object)
  {
    GraphEdit edit = newEdit();
    GraphPanel.NodeItem item = (GraphPanel.NodeItem)this.canvas.getGraph().getRealizer(n);
    edit.recordNode(n, item);
    
    int index;
    
    HeapGraphController controller = this.owner.getController();
    controller.setCurrentEdit(edit);
    // If the controller has no index for a requested direction, the method returns before
    // installing the edit, so nothing is rebuilt.
    if (options.isOutgoing()) {
      if ((index = controller.indexOfOutgoing(object)) >= 0)
      {
        item.setExpanded(true);
        controller.updateOutgoing(object, index, 0);
      }
      else
      {
        return;
      }
    }
    if (options.isIncoming()) {
      if ((index = controller.indexOfIncoming(object)) >= 0)
      {
        item.setExpansion(ExpansionState.FULL);
        controller.updateIncoming(object, index, 0);
      }
      else
      {
        return;
      }
    }
    controller.setCurrentEdit(null);
    edit.setFocusObject(object);
    
    installEdit(edit);
    rebuildGraph(true);
    showPathsOrRefresh();
  }
  
  /**
   * Object-kind references get their own node, created once per reference and colored by strength;
   * any other reference resolves to the node of the object it points at.
   */
  private Node2 nodeForReference(HeapReference ref, GraphEdit edit)
  {
    if (ref.isObjectRef())
    {
      Node2 node = this.refsByKey.get(ref);
      if (node == null)
      {
        node = addNodeWithLabel(describeReference(ref));
        if (edit != null) {
          edit.recordAdded(ref);
        }
        // Both maps are filled together so that lookups by node and by key agree.
        this.referencesByRef.put(node, ref);
        
        this.refsByKey.put(ref, node);
        
        GraphPanel.NodeItem item = (GraphPanel.NodeItem)this.graphView.getRealizer(node);
        if (ref.isStrong()) {
          item.setFillColor(strongRefColor);
        } else {
          item.setFillColor(weakRefColor);
        }
        refreshNode(item);
        
        // A reference node has nothing left to expand, so it starts fully expanded.
        item.setExpanded(true);
        item.setExpansion(ExpansionState.FULL);
      }
      return node;
    }
    return nodeForObject(ref.getItem(), edit);
  }
  
  /**
   * Builds the multi-line label of a local reference node: the kind title, " of " plus a frame
   * label when the frame id is non-zero, then " in" and the method location. The location is HTML
   * when sizes are shown.
   */
  private String referenceLabel(HeapReference ref)
  {
    StringBuilder text = new StringBuilder(ref.getKind().getTitle());
    if ((ref.getFrameId() != null) && (ref.getFrameId().longValue() != 0L))
    {
      String objLabel = ReferenceNames.labelFor(ref.getFrameId(), getHostWindow().getFrame().getMainPanel().getMethodStats());
      if ((objLabel != null) && (!objLabel.isEmpty())) {
        text.append(" of ").append(objLabel);
      }
    }
    appendLocation(text, ref, " in\n", new MethodFormat.Options().setHtml(this.owner.getController().isShowSizes()).setSeparator("\n").setFullNames(true));
    
    return text.toString();
  }
  
  /**
   * Appends pre and the formatted method only when the method id is non-zero and the method is
   * known; otherwise the text is left unchanged.
   */
  private void appendLocation(StringBuilder text, HeapReference ref, String pre, MethodFormat.Options options)
  {
    Long methodId = ref.getMethodId();
    MainPanel main = getHostWindow().getFrame().getMainPanel();
    if ((methodId != null) && (methodId.longValue() != 0L) && (main.getMethodInfos() != null))
    {
      MethodInfo method = main.getMethodInfos().get(methodId);
      if (method != null)
      {
        text.append(pre);
        
        MethodFormat.append(options, text, method.getDisplayName(), method, -1, main);
      }
    }
  }
  
  /**
   * Local references start with an empty label, which updateReferenceLabels replaces on the next
   * rebuild; other kinds show their resolved field text.
   */
  private String describeReference(HeapReference ref)
  {
    MainPanel wnd = getHostWindow().getFrame().getMainPanel();
    if (ref.getKind().isLocal()) {
      return "";
    }
    return ref.getField().resolve(wnd.getObjects(), wnd.getMethodInfos(), wnd.getMethodStats()).getText();
  }
  
  /**
   * Identifying text for a reference's edge: the resolved field text for object references,
   * otherwise the item's name for the field, or null when there is no item. The html flag only
   * affects the second case.
   */
  private String referenceText(HeapReference ref, boolean html)
  {
    if (ref.isObjectRef())
    {
      MainPanel wnd = getHostWindow().getFrame().getMainPanel();
      return ref.getField().resolve(wnd.getObjects(), wnd.getMethodInfos(), wnd.getMethodStats()).getText();
    }
    HeapObject object = ref.getItem();
    if (object != null) {
      return object.referenceName(ref.getField(), html);
    }
    return null;
  }
  
  /**
   * Returns the object's node, creating it with an empty label on first use; updateObjectLabels
   * fills in the label on the next rebuild.
   */
  private Node2 nodeForObject(HeapObject object, GraphEdit edit)
  {
    Node2 n = this.refsByKey.get(object);
    if (n == null)
    {
      if (edit != null) {
        edit.recordAdded(object);
      }
      n = addNodeWithLabel("");
      this.objectsByRef.put(n, new ObjectEntry(object));
      
      this.refsByKey.put(object, n);
      
      GraphPanel.NodeItem item = (GraphPanel.NodeItem)this.graphView.getRealizer(n);
      refreshNode(item);
      // Objects that cannot be expanded are marked fully expanded right away.
      if (!object.isExpandable()) {
        item.setExpansion(ExpansionState.FULL);
      }
    }
    return n;
  }
  
  /**
   * Refreshes the actions and the view on the Swing event thread: it runs at once when already
   * there, otherwise later.
   */
  public void showPathsOrRefresh()
  {
    Runnable task = new Runnable()
    {
      @Override
      public void run()
      {
        ReferenceGraphView.this.updateActions(false);
        ReferenceGraphView.this.canvas.updateView();
      }
    };
    if (SwingUtilities.isEventDispatchThread()) {
      task.run();
    } else {
      SwingUtilities.invokeLater(task);
    }
  }
  
  /**
   * Rewrites the label of every object node, and sets highlightColor on class objects that are not
   * selected, then relabels the reference nodes.
   */
  private void updateObjectLabels()
  {
    List<Map.Entry<Node2, ObjectEntry>> objectEntries = new ArrayList();
    // The entries are copied under the map's lock and the labels built from the copy, so the loop
    // does not hold the lock.
    synchronized (this.objectsByRef)
    {
      objectEntries.addAll(this.objectsByRef.entrySet());
    }
    boolean showSizes = this.owner.getController().isShowSizes();
    for (Map.Entry<Node2, ObjectEntry> entry : objectEntries)
    {
      Node2 n = entry.getKey();
      NodeComponent nc = this.canvas.getGraph().getRealizer(n);
      boolean special = isHighlighted(nc);
      HeapObject object = entry.getValue().object;
      StringBuilder text = new StringBuilder();
      if ((object instanceof ClassObject))
      {
        ClassObject ho = (ClassObject)object;
        text.append("class ");
        MethodFormat.appendName(text, ho.getClassDescriptor().getName(), showSizes);
        if (!special) {
          nc.setFillColor(highlightColor);
        }
      }
      else
      {
        MethodFormat.appendName(text, object.describe(getHostWindow().getFrame().getMainPanel().getObjects()), showSizes);
      }
      if (object.isNameAvailable())
      {
        String detail = this.owner.getContext().getObjectName(object);
        if (this.owner.getController().isShowExtra()) {
          text.append(" ").append(this.owner.getExporter().formatExtra(object));
        }
        if (detail != null)
        {
          // long details are shortened on the node, the full text goes to the tooltip
          String tipDescription = detail;
          // The cut length is at least 40 and at least the node's current text length. For
          // example, a 17-character name gives a limit of 40, so a 60-character detail shows its
          // first 40 characters plus "...". Above 150 characters the tooltip copy is cut to 150 as
          // well.
          int maxLen = Math.max(40, text.length());
          if (tipDescription.length() > maxLen)
          {
            tipDescription = tipDescription.substring(0, maxLen) + "...";
            if (detail.length() > 150) {
              detail = detail.substring(0, 150) + "...";
            }
            entry.getValue().label = detail;
          }
          text.append("\n").append(tipDescription);
        }
      }
      else if (this.owner.getController().isShowExtra())
      {
        text.append("\n").append(this.owner.getExporter().formatExtra(object));
      }
      setNodeLabel(nc, text.toString());
      refreshNode(nc);
    }
    updateReferenceLabels();
  }
  
  /**
   * Rebuilds the labels of local reference nodes only, from a copy of the map taken under its
   * lock; nodes without a realizer are skipped.
   */
  private void updateReferenceLabels()
  {
    List<Map.Entry<Node2, HeapReference>> refEntries = new ArrayList();
    synchronized (this.referencesByRef)
    {
      refEntries.addAll(this.referencesByRef.entrySet());
    }
    for (Map.Entry<Node2, HeapReference> entry : refEntries) {
      if (entry.getValue().getKind().isLocal())
      {
        Node2 n = entry.getKey();
        NodeComponent nc = this.canvas.getGraph().getRealizer(n);
        if (nc != null)
        {
          setNodeLabel(nc, referenceLabel(entry.getValue()));
          refreshNode(nc);
        }
      }
    }
  }
  
  /**
   * True for nodes filled with either selection color.
   */
  private boolean isHighlighted(NodeComponent nc)
  {
    return (nc.getFillColor().equals(selectedColor)) || (nc.getFillColor().equals(focusColor));
  }
  
  /**
   * Relabels all nodes through runTask, lays out the graph, then refits the world rectangle on the
   * Swing event thread. runTask's last argument is true when labels are off or the graph has fewer
   * than 3000 nodes.
   */
  public void rebuildGraph(boolean showLabels)
  {
    runTask(new Runnable()
    {
      @Override
      public void run()
      {
        ReferenceGraphView.this.updateObjectLabels();
      }
    }, "Generating graph", (!showLabels) || (this.graphView.nodeCount() < 3000));
    try
    {
      layoutGraph(showLabels);
    }
    catch (RuntimeException e) {}
    SwingStyles.runOnEdt(new Runnable()
    {
      @Override
      public void run()
      {
        // The world rectangle is cleared and recomputed from the content, then grown by 50 on each
        // side; for example, bounds (10,20,300,200) become (-40,-30,400,300).
        ReferenceGraphView.this.canvas.setWorldRect(0, 0, 0, 0);
        ReferenceGraphView.this.canvas.updateBounds();
        Rectangle bounds = ReferenceGraphView.this.canvas.getWorldRect();
        ReferenceGraphView.this.canvas.setWorldRect((int)bounds.getX() - 50, (int)bounds.getY() - 50, (int)bounds.getWidth() + 100, (int)bounds.getHeight() + 100);
      }
    });
  }
  
  /**
   * Class of the focused object, or for a direct-frame reference the class object found by its
   * frame id; null when neither applies.
   */
  public ClassDescriptor getSelectedClass()
  {
    ClassDescriptor descriptor = null;
    Node2 focusNode = getFocusedNode();
    HeapObject object = objectOf(focusNode);
    if (object != null)
    {
      descriptor = object.getClassDescriptor();
    }
    else
    {
      HeapReference ref = this.referencesByRef.get(focusNode);
      if ((ref != null) && (ref.getKind().isDirectFrame())) {
        descriptor = getHostWindow().getFrame().getMainPanel().getObject(ref.getFrameId());
      }
    }
    return descriptor;
  }
  
  // every edge has the same weight in the path search
  private static final app.base.Provider unitCost = new app.util.DoubleValueMapper()
  {
    @Override
    public double doubleValue(Object obj)
    {
      return 1.0D;
    }
  };
  
  /**
   * Colors the shortest path between the two selected object nodes red, after resetting every edge
   * to black. When the shown graph has no path, a server request is started instead.
   */
  public void highlightPath(LinkedHashSet<Node2> selection)
  {
    GraphView gv = this.canvas.getGraph();
    for (app.base.EdgeCursor i = gv.edges(); i.ok();)
    {
      gv.getEdgeRealizer(i.edge()).setLineColor(Color.BLACK);
      i.advance();
    }
    Iterator it;
    Node2 from;
    Node2 to;
    // The first and second nodes follow the selection's insertion order; a selection of another
    // size, or one containing a reference node, only clears the colors.
    if (selection.size() == 2)
    {
      it = selection.iterator();
      from = (Node2)it.next();
      to = (Node2)it.next();
      HeapObject fromObj = objectOf(from);
      HeapObject toObj = objectOf(to);
      if ((fromObj != null) && (toObj != null))
      {
        // Three searches are tried in order: directed from first to second, directed back, then
        // undirected; the first with edges wins.
        app.base.EdgeList edgeList = ShortestPaths.shortestPath(gv, from, to, true, unitCost);
        if (edgeList.size() == 0) {
          edgeList = ShortestPaths.shortestPath(gv, to, from, true, unitCost);
        }
        if (edgeList.size() == 0) {
          edgeList = ShortestPaths.shortestPath(gv, to, from, false, unitCost);
        }
        if (edgeList.size() == 0)
        {
          // The path finder is created once and reused; while it is busy, no second request is
          // sent.
          if (this.pathFinder == null) {
            this.pathFinder = new PathFinder(this.owner.getContext());
          }
          this.pathFinder.setOpen(true);
          if (!this.pathFinder.isBusy())
          {
            // The target is remembered so that onPathResult can focus and center on it after
            // merging the result.
            this.pendingTarget = to;
            PathBetweenRequest request = new PathBetweenRequest(fromObj.getId(), toObj.getId(), this.pathFinder.getMaxDepth(), this.pathFinder.isIncludeWeak(), this.pathFinder.isIncludeSoft(), this.pathFinder.getMaxPaths(), this.pathFinder.isIncludeStatic());
            
            this.owner.getContext().startPathRequest(request);
          }
        }
        else
        {
          for (app.base.EdgeCursor i = edgeList.edges(); i.ok();)
          {
            gv.getEdgeRealizer(i.edge()).setLineColor(Color.RED);
            i.advance();
          }
          this.canvas.updateView();
        }
      }
    }
  }
  
  /**
   * Object behind a node, or null for reference nodes, unknown nodes and null.
   */
  protected HeapObject objectOf(Node2 n)
  {
    ObjectEntry ref = this.objectsByRef.get(n);
    return ref == null ? null : ref.object;
  }
  
  /**
   * Handles the answer to a path request. Cancelled, not-found and empty results clear the pending
   * target; a cancelled result also shows the out-of-memory warning and an empty path shows a
   * message. A found path is merged as red edges in one edit.
   */
  public void onPathResult(PathBetweenResult result)
  {
    List<PathReference> refs = result.getPath();
    if (result.isCancelled())
    {
      SwingUtilities.invokeLater(new Runnable()
      {
        @Override
        public void run()
        {
          FrontendUi.showOutOfMemoryWarning();
        }
      });
      this.pendingTarget = null;
    }
    else if (result.isNotFound())
    {
      this.pendingTarget = null;
    }
    else if (refs == null)
    {
      SwingUtilities.invokeLater(new Runnable()
      {
        @Override
        public void run()
        {
          FrontendUi.showMessage(ReferenceGraphView.this.getOwner().getContext(), "No path was found between the selected items.", null, 1);
        }
      });
      this.pendingTarget = null;
    }
    else
    {
      GraphEdit edit = newEdit();
      for (PathReference ref : refs) {
        // Each path step goes in as an expanded edge; edges that already exist are turned red and
        // kept pending for undo.
        addReferenceInternal(ref, ref.getReferrer(), edit, true);
      }
      edit.setFocusObject(objectOf(this.pendingTarget));
      installEdit(edit);
      rebuildGraph(true);
      
      // pendingTarget is cleared only inside this later task, after it has been used to center the
      // view.
      SwingUtilities.invokeLater(new Runnable()
      {
        @Override
        public void run()
        {
          ReferenceGraphView.this.updateActions(false);
          ReferenceGraphView.this.centerOn(ReferenceGraphView.this.pendingTarget);
          ReferenceGraphView.this.canvas.updateView();
          ReferenceGraphView.this.pendingTarget = null;
        }
      });
    }
  }
  
  /**
   * Base class hook for new edits, returning the same type as newEdit.
   */
  @Override
  protected GraphEditBase createEdit()
  {
    return newEdit();
  }
  
  /**
   * Base class hook for node removal; the edit passed in must be a GraphEdit, because it is cast.
   */
  @Override
  protected void removeNodeEdit(Node2 n, GraphEditBase currentEdit, boolean addFocus)
  {
    removeNode(n, (GraphEdit)currentEdit, addFocus);
  }
}
