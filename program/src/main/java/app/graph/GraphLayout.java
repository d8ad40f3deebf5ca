package app.graph;

import app.base.Digraph;
import app.base.Edge;
import app.base.EdgeCursor;
import app.base.EdgeDoubleMap;
import app.base.Graph;
import app.base.IntValueMap;
import app.base.Node2;
import app.base.NodeCursor;
import app.base.NodeIntMap;
import app.base.Provider;
import app.base.ValueSetter;
import app.geom.Point2;
import app.geom.Point2D2;
import app.util.EdgeMaps;
import app.algo.GraphCopier;
import app.util.ValueMapper;

import java.awt.Rectangle;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

/**
 * a {@link LayoutGraph} that mirrors the nodes, edges, node layouts, edge
 * layouts and labels of a backing graph. the layout is calculated on this copy
 * and written back to the backing data through {@link #applyLayout()}.
 * 
 * the data providers of the backing graph are made available on this graph as
 * well; they resolve the local nodes, edges and labels to the objects of the
 * backing graph.
 */
public class GraphLayout extends LayoutGraph {
    //graph maps for nodes and edges
    private NodeIntMap nodeValues;

    private EdgeDoubleMap edgeValues;

    private NodeIntMap nodeLabelMap;

    private EdgeDoubleMap edgeLabelMap;

    //maps from labels to the node / edge they belong to
    private Map nodeLabelOwners = new HashMap();

    private Map edgeLabelOwners = new HashMap();

    //maps for inverse look up
    private NodeIntMap nodeToGraph;

    private Map labelToNodeLabel;

    private EdgeDoubleMap edgeToGraph;

    private Map labelToEdgeLabel;

    private Map graphElements;

    private Graph source;

    private LabelDataProvider target;

    private static final Object nodeValueType;
    
    private static final Object edgeValueType;
    
    //remember the runtime classes of node and edge maps, so that they can be
    //recognized among the data providers of the backing graph
    static 
    {
        // Throwaway graph used only to learn the runtime classes of its node and edge maps; each
        // map is disposed right away so the graph holds nothing afterwards.
        Digraph gh = new Digraph();
        NodeIntMap m =gh.createNodeMap();
        nodeValueType= m.getClass();
        gh.disposeNodeMap(m);
        
        EdgeDoubleMap dmap = gh.createEdgeMap();
        edgeValueType= dmap.getClass();
        gh.disposeEdgeMap(dmap);
    }
    /**
     * creates a copy of the given graph, which also provides the layout data.
     * 
     * @param source
     *            the graph which should be layouted.
     */
    public GraphLayout( LayoutGraph source)
    {
        this(source,source);
    }
    
    /**
     * creates a copy of the given graph with the layout data of the given
     * provider.
     * 
     * @param source
     *            the graph which should be layouted.
     * @param target
     *            the provider of the layout data, which also accepts the
     *            results.
     */
    public GraphLayout(Graph source, LabelDataProvider target) {
        //read graph into GraphLayout
        //and initialize all data structures
        this.source = source;
        this.target = target;

        nodeValues = createNodeMap();
        nodeLabelMap = createNodeMap();

        edgeValues = createEdgeMap();
        edgeLabelMap = createEdgeMap();

        nodeToGraph = createNodeMap();
        edgeToGraph = createEdgeMap();
        labelToEdgeLabel = new HashMap();
        labelToNodeLabel = new HashMap();
        graphElements = new HashMap();
        
        // Nodes must exist before edges, since createEdge looks up both end nodes in
        // graphElements.
        createNodes(source);
        createEdges(source);
        // Wraps every provider of the backing graph so it can be queried with local nodes, edges
        // and labels. This runs before the label providers below are registered under their keys,
        // so those replace any adapter added for the same key.
        addValueAdapters(source);
        Provider nodeDelegate = source.getProvider(LabelLayouter.NODE_LABEL_KEY);
        // Resolves a local node to its backing object and, if the backing graph has a node label
        // provider, passes the value through it. Nodes without a backing object, and keys of other
        // types, give null.
        addProvider(LabelLayouter.NODE_LABEL_KEY,new ValueMapper(){
            
            public Object getValue(Object key) {
                if( key instanceof Node2)
                {
                    Object graphNode = nodeToGraph.getValue((Node2)key);
                    if( graphNode != null)
                    {
                        if( nodeDelegate != null)
                            return nodeDelegate.getValue(graphNode);
                        return graphNode;
                    }
                }
                return null;
            }});
        Provider edgeDelegate = source.getProvider(LabelLayouter.EDGE_LABEL_KEY);
        // Same as the node label provider, but for edges; a local edge with no backing object
        // gives null.
        addProvider(LabelLayouter.EDGE_LABEL_KEY,new ValueMapper(){
            
            public Object getValue(Object key) {
                if( key instanceof Edge)
                {
                    Object graphNode = edgeToGraph.getValue((Edge)key);
                    if( graphNode != null)
                    {
                        if( edgeDelegate != null)
                            return edgeDelegate.getValue(graphNode);
                        return graphNode;
                    }
                }
                return null;
            }});
    }
    
