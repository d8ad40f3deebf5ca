/*
 * Builds a tree of layout clusters from the graph's group, name and parent data, then records for
 * each cluster the layers it spans and the nodes and child clusters it holds per layer. The
 * hierarchic layout uses this to place typed helper nodes inside the right group. The constructor
 * builds the tree and marks the result invalid when a provider is missing or no group has
 * children. resetAndAssign then records each cluster's layer bounds, which balanceEdges,
 * processEdges and findBestCluster read. The edge methods move nodes of types 1, 8, 9, 10, 6 and 7
 * to a cluster that fits their layer by setting their parent node and adding them to that
 * cluster's items, then clamp their bounds with setBounds; assignLayerItems fills the per-layer
 * lists that propagate walks.
 */
package app.layout.hier;

import app.base.BendList;
import app.base.Cursor2;
import app.base.Edge;
import app.base.EdgeCursor;
import app.base.ListCursor;
import app.base.Node2;
import app.base.NodeCursor;
import app.base.NodeIntMap;
import app.base.NodeList2;
import app.base.Provider;
import app.graph.LayoutGraph;
import app.layout.grouping.ConflictIndex;
import app.layout.grouping.LayoutKeys;
import app.util.EdgeMaps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Root of the cluster tree; its groupNode is null via super(null), which is how parentOf knows to
 * stop at the top.
 */
class RootCluster extends ClusterData
{
    final GraphLayouter helper;
    /**
     * Clusters built by the constructor, root first, then one per group node that has children.
     */
    ArrayList clusters;
    /**
     * Maps each group node that has children to its cluster, and null to the root.
     */
    NodeIntMap tree;
    GraphMapper nodeInfo;
    LayoutGraph graph;
    /**
     * Cleared when a provider is missing or no group cluster was made; reported by isValid.
     */
    boolean valid = true;

    RootCluster(GraphLayouter helper, LayoutGraph graph, GraphMapper nodeInfo)
    {
        super(null);
        this.helper = helper;
        this.graph = graph;
        this.nodeInfo = nodeInfo;
        this.clusters = new ArrayList();

        // groupKey is only checked for null below; which nodes are groups comes from
        // ConflictIndex.
        Provider groupKey = graph.getProvider(LayoutKeys.GROUP);
        Provider nameKey = graph.getProvider(LayoutKeys.NAME);
        Provider parentKey = graph.getProvider(LayoutKeys.PARENT);

        if (groupKey == null || nameKey == null || parentKey == null)
            valid = false;
        else
        {
            tree = EdgeMaps.createHashMap();
            ConflictIndex conflicts = new ConflictIndex(graph);

            // Maps a node's name either to the node itself, for plain nodes and childless groups,
            // or to its new cluster, so the second pass can resolve parent names.
            HashMap map = new HashMap();
            clusters.add(this);
            tree.set(null, this);

            // create a cluster for every group node that has children
            NodeCursor nc = graph.nodes();
            for (; nc.ok(); nc.next())
            {
                Node2 n = nc.node();
                Object name = nameKey.get(n);
                boolean conflict = conflicts.isGroup(n);
               
                // A group without children is treated like a plain node and gets no cluster.
                if (!conflict || conflicts.getChildren(n).isEmpty())
                    map.put(name, n);
                else
                {
                    ClusterData g = new ClusterData(n);
                    map.put(name, g);
                    clusters.add(g);
                    tree.set(n, g);                    
                }
            }
           
            // link every node to the cluster of its parent, the root if it has none
            nc = graph.nodes();
            while (nc.ok())
            {
                Node2 n = nc.node();
                Object name = nameKey.get(n);
                Object parentName = parentKey.get(n);
                // parentGroup is the node itself or, for a group with children, its cluster, so a
                // nested group is attached to its parent as a cluster rather than as a node.
                Object parentGroup = map.get(name);
                // A parent name that is missing or unknown falls back to the root cluster. For the
                // root, group.groupNode is null, so the parent node is set to null.
                Object group = map.get(parentName);
                if (group == null)
                    group = this;
                ((Constants.NodeInfo)nodeInfo.get(n)).setParentNode(((ClusterData)group).groupNode);
                attach(parentGroup, (ClusterData)group);
                nc.next();
            }
            // Only the root in clusters means no group has children, so there is nothing to lay
            // out by cluster.
            if (clusters.size() <= 1)
                valid = false;
            conflicts.dispose();
        }
    }