    private void addValueAdapters(Graph source)
    {
        Object[] keys = source.getProviderKeys();
        for( int i = 0; i < keys.length; i++)
        {
            Provider delegate = source.getProvider(keys[i]);
            
            // Exact class comparison, not instanceof, so only maps of the same runtime class as
            // the ones made in the static block are treated as node or edge maps; subclasses fall
            // through to the generic adapters.
            if( delegate.getClass() == nodeValueType )
               addProvider(keys[i],this.new  NodeAdapter((NodeIntMap)delegate));
            else if( delegate.getClass() == edgeValueType )
                addProvider(keys[i],this.new EdgeAdapter((EdgeDoubleMap)delegate));
             else if( delegate instanceof ValueSetter )
                 addProvider(keys[i], this.new ValueSetterAdapter(delegate));
             else
                 addProvider(keys[i],this.new ValueAdapter(delegate));
        }
    }

    private void createNodes(Graph source) {
        //collect node objects and create a
        //layouter object for each
        Iterator values = source.nodeObjects();
        while (values.hasNext()) {
            Object obj = values.next();
            createNode(obj);
        }
    }

    /**
     * creates and registers an {@link Edge} for an object of the backing
     * graph. the edge layout and the edge labels of the object are copied into
     * local data structures for the purpose of layouting.
     * 
     * @param e
     *            the object of the backing graph for which an {@link Edge}
     *            will be created.
     * @return the created {@link Edge}.
     */
    public Edge createEdge( Object e) {
        //create an edge between the copies of the end nodes
        Edge lgge = addEdge((Node2) graphElements.get(source.getSource(e)),
                (Node2) graphElements.get(source.getTarget(e)));
        edgeToGraph.setValue(lgge, e);
        graphElements.put(e, lgge);

        //copy the edge layout
        edgeValues.setValue(lgge, new EdgeLayout(target.getLabelModel(e)));
        
        //create local copies of the edge labels
        LabelCandidate dep_labels[] = target.getEdgeLabelModels(e);
        LabelCandidate[] mindep_labels = new LabelCandidate[dep_labels.length];
        // Each backing label gets a mutable local copy with its own box, so moving it does not
        // touch the backing label. The copy is recorded as owned by the new edge and linked back
        // to its source label for applyLayout.
        for (int i = 0; i < mindep_labels.length; i++) {
            MutableLabelCandidate label = new MutableLabelCandidate();
            label.setBox(new Point2(dep_labels[i].getBox()));
            label.setParameter(dep_labels[i].getParameter());
            label.setModel(dep_labels[i].getModel());
            label.setPlacement(dep_labels[i].getPlacement());
            mindep_labels[i] = label;
            
            edgeLabelOwners.put(mindep_labels[i], lgge);
            labelToEdgeLabel.put(mindep_labels[i], dep_labels[i]);

        }
        
        edgeLabelMap.setValue(lgge, mindep_labels);
        return lgge;
    }

    protected GraphCopier.CopyFactory createFactory()
    {
        GraphCopier.CopyFactory fac = new GraphCopier.CopyFactory() {

            public Node2 copyNode(Digraph parent, Node2 root) {
        
                return ((GraphLayout) parent).createNode(getNodeObject(root));
            }

            public Edge copyEdge(Digraph parent, Node2 source,
                    Node2 target, Edge succLoop) {
                // The copied edge is passed as the last argument and resolved to its backing-graph object;
                // createEdge resolves its ends through graphElements, so the end nodes must have
                // been copied first.
                return ((GraphLayout) parent).createEdge(getEdgeObject(succLoop));
            }

            public Digraph createGraph() {
                // The copy is a new GraphLayout over an empty LabelLayoutGraph, which serves as
                // both source and target.
                return new GraphLayout(new LabelLayoutGraph());
            }

            public void preCopy(Digraph child, Digraph parent) {
            }
            
            public void postCopy(Digraph child, Digraph parent, Map exts_nodes,
                    Map exts_edges) {
            }
        };
        return fac;
    }
    
    private void createEdges(Graph source) {
        //collect edge objects and create a
        //layouter object for each
        Iterator values = source.edgeObjects();
        while (values.hasNext()) {
            Object obj = values.next();

            createEdge(obj);
        }
    }

    /**
     * creates and registers a {@link Node2} for an object of the backing
     * graph. the node layout and the node labels of the object are copied into
     * local data structures for the purpose of layouting.
     * 
     * @param n
     *            the object of the backing graph for which a {@link Node2}
     *            will be created.
     * @return the created {@link Node2}.
     */
    public Node2 createNode( Object n) {
        //create new layoutgraph node
        //insert it into hashmap as key: backing node; value: our node

        Node2 node = addNode();
        graphElements.put(n, node);
        nodeToGraph.setValue(node, n);

        //copy the node layout
        nodeValues.setValue(node, new NodeBounds3(target.getNodeBounds(n)));
        
        //create local copies of the node labels
        EdgeLabel dep_labels[] = target.getLabels(n);
        EdgeLabel mindep_labels[] = new EdgeLabel[dep_labels.length];
        // Local copies of the node labels, each linked to its owner node and to the backing label
        // it was copied from.
        for (int i = 0; i < mindep_labels.length; i++) {
            MutableEdgeLabel label = new MutableEdgeLabel();
            label.setBox(new Point2(dep_labels[i].getBox()));
            label.setParameter(dep_labels[i].getParameter());
            label.setModel(dep_labels[i].getModel());
            mindep_labels[i] = label;
            nodeLabelOwners.put(mindep_labels[i], node);
            labelToNodeLabel.put(mindep_labels[i], dep_labels[i]);

        }
        
        nodeLabelMap.setValue(node, mindep_labels);

        return node;
    }

    /**
     * first, queries for all existing objects (edges and nodes) within the
     * backing graph and eliminates those {@link Edge}s and {@link Node2}s
     * that have vanished. afterwards, it creates the missing {@link Edge}s and
     * {@link Node2}s.
     */
    public void layout() {
        // Nodes are synced before edges, so edges created afterwards find their end nodes.
        removeUnusedNodes();
        removeUnusedEdges();
    }

    private void removeUnusedEdges() {
        //get all available objects of the backing graph
        HashSet avail = new HashSet(edgeCount());
        Iterator objs = source.edgeObjects();
        while (objs.hasNext()) {
            Object obj = objs.next();
            avail.add(obj);
        }

        EdgeCursor ec = edges();
        while (ec.valid()) {
            Edge e = ec.edge();
            Object o = getEdgeObject(e);

            if (!avail.contains(o)) {
                removeEdge(e);
            }
            ec.next();
        }

        // Backing objects with no local edge, or with an edge that is no longer in a graph, get a
        // new edge.
        objs = avail.iterator();
        while (objs.hasNext()) {
            Object obj = objs.next();
            Edge e = getEdge(obj);

            // getOwnerGraph is null for an edge removed from the graph while graphElements still
            // refers to it.
            if (e == null || e.getOwnerGraph() == null) {
                createEdge(obj);
            }

        }

    }

    private void removeUnusedNodes() {
        //get all available objects of the backing graph
        HashSet avail = new HashSet(nodeCount());
        Iterator objs = source.nodeObjects();
        while (objs.hasNext()) {
            Object obj = objs.next();
            avail.add(obj);
        }

        NodeCursor nc =nodes();
        while (nc.valid()) {
            Node2 n = nc.node();
            Object o = getNodeObject(n);

            if (!avail.contains(o)) {
                removeNode(n);
            }
            nc.next();
        }

        objs = avail.iterator();
        while (objs.hasNext()) {
            Object obj = objs.next();
            Node2 n = getNode(obj);

            // A node removed earlier keeps its entry in graphElements but has no owner graph; it
            // is recreated.
            if (n == null || n.getOwnerGraph() == null) {
                createNode(obj);
            }

        }

    }