    /**
     * Handles the layers in index order, starting each from the root cluster and the layer's first
     * cell.
     */
    void placeNodes(LayerGraph lg, LayeringStrategy alg)
    {
        for (int i = 0; i < lg.size(); i++)
        {
            LayerNodeInfo layer = lg.getLayer(i);
            placeLayer(layer, layer.nodes().firstCell(), alg, this);
        }
    }

    /**
     * Recomputes the layer span of each cluster from the layers of lg; nodes flagged in startNodes
     * are skipped, so they widen no span.
     */
    void resetAndAssign(LayerGraph lg, NodeIntMap startNodes)
    {
        // The bounds are cleared first because firstLayer and leftLayer are only set while still
        // null. Without this, stale values from an earlier call would remain.
        for (ClusterData n: (ArrayList<ClusterData>) clusters)
        {
            n.firstLayer = null;
            n.lastLayer = null;
            n.leftLayer = null;
            n.rightLayer = null;
        }

        // Layers are visited in index order, so firstLayer ends as the first layer holding a member
        // and lastLayer as the last. The left and right layers ignore layers of type 2 and 3.
        for (int j = 0; j < lg.size(); j++)
        {
            LayerNodeInfo layer = lg.getLayer(j);
            NodeList2 nodeList = layer.nodes();

            for (ListCursor c = nodeList.firstCell(); c != null; c = c.succ()) {
                Node2 n = (Node2) c.value();
                if (startNodes != null && startNodes.getBool(n))
                    continue;

                ClusterData nodeCluster = parentOf(n);
               
                if (nodeCluster == null)
                    nodeCluster = helper.clusterOf(nodeInfo.get(n).parentNode());

                // Example: with layers 0 to 3, layer 1 of type 2, and a cluster's nodes on layers
                // 1, 2 and 3, firstLayer becomes 1, leftLayer 2, rightLayer 3 and lastLayer 3.
                if (nodeCluster.firstLayer == null)
                    nodeCluster.firstLayer = layer;
                if (nodeCluster.leftLayer == null
                        && layer.type() != 2
                        && layer.type() != 3)
                    nodeCluster.leftLayer = layer;
                if (layer.type() != 2
                        && layer.type() != 3)
                    nodeCluster.rightLayer = layer;
                nodeCluster.lastLayer = layer;
            }
        }
        // Runs only after all spans are known.
        updateLayers();
    }