    /**
     * return the layout that has been previously read into the graph for the
     * node. an empty layout is created and stored if there is none.
     * 
     * @param node
     *            the node whose layout is queried.
     * @return the layout of the node object.
     */
    public NodeBounds2 getNodeLayout(Node2 node) {
        // Missing layouts are created on first access and stored, so later calls return the same
        // object.
        NodeBounds2 layout = (NodeBounds2) nodeValues.getValue(node);
        if (layout == null) {
            layout = new NodeBounds3();
            nodeValues.setValue(node, layout);
        }
        return layout;
    }

    /**
     * return the layout that has been previously read into the graph for the
     * edge. an empty layout is created and stored if there is none.
     * 
     * @param edge
     *            the edge whose {@link LabelPath} is queried.
     * @return the {@link LabelPath} layout of the edge object.
     */
    public LabelPath getEdgeLayout(Edge edge) {
        LabelPath layout = (LabelPath) edgeValues.getValue(edge);
        if (layout == null) {
            layout = new EdgeLayout();
            edgeValues.setValue(edge, layout);
        }
        return layout;
    }

    /**
     * return the labels that have been previously read into the graph for the
     * node. an empty array is created and stored if there are none.
     * 
     * @param node
     *            the node whose labels are queried.
     * @return the labels of the node object as a static array.
     */
    public EdgeLabel[] getNodeLabels( Node2 node) {
        // A node without labels gets a stored empty array; callers always get a non-null array.
        EdgeLabel[] label = (EdgeLabel[]) nodeLabelMap.getValue(node);
        if (label == null) {
            label = new EdgeLabel[0];
            nodeLabelMap.setValue(node, label);
        }
        return label;
    }

    /**
     * return the labels that have been previously read into the graph for the
     * edge. an empty array is created and stored if there are none.
     * 
     * @param edge
     *            the edge whose labels are queried.
     * @return the labels of the edge object as a static array.
     */
    public LabelCandidate[] getEdgeLabels(Edge edge) {
        LabelCandidate[] label = (LabelCandidate[]) edgeLabelMap.getValue(edge);
        if (label == null) {
            label = new LabelCandidate[0];
            edgeLabelMap.setValue(edge, label);
        }
        return label;
    }

    /**
     * @param label
     *            for which the host node is queried.
     * @return the {@link Node2} the label is associated to, or
     *         <code>null</code>.
     */
    public Node2 getNodeOfLabel( EdgeLabel label) {
        return (Node2) nodeLabelOwners.get(label);
    }

    /**
     * @param label
     *            for which the host edge is queried.
     * @return the {@link Edge} the label is associated to, or
     *         <code>null</code>.
     */
    public Edge getEdgeOfLabel( LabelCandidate label) {
        return (Edge) edgeLabelOwners.get(label);
    }

    /**
     * return a {@link LabelDataProvider}, which gives access to the layout
     * data of this graph by the objects of the backing graph.
     * 
     * @return a {@link LabelDataProvider} for the objects of the backing graph.
     */
    public LabelDataProvider getLayoutContext() {
        //resolve the objects of the backing graph to the nodes and edges
        //of this graph

        return new LabelDataProvider() {

            public NodeBounds2 getNodeBounds(Object node) {
                return GraphLayout.this.getNodeLayout((Node2) graphElements
                        .get(node));
            }

            public LabelPath getLabelModel(Object edge) {
                return GraphLayout.this.getEdgeLayout((Edge) graphElements.get(
                        edge));

            }

            public EdgeLabel[] getLabels(Object node) {
                return GraphLayout.this.getNodeLabels((Node2) graphElements
                        .get(node));

            }

            public LabelCandidate[] getEdgeLabelModels(Object edge) {
                return GraphLayout.this.getEdgeLabels((Edge) graphElements.get(
                        edge));

            }

            public Rectangle getBounds() {
                return GraphLayout.this.getBounds();
            }
        };
    }