    /**
     * For chains of type 1 nodes, chooses each chain node's cluster from the clusters around the
     * chain's edge, then adds each type 1 node to its cluster and, when balancing, clamps its
     * bound.
     */
    void balanceEdges(GraphMapper groupInfo)
    {
        // Indexed by node; marks chain heads that were already walked.
        NodeIntMap visited = EdgeMaps.createArrayMap(
                new boolean[graph.nodeCount()]);
        for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next())
        {
            Node2 n = nc.node();
            Constants.NodeInfo info = (Constants.NodeInfo)groupInfo.get(n);
            if (info.type() == 1)
            {
                Edge e = info.edge();
                // A walk starts only at a head whose first in-edge comes from the edge's own
                // source, and only once per head.
                if (visited.getBool(n) || n.firstInEdge().source() != e.source())
                    continue;
                visited.setBool(n, true);
                // walk the chain of type 1 nodes along the first outgoing edges
                while (info.type() == 1)
                {
                    Node2 src = e.source();
                    Node2 tgt = e.target();
                    ClusterData g = this;
                    // Both chains list clusters from the innermost outward and end with the root.
                    BendList path = parentChain(src);
                    BendList targetPath = parentChain(tgt);
                    // Reversing puts the root first, so the shared ancestors form a common prefix
                    // that can be popped.
                    path.reverse();
                    targetPath.reverse();
                    // remove common parents
                    while (!path.isEmpty() && !targetPath.isEmpty()
                            && path.peek() == targetPath.peek())
                    {
                        // g ends as the deepest shared cluster, or stays the root when the chains
                        // share nothing.
                        g = (ClusterData)path.pop();
                        targetPath.pop();
                    }
                    // Back to innermost first, so the loops below try inner clusters before outer
                    // ones.
                    path.reverse();
                    targetPath.reverse();
                    info.setParentNode(g.groupNode);

                    // Source side: the innermost unshared cluster that still reaches down to the
                    // node's layer wins. Example: node on layer 4, source chain with lastLayer 3
                    // then 5 picks the second cluster.
                    int minBottom = info.layer();
                    for (ListCursor lc = path.firstCell(); lc != null; lc = lc.succ())
                    {
                        g = (ClusterData)lc.value();
                        if (g.lastLayer.index() >= minBottom)
                        {
                            info.setParentNode(g.groupNode);
                            break;
                        }
                    }
                    // Runs after the source side, so a target-side cluster that starts at or above
                    // the node's layer overrides it.
                    for (ListCursor lc = targetPath.firstCell(); lc != null; lc = lc.succ())
                    {
                        g = (ClusterData)lc.value();
                        if (g.firstLayer.index() <= minBottom)
                        {
                            info.setParentNode(g.groupNode);
                            break;
                        }
                    }
                    // Moves to the next chain node along the first out-edge; e was taken before
                    // the loop and is not reassigned inside it.
                    n = n.firstOutEdge().target();
                    info = (Constants.NodeInfo)groupInfo.get(n);
                }
            }
        }
        