    /**
     * write the layout data of this graph back into the layout data of the
     * backing graph.
     */
    public void applyLayout() {
        // Writes node bounds and label positions back to the backing data. Only nodes that have a
        // backing object are written.
        NodeCursor nc = nodes();
        while (nc.valid()) {
            Node2 n = nc.node();
            Object node = nodeToGraph.getValue(n);

            if (node != null) {
                //apply nodeLayout
                NodeBounds2 layout = getNodeLayout(n);
                if (layout != null) {
                    NodeBounds2 node_layout = target.getNodeBounds(node);
                    // Location and size are set on the backing bounds object itself rather than
                    // replacing it.
                    node_layout.setLocation(layout.getX(), layout.getY());
                    node_layout.setSize(layout.getWidth(), layout.getHeight());
                }
                //apply labels
                EdgeLabel[] mindep_labels = getNodeLabels(n);
                for (int i = 0; mindep_labels != null && i < mindep_labels.length; i++) {
                    EdgeLabel dep_label = (EdgeLabel) labelToNodeLabel
                            .get(mindep_labels[i]);

                    // Labels added locally without a backing counterpart are not written back.
                    if (dep_label != null) {
                        dep_label.setParameter(mindep_labels[i].getParameter());
                        // Only the parameter and box are written back; model and placement are
                        // left unchanged.
                        dep_label.getBox().setFrom(
                                mindep_labels[i].getBox());
                    }
                }

            }
            nc.next();
        }

        EdgeCursor ec = edges();
        while (ec.valid()) {
            Edge e = ec.edge();

            Object edge = edgeToGraph.getValue(e);
            if (edge != null) {
                //apply edge layout
                LabelPath layout = getEdgeLayout(e);
                if (layout != null) {
                    LabelPath edge_layout = target.getLabelModel(edge);
                    edge_layout.setSourcePoint(layout.getSourcePoint());
                    edge_layout.setTargetPoint(layout.getTargetPoint());

                    // If the number of bend points changed, the backing point list is rebuilt;
                    // otherwise the points are overwritten in place.
                    if (edge_layout.pointCount() != layout.pointCount()) {
                        edge_layout.clearPoints();
                        for (int i = 0; i < layout.pointCount(); i++) {
                            Point2D2 p = layout.getPoint(i);
                            edge_layout.addPoint(p.getX(), p.getY());
                        }
                    } else {
                        for (int i = 0; i < layout.pointCount(); i++) {
                            Point2D2 p = layout.getPoint(i);
                            edge_layout.setPoint(i, p.getX(), p.getY());
                        }
                    }
                }

                //apply labels
                LabelCandidate mindep_labels[] = getEdgeLabels(e);
                if (mindep_labels != null)
                    for (int i = 0; i < mindep_labels.length; i++) {
                        LabelCandidate dep_label = (LabelCandidate) labelToEdgeLabel
                                .get(mindep_labels[i]);
                        if (dep_label != null) {
                            dep_label.setParameter(mindep_labels[i].getParameter());
                            dep_label.getBox().setFrom(
                                    mindep_labels[i].getBox());
                        }
                    }
            }
            ec.next();
        }
    }

    /**
     * return the object from the backing graph that previously lead to the
     * creation of the given {@link Node2}.
     * 
     * @param n
     *            a node for which the appropriate backing graph object shall be
     *            found.
     * @return the object of the backing graph that lead to the creation of
     *         the given {@link Node2} via
     *         {@link GraphLayout#createNode(Object)}.
     */
    public Object getNodeObject(Node2 n) {
        return nodeToGraph.getValue(n);
    }

    /**
     * return the object from the backing graph that previously lead to the
     * creation of the given {@link Edge}.
     * 
     * @param e
     *            an edge for which the appropriate backing graph object shall
     *            be found.
     * @return the object of the backing graph that lead to the creation of
     *         the given {@link Edge} via
     *         {@link GraphLayout#createEdge(Object)}.
     */
    public Object getEdgeObject(Edge e) {
        return edgeToGraph.getValue(e);
    }

    /**
     * return the node that has been created for the given object. this method
     * is the counterpart to {@link GraphLayout#getNodeObject(Node2)}.
     * 
     * @param n
     *            an object of the backing graph.
     * @return the {@link Node2} that had been created for the given
     *         {@link Object}.
     */
    public Node2 getNode( Object n) {
        return (Node2) graphElements.get(n);
    }

    /**
     * return the edge that has been created for the given object. this method
     * is the counterpart to {@link GraphLayout#getEdgeObject(Edge)}.
     * 
     * @param n
     *            an object of the backing graph.
     * @return the {@link Edge} that had been created for the given
     *         {@link Object}.
     */
    public Edge getEdge( Object n) {
        return (Edge) graphElements.get(n);
    }

    /**
     * return the original graph that will be used for retrieving the data.
     * 
     * @return the original graph that will be used for retrieving the data.
     */
    public Graph getGraph() {
        return source;
    }

    /**
     * return the data object that will accept the result data of the layout
     * calculation.
     * 
     * @return the data object that will accept the result data of the layout
     *         calculation.
     */
    public LabelDataProvider getLayoutContextOwner() {
        return target;
    }