        boolean balance = helper.isBalancing();
        for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next())
        {
            Node2 n = nc.node();
            LayoutContext info = groupInfo.get(n);
            if (info.type() == 1)
            {
                // Reflects the parent node chosen in the walk above.
                ClusterData g = parentOf(n);
                g.addItem(n);
                if (balance)
                    setBounds(info.parentNode(), (Constants.NodeInfo)info);
            }
        }
    }

    /**
     * Clamps the node's bound between the left and right bounds the helper gives for group node n.
     * Example: bound at 5 and left bound at 7 gives the left bound. Both tests compare with the
     * original x, so when both apply the right bound is kept. A null bound stays null; if the
     * helper gives neither bound, the bound is cleared.
     */
    void setBounds(Node2 n, Constants.NodeInfo nodeInfo)
    {
        LayoutItem b = nodeInfo.bound();
        LayoutItem left = helper.leftBound(n);
        LayoutItem right = helper.rightBound(n);
       
        if (b != null)
        {
            int x = b.position();
            if (left != null && left.position() > x)
                nodeInfo.setBound(left);
            if (right != null && right.position() < x)
                nodeInfo.setBound(right);
            if (left == null && right == null)
                nodeInfo.setBound((LayoutItem)null);
        }
    }

    /**
     * Returns the enclosing clusters of n from the innermost outward, ending with the root, whose
     * parentOf is null.
     */
    BendList parentChain(Node2 n)
    {
        BendList parents = new BendList();
        ClusterData g = parentOf(n);
        while (g != null)
        {
            parents.add(g);
            g = parentOf(g);
        }
        return parents;
    }

    /**
     * Only sets the parent node; callers call addItem on g separately so the cluster's items
     * match.
     */
    void attachNode(Node2 n, ClusterData g)
    {
        ((Constants.NodeInfo)nodeInfo.get(n)).setParentNode(g.groupNode);
    }

    /**
     * For a cluster, starts from its group node, so the result is the cluster around that group,
     * and the root gives null. For a node, looks up its parent node and maps it through
     * helper.clusterOf. Throws when no cluster is found or x is neither a node nor a cluster.
     */
    ClusterData parentOf(Object x)
    {
        if (x instanceof ClusterData)
        {
            x = ((ClusterData)x).groupNode;
            if (x == null)  // the root cluster has no node
                return null;
        }
       
        if (x instanceof Node2)
        {
            Node2 n = (Node2)x;
            n = nodeInfo.get(n).parentNode();
            ClusterData p = helper.clusterOf(n);
            if (p != null)
                return p;
        }
        throw new IllegalStateException("Item has no parent");
    }

    void attach(Object group, ClusterData g)
    {
        g.addItem(group);
    }

    public boolean isValid()
    {
        return valid;
    }

    /**
     * Handles an edge whose type 9 target or type 8 source has a related type 15 node: if the
     * other end, or its related node, lies inside that node's cluster p per helper.isDescendant,
     * the typed ends go to the cluster above p. The target side is checked first and the source
     * side only if it found nothing. Returns false and changes nothing when neither applies.
     */
    boolean tryMergeEdge(Edge e, GraphMapper groupInfo)
    {
        Node2 n1 = e.source();
        Node2 n2 = e.target();
        LayoutContext info1 = groupInfo.get(n1);
        LayoutContext info2 = groupInfo.get(n2);
        ClusterData g = null;

        if (info2.type() == 9)
        {
            Node2 n3 = info2.relatedNode();
            if (groupInfo.get(n3).type() == 15)
            {
                ClusterData p = parentOf(n3);
                Node2 n4 = (info1.type() == 8) ? info1.relatedNode() : n1;
                if (helper.isDescendant(n4, p.groupNode))
                    g = parentOf(p);
            }
        }
        if (g == null && info1.type() == 8)
        {
            Node2 n3 = info1.relatedNode();
            if (groupInfo.get(n3).type() == 15)
            {
                ClusterData p = parentOf(n3);
                Node2 n4 = (info2.type() == 9) ? info2.relatedNode() : n2;
                if (helper.isDescendant(n4, p.groupNode))
                    g = parentOf(p);
            }
        }
        if (g == null)
            return false;
        // Only typed ends move; an untyped end keeps its parent.
        if (info2.type() == 9)
        {
            attachNode(n2, g);
            g.addItem(n2);
            setBounds(g.groupNode, (Constants.NodeInfo)info2);
        }
        if (info1.type() == 8)
        {
            attachNode(n1, g);
            g.addItem(n1);
            setBounds(g.groupNode, (Constants.NodeInfo)info1);
        }
        return true;
    }

    /**
     * Places the type 9 target or type 8 source of each edge that tryMergeEdge did not handle. It
     * reads firstLayer and lastLayer, which resetAndAssign sets, for each cluster it reaches.
     */
    public void processEdges(LayerGraph lg, GraphMapper groupInfo)
    {
        EdgeCursor ec = graph.edges();
        while (ec.ok())
        {
            Edge e = ec.edge();
            if (!tryMergeEdge(e, groupInfo))
            {
                Node2 n1 = e.source();
                Node2 n2 = e.target();
                LayoutContext info1 = groupInfo.get(n1);
                LayoutContext info2 = groupInfo.get(n2);
                ClusterData g;
                if (info2.type() == 9)
                {
                    // target of type 9: move up until the cluster reaches the target layer
                    Node2 n3 = info2.relatedNode();
                    LayoutContext info3 = groupInfo.get(n3);
                    // The first parentOf gives the cluster around n3, the second the cluster
                    // around that one.
                    g = parentOf(parentOf(n3));
                    // When the type 8 source lies within g's layer span, both ends share g.
                    if (info3.type() == 15 && info1.type() == 8
                            && info1.layer() >= g.firstLayer.index()
                            && info1.layer() <= g.lastLayer.index())
                    {
                        attachNode(n2, g);
                        attachNode(n1, g);
                        g.addItem(n2);
                        setBounds(g.groupNode, (Constants.NodeInfo)info1);
                        g.addItem(n1);
                        setBounds(g.groupNode, (Constants.NodeInfo)info2);
                    }
                    else
                    {
                        if (info1.type() == 8)
                        {
                            Node2 n4 = info1.relatedNode();
                            // A type 15 related node means going two levels up, as for the target;
                            // otherwise the related node's own cluster is used.
                            if (groupInfo.get(n4).type() == 15)
                                g = parentOf(parentOf(n4));
                            else
                                g = parentOf(info1.relatedNode());
                            attachNode(n1, g);
                            g.addItem(n1);
                            setBounds(g.groupNode, (Constants.NodeInfo)info1);
                        }
                        else
                            g = parentOf(n1);
                        int bottom = info2.layer();
                        // Climbs outward until the cluster reaches down to the target's layer,
                        // stopping at the root. Example: target on layer 6, start cluster
                        // lastLayer 4, its parent lastLayer 7, so the parent is used.
                        while (g != this && g.lastLayer.index() < bottom)
                            g = parentOf(g);
                        attachNode(n2, g);
                        g.addItem(n2);
                        setBounds(g.groupNode, (Constants.NodeInfo)info2);
                    }
                }
                else if (info1.type() == 8)
                {
                    // source of type 8: move up until the cluster reaches the source layer
                    g = parentOf(n2);
                    int top = info1.layer();
                    // Same climb for a source: outward until firstLayer is at or above the
                    // source's layer.
                    while (g != this && g.firstLayer.index() > top)
                        g = parentOf(g);
                    attachNode(n1, g);
                    g.addItem(n1);
                    setBounds(g.groupNode, (Constants.NodeInfo)info1);
                }
            }
            ec.next();
        }
    }

    /**
     * Places each type 10 node, using the source of its first in-edge and the target of its first
     * out-edge. The default is the source's cluster; type 15 ends shift it to the cluster around a
     * parent node. The nodeInfo parameter shadows the field, while parentOf still reads the field.
     */
    public void processCrossEdges(LayerGraph lg, GraphMapper nodeInfo)
    {
        for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next())
        {
            Node2 n = nc.node();
            LayoutContext info = nodeInfo.get(n);
            if (info.type() == 10)
            {
                Node2 source = n.firstInEdge().source();
                LayoutContext info1 = nodeInfo.get(source);
                LayoutContext info2 = nodeInfo.get(n.firstOutEdge().target());
                ClusterData g = parentOf(source);
                if (info1.type() == 15 && info2.type() == 15)
                {
                    // With both ends of type 15, the descendant tests run in both directions first
                    // and the identical-parent test last.
                    if (helper.isDescendant(info1.parentNode(), info2.parentNode()))
                        g = parentOf(info2.parentNode());
                    else if (helper.isDescendant(info2.parentNode(), info1.parentNode()))
                        g = parentOf(info1.parentNode());
                    else if (info2.parentNode() == info1.parentNode())
                        g = parentOf(info1.parentNode());
                }
                else if (info1.type() == 15)
                    g = parentOf(info1.parentNode());
                else if (info2.type() == 15)
                    g = parentOf(info2.parentNode());
                attachNode(n, g);
                g.addItem(n);
                setBounds(g.groupNode, (Constants.NodeInfo)info);
            }
        }
    }

    /**
     * Visits the root's own per-layer lists, filled by assignLayerItems, and calls propagateLayer
     * with the layer index on each cluster found there; nodes in those lists are skipped.
     */
    public void propagate(LayerGraph lg, GraphMapper nodeInfo)
    {
        for (int i = 0; i < lg.size(); i++)
        {
            for (ListCursor c = layerItems(i).firstCell(); c != null; c = c.succ())
            {
                if (c.value() instanceof ClusterData)
                {
                    ClusterData g = (ClusterData)c.value();
                    g.propagateLayer(lg, i, nodeInfo);
                }
            }
        }
    }

    /**
     * Picks the cluster for a type 6 or 7 node from the clusters enclosing the nearest nodes of
     * other types above and below it that span the layer. It first prefers a cluster that directly
     * holds every end node on the side chosen by bottomUp, then the deepest cluster found from
     * both sides, then the deepest from either side. Returns null when no candidate spans the
     * layer.
     */
    private ClusterData findBestCluster(int layer, Node2 n, boolean bottomUp)
    {
        // one layer of tolerance, at the bottom when bottomUp, else at the top
        int b1 = 0;
        int b2 = 0;
        if (!bottomUp)
            b1++;
        if (bottomUp)
            b2++;
        HashMap rootMap = new HashMap();
        BendList rootList = new BendList();
        HashSet clusterSet = new HashSet();
        NodeList2 nodes = collectPath(n, true);
        // Counts, per cluster, how many end nodes it holds directly.
        HashMap interval = new HashMap();
        BendList bestNodeList = new NodeList2();
        BendList pathRoot = new BendList();

        // clusters around the end points of the upward path
        for (Cursor2 c = nodes.nodeCursor(); c.ok(); c.next())
        {
            Node2 n1 = ((NodeCursor)c).node();
            ClusterData g = parentOf(n1);

            if (g != null)
            {
                if (interval.containsKey(g))
                {
                    int intervalSize = ((Integer)interval.get(g)).intValue();
                    interval.put(g, new Integer(intervalSize+1));
                }
                else
                    interval.put(g, new Integer(1));
            }
           
            BendList path = parentChain(n1);
            int j = path.size();
            // j counts down from the chain length, so it is the cluster's depth with the root at
            // 1; rootMap keeps the first depth seen.
            for (ListCursor d = path.firstCell(); d != null; d = d.succ(), j--)
            {
                g = (ClusterData)d.value();
                if (g.lastLayer.index() + b2 >= layer &&
                        g.firstLayer.index() - b1 <= layer &&
                        !clusterSet.contains(g))
                {
                    clusterSet.add(g);
                    pathRoot.add(g);
                    rootMap.put(g, new Integer(j));
                }
            }
        }
        if (bottomUp)
        {
            for (Cursor2 c = pathRoot.cursor(); c.ok(); c.next())
            {
                ClusterData g = (ClusterData)c.current();
                if (interval.containsKey(g) &&
                        ((Integer)interval.get(g)).intValue() == nodes.size())
                {
                    return g;
                }
            }
        }

        // clusters around the end points of the downward path
        nodes = collectPath(n, false);
        // rootMap and pathRoot are kept, so clusters found below can be matched with those found
        // above.
        clusterSet.clear();
        interval.clear();
        for (Cursor2 c = nodes.nodeCursor(); c.ok(); c.next())
        {
            Node2 n1 = ((NodeCursor)c).node();
            ClusterData g = parentOf(n1);
            if (g != null)
            {
                if (interval.containsKey(g))
                {
                    int intervalSize = ((Integer)interval.get(g)).intValue();
                    interval.put(g, new Integer(intervalSize+1));
                }
                else
                    interval.put(g, new Integer(1));
            }

            BendList path = parentChain(n1);
            int j = path.size();
            for (ListCursor d = path.firstCell(); d != null; d = d.succ(), j--)
            {
                g = (ClusterData)d.value();
                if (g.lastLayer.index() + b2 < layer
                        || g.firstLayer.index() - b1 > layer)
                    continue;
               
                if (!clusterSet.contains(g))
                {
                    rootList.add(g);
                    clusterSet.add(g);
                    // clusterSet excludes clusters already seen in this pass, so a rootMap hit
                    // here means the cluster was also found from an upward end node.
                    if (rootMap.containsKey(g))
                        bestNodeList.add(g);
                    else
                    {
                        pathRoot.add(g);
                        rootMap.put(g, new Integer(j));
                    }
                }
            }
        }
        if (!bottomUp)
        {
            for (Cursor2 c = rootList.cursor(); c.ok(); c.next())
            {
                ClusterData g = (ClusterData)c.current();
                if (interval.containsKey(g) &&
                        ((Integer)interval.get(g)).intValue() == nodes.size())
                {
                    return g;
                }
            }
        }
       
        // otherwise take the candidate with the largest depth value
        BendList topLevel = bestNodeList.isEmpty() ? pathRoot : bestNodeList;
        if (topLevel.isEmpty())
            return null;

        ClusterData topCluster = (ClusterData) topLevel.first();
       
        Integer cargo = (Integer)rootMap.get(topCluster);
        int best = cargo.intValue();
       
        for (Cursor2 c = topLevel.cursor(); c.ok(); c.next())
        {
            ClusterData g = (ClusterData) c.current();
            int current = ((Integer)rootMap.get(g)).intValue();
            if (best < current)
            {
                topCluster = g;
                best = current;
            }
        }
        return topCluster;
    }

    /**
     * Walks predecessors or successors through nodes of type 6 and 7 and returns the nodes of
     * other types where the walk stops. There is no visited set, so a node reached along two
     * routes is listed twice and is counted twice in findBestCluster's interval as well.
     */
    private NodeList2 collectPath(Node2 n, boolean upward)
    {
        NodeList2 leaves = new NodeList2();
        NodeList2 queue = new NodeList2();
        if (upward)
            queue.addNodes(n.predecessors());
        else
            queue.addNodes(n.successors());
        // pass through nodes of type 6 and 7, collect all others
        while (!queue.isEmpty())
        {
            Node2 n1 = queue.popNode();
            LayoutContext info = nodeInfo.get(n1);
            if (info.type() == 6 || info.type() == 7)
            {
                if (upward)
                    queue.addNodes(n1.predecessors());
                else
                    queue.addNodes(n1.successors());
            }
            else
                leaves.add(n1);
        }
        return leaves;
    }

    /**
     * Visits layers in index order; type 6 nodes search bottom-up, type 7 nodes top-down, and the
     * bound is then clamped to the chosen cluster.
     */
    void processLevels(LayerGraph lg)
    {
        for (int layer = 0; layer < lg.size(); layer++)
        {
            LayerNodeInfo currentLayer = lg.getLayer(layer);
            NodeList2 nodes = currentLayer.nodes();
           
            for (ListCursor c = nodes.firstCell(); c != null; c = c.succ())
            {
                Node2 n = (Node2) c.value();
                LayoutContext info = nodeInfo.get(n);
               
                if (info.type() == 6)
                {
                    ClusterData g = findBestCluster(layer, n, true);
                    ((Constants.NodeInfo)info).setParentNode(g.groupNode);
                    attach(n, g);
                    setBounds(g.groupNode, (Constants.NodeInfo)info);
                }
                else if (info.type() == 7)
                {
                    ClusterData g = findBestCluster(layer, n, false);
                    ((Constants.NodeInfo)info).setParentNode(g.groupNode);
                    attach(n, g);
                    setBounds(g.groupNode, (Constants.NodeInfo)info);
                }
            }
        }
    }

    /**
     * Rebuilds the per-layer item lists of each cluster from the current layering, which propagate
     * later reads from the root.
     */
    public void assignLayerItems(LayerGraph lg, GraphMapper nodeInfo)
    {
        // clear the per-layer item lists of all clusters
        for (int i = 0; i < clusters.size(); i++)
        {
            ClusterData g = (ClusterData)clusters.get(i);
            g.resetLayerItems();
        }
       
        for (int i = 0; i < lg.size(); i++)
        {
            LayerNodeInfo layer = lg.getLayer(i);
            NodeList2 nodes = layer.nodes();
            
            for (ListCursor cursor = nodes.firstCell(); cursor != null; cursor = cursor.succ())
            {
                Node2 n = (Node2) cursor.value();

                // insert nodes into the list of its parent
                ClusterData g = parentOf(n);
                g.layerItems(i).add(n);
               
                // for type 12 nodes the cluster itself goes into the list of its parent
                if (nodeInfo.get(n).type() == 12)
                    parentOf(g).layerItems(i).add(g);
            }
        }
    }
}