    ///////////////////////////////////////////////////////////////
    // local class: Adapter for Providers
    ///////////////////////////////////////////////////////////////
    class ValueAdapter implements Provider {

        Provider delegate;
        
        ValueAdapter( Provider delegate)
        {
            this.delegate = delegate;
        }
        
        public Object getValue( Object obj) {
           // A key that does not resolve gives null, 0 or false, and the delegate is not asked.
           obj = resolve(obj);
            if( obj != null)
                return delegate.getValue(obj);
            return null;
        }

        public int getIntValue( Object obj) {
           obj = resolve(obj);
            if( obj != null)
                return delegate.getIntValue(obj);
            return 0;
        }

        public double getDoubleValue( Object obj) {
           obj = resolve(obj);
            if( obj != null)
                return delegate.getDoubleValue(obj);
            return 0;

        }

        public boolean getBooleanValue( Object obj) {
            obj = resolve(obj);
            if( obj != null)
                return delegate.getBooleanValue(obj);
            return false;

        }
        
        /**
         * Maps local elements and label copies to their backing objects. Any other key passes
         * through unchanged; a local element with no mapping gives null.
         */
        Object resolve( Object obj)
        {
           if( obj instanceof Node2)
               return nodeToGraph.getValue((Node2)obj);
           else if( obj instanceof Edge)
               return edgeToGraph.getValue((Edge)obj);
           else if( obj instanceof EdgeLabel)
               return labelToNodeLabel.get(obj);
           else if( obj instanceof LabelCandidate)
               return labelToEdgeLabel.get(obj);
           return obj;
        }
        
    }

    ///////////////////////////////////////////////////////////////
    // local class: Adapter for NodeProviders
    ///////////////////////////////////////////////////////////////
    class NodeAdapter extends ValueSetterAdapter {

        NodeAdapter( NodeIntMap delegate)
        {
            super(delegate);
        }
        
        /**
         * Only local nodes are resolved; every other key gives null, so the node map is never
         * queried with foreign keys.
         */
        Object resolve(Object obj) {
            if( obj instanceof Node2)
                return nodeToGraph.getValue((Node2)obj); 
            return null;
        }
    }

    ///////////////////////////////////////////////////////////////
    // local class: Adapter for EdgeProviders
    ///////////////////////////////////////////////////////////////
    class EdgeAdapter extends ValueSetterAdapter {

        EdgeAdapter( EdgeDoubleMap delegate)
        {
            super(delegate);
        }
        
        /**
         * Only local edges are resolved; any other key gives null.
         */
        Object resolve(Object obj) {
            if( obj instanceof Edge)
                return edgeToGraph.getValue((Edge)obj); 
            return null;
        }
    }
    
    class ValueSetterAdapter extends ValueAdapter implements ValueSetter {

        ValueSetter delegate2;

        ValueSetterAdapter(Provider delegate)
        {
            super(delegate);
            // The delegate must implement ValueSetter; otherwise this cast throws a
            // ClassCastException.
            delegate2 = (ValueSetter)delegate;
        }
       
        /**
         * Writes to keys that do not resolve are dropped silently.
         */
        public void setValue(Object obj, Object n) {
            obj = resolve(obj);
            if( obj != null)
                delegate2.setValue(obj, n);
        }

        public void setIntValue(Object obj, int n) {
            obj = resolve(obj);
            if( obj != null)
                delegate2.setIntValue(obj, n);
        }

        public void setDoubleValue(Object obj, double n) {
            obj = resolve(obj);
            if( obj != null)
                delegate2.setDoubleValue(obj, n);
        }

        public void setBooleanValue(Object obj, boolean n) {
            obj = resolve(obj);
            if( obj != null)
                delegate2.setBooleanValue(obj, n);
        }

    }

    protected LabelLayoutContext createLayoutHelper()
    {
        LabelLayoutAdapter ada = this.new LabelLayoutAdapter();
        return ada;
        
    }

    /**
     * Keeps the layout helper's label bookkeeping in this graph's maps, so labels added during
     * layout are tracked like the copied ones.
     */
    private class LabelLayoutAdapter extends LayoutGraph.LayoutHelper {
        
        public LayoutGraph getLayoutGraph()
        {   
            return GraphLayout.this;
        }
        
        private EdgeLabel findNodeLabel(EdgeLabel label) {
            return (EdgeLabel) ((GraphLayout)getLayoutGraph()).labelToNodeLabel.get(label);
        }

         private LabelCandidate findEdgeLabel(LabelCandidate label) {
            return (LabelCandidate) ((GraphLayout)getLayoutGraph()).labelToEdgeLabel.get(label);
        }
        
        /**
         * Reads the current labels of the backing object, not the local copies; the insert order
         * comes from these.
         */
        private EdgeLabel[] findNodeLabels( Node2 node)
        {
            GraphLayout dia = (GraphLayout)getLayoutGraph();
            return dia.target.getLabels(dia.getNodeObject(node));
        }

         private LabelCandidate[] findEdgeLabels( Edge edge) {
            GraphLayout dia = (GraphLayout)getLayoutGraph();
            return dia.target.getEdgeLabelModels(dia.getEdgeObject(edge));
        }

         public void setNodeLabel(Node2 root, EdgeLabel layout) {
           LayoutGraph h = getLayoutGraph();
             
             // Each label may be owned by one node only; a second add of the same label object is
             // rejected.
             if (hasNodeLabel(h, layout)) { throw new IllegalArgumentException(
                     "NodeLabelLayout already added!"); }
 
             
             EdgeLabel[] old_labels = lookupNodeLabels(h,
                     root);
             EdgeLabel[] new_labels = new EdgeLabel[old_labels == null ? 1
                     : old_labels.length + 1];
             // The new array is registered before it is filled; it is the same array instance, so
             // the writes below reach the stored labels.
             setNodeLabels(h, root, new_labels);
 
             // Records the owner before placement, so a later call with the same label fails the
             // duplicate check.
             mapNodeLabel(h, root, layout);
 
             if (old_labels == null || old_labels.length == 0) {
                 new_labels[0] = layout;
             } else {
                 //if the label has a counterpart in the backing graph, insert
                 //it according to the order of the backing graph's labels
                 EdgeLabel old_label = findNodeLabel(layout);
                 if( old_label != null)
                 {
                     
                     IntValueMap imap = EdgeMaps.createIntMap();
                     EdgeLabel[] nlabels = findNodeLabels(root);
                     
                     //store the position of each label of the backing graph
                     for (int i = 0; i < nlabels.length; i++)
                         imap.setIntValue(nlabels[i], i);
                     
                     // Positions come from the backing graph's current label order; the new label
                     // is inserted by that order among the labels already present.
                     int index = imap.getIntValue(old_label);
 
                    //keep the labels that come before the new one
                    int start_index = 0;
                    // Callers must pass a non-empty old_labels here; the empty case is handled
                    // above, so index 0 always exists.
                    old_label = findNodeLabel(old_labels[start_index]);
                    // Walk over the leading labels whose backing counterparts sit before the new
                    // label in the backing order. A local label with no counterpart stops the
                    // walk, so everything from it on is shifted behind the new label. Example:
                    // backing order A,B,C, local labels A,C, new label B gives start_index 1 and
                    // the result A,B,C.
                    while( old_label != null
                            && imap.getIntValue(old_label) < index)
                    {
                        new_labels[start_index] = old_labels[start_index];
                        start_index++;
                        // Stop once every old label is kept, so the new label is appended at the
                        // end.
                        old_label = start_index == old_labels.length ? null
                                : findNodeLabel(old_labels[start_index]);
                    }
                 
                    new_labels[start_index] = layout;
                    // Shift the remaining old labels one slot right to make room. new_labels is
                    // one longer than old_labels, so start_index + 1 + length always equals
                    // new_labels.length.
                    int length = old_labels.length - start_index;
                    if( length > 0)
                        System.arraycopy(old_labels,start_index,new_labels,start_index + 1,length);
                    
                 } else {
                     System.arraycopy(old_labels, 0, new_labels, 0,
                         old_labels.length);
                     new_labels[old_labels.length] = layout;
                 }
             }     
         }

        
        public void setEdgeLabelLayout(Edge root, LabelCandidate layout) {
            LayoutGraph h = getLayoutGraph();
             
             // A label object may be attached to one edge only; repeating it throws.
             if (hasEdgeLabel(h, layout)) { throw new IllegalArgumentException(
                     "EdgeLabelLayout already added!"); }
 
             LabelCandidate[] old_labels = lookupEdgeLabels(h,
                     root);
            LabelCandidate[] new_labels = new LabelCandidate[old_labels == null ? 1
                    : old_labels.length + 1];
             // The array is stored first and filled afterwards; the stored reference is the one
             // being written.
             setEdgeLabels(h, root, new_labels);
 
             mapEdgeLabel(h, root, layout);
 
             if (old_labels == null || old_labels.length == 0) 
                 new_labels[0] = layout;
              else {
                 //if the label has a counterpart in the backing graph, insert
                 //it according to the order of the backing graph's labels
                 LabelCandidate old_label = findEdgeLabel(layout);
                 if( old_label != null)
                 {
                     IntValueMap imap = EdgeMaps.createIntMap();
                    LabelCandidate[] nlabels = findEdgeLabels(root);
                     
                     //store the position of each label of the backing graph
                     for (int i = 0; i < nlabels.length; i++)
                         imap.setIntValue(nlabels[i],i);
                     
                     int index = imap.getIntValue(old_label);
 
                    //keep the labels that come before the new one
                    int start_index = 0;
                    // Same ordered insert as for node labels: keep the leading labels whose
                    // backing counterparts come earlier, then place the new label and shift the
                    // rest right. Example: backing A,B,C, local B,C, new A gives start_index 0 and
                    // the result A,B,C.
                    old_label = findEdgeLabel(old_labels[start_index]);
                    while( old_label != null
                            && imap.getIntValue(old_label) < index)
                    {
                        new_labels[start_index] = old_labels[start_index];
                        start_index++;
                        old_label = start_index == old_labels.length ? null
                                : findEdgeLabel(old_labels[start_index]);
                    }
                 
                    new_labels[start_index] = layout;
                    // new_labels has one slot more than old_labels, so the shifted tail ends
                    // exactly at the last slot.
                    int length = old_labels.length - start_index;
                    if( length > 0)
                        System.arraycopy(old_labels,start_index,new_labels,start_index + 1,length);
                    
                 } else {
                     System.arraycopy(old_labels, 0, new_labels, 0,
                         old_labels.length);
                     new_labels[old_labels.length] = layout;
                 }
             }     
        }

        private void mapNodeLabel( LayoutGraph graph, Node2 root,
                EdgeLabel layout) {
            GraphLayout lgr = (GraphLayout) graph;
            lgr.nodeLabelOwners.put(layout, root);
        }

        private boolean hasNodeLabel( LayoutGraph graph,
                EdgeLabel labelLayout) {
            GraphLayout lgr = (GraphLayout) graph;
            return lgr.nodeLabelOwners.containsKey(labelLayout);
        }

        private void mapEdgeLabel( LayoutGraph graph, Edge root,
                LabelCandidate layout) {
            GraphLayout lgr = (GraphLayout) graph;
            lgr.edgeLabelOwners.put(layout, root);
        }

        private boolean hasEdgeLabel( LayoutGraph graph,
                LabelCandidate labelLayout) {
            GraphLayout lgr = (GraphLayout) graph;
            return lgr.edgeLabelOwners.containsKey(labelLayout);
        }

        void setNodeLabels(LayoutGraph graph, Node2 node,
        EdgeLabel[] labels) {
    GraphLayout lgr = (GraphLayout) graph;
            lgr.nodeLabelMap.setValue(node, labels);
        }

        EdgeLabel[] lookupNodeLabels( LayoutGraph graph,
        Node2 node) {
            GraphLayout lgr = (GraphLayout) graph;
            return (EdgeLabel[]) lgr.nodeLabelMap.getValue(node);
        }

        void unmapNodeLabel( LayoutGraph graph,
                EdgeLabel layout) {
            GraphLayout lgr = (GraphLayout) graph;
            lgr.nodeLabelOwners.remove(layout);
        }

        void setEdgeLabels( LayoutGraph graph, Edge edge,
            LabelCandidate[] labels) {
            GraphLayout lgr = (GraphLayout) graph;
            lgr.edgeLabelMap.setValue(edge, labels);
        }

        LabelCandidate[] lookupEdgeLabels( LayoutGraph graph,
            Edge edge) {
            GraphLayout lgr = (GraphLayout) graph;
            return (LabelCandidate[]) lgr.edgeLabelMap.getValue(edge);
        }

        void unmapEdgeLabel( LayoutGraph graph,
            LabelCandidate labelLayout) {
            GraphLayout lgr = (GraphLayout) graph;
            lgr.edgeLabelOwners.remove(labelLayout);
        }
        
    }

}
