package app.layout.grouping;

import app.base.Edge;
import app.base.EdgeList;
import app.base.Node2;
import app.base.NodeCursor;
import app.base.NodeList2;
import app.graph.LayoutGraph;

import java.util.HashSet;
import java.util.Set;

/** The group hierarchy as the grouping stages ask it: a group's members and the edges that cross its border. */
public class GroupingHelper extends ConflictIndex {
    /** Read by the grouping stages to take a shorter path; it stays false. */
    public static boolean enabled;

    /**
     * The hierarchy is read here once; data changed later is not seen.
     */
    public GroupingHelper(LayoutGraph graph) {
        super(graph);
    }

    /** The nodes in the group at any depth. */
    public NodeList2 getMembers(Node2 group) { return getDescendants(group); }

    public Node2 getRootNodes() { return getRoot(); }

    /** True for a group node: layouters that cannot place groups refuse it when it has edges. */
    public boolean processNode(Node2 node) { return isGroupNode(node); }

    /** Drops the hierarchy read for the nodes processed. */
    public void finish() { dispose(); }

    public boolean isFixedGroupNode(Node2 node) { return isGroupNode(node); }

    /** The edges from outside the group to its members. */
    public EdgeList getInEdges(Node2 group) { return crossing(group, true); }

    /** The edges from the group's members to outside it. */
    public EdgeList getOutEdges(Node2 group) { return crossing(group, false); }

    private EdgeList crossing(Node2 group, boolean in) {
        Set<Node2> inside = new HashSet<>();
        // The group node counts as inside, so its edges to its own members are not crossing ones.
        inside.add(group);
        NodeList2 members = getMembers(group);
        for (NodeCursor nc = members.nodes(); nc.ok(); nc.next()) inside.add(nc.node());
        EdgeList result = new EdgeList();
        // Only the members' edges are walked; edges at the group node itself are never listed.
        for (NodeCursor nc = members.nodes(); nc.ok(); nc.next()) {
            for (Edge e = in ? nc.node().firstInEdge() : nc.node().firstOutEdge(); e != null;
                 e = in ? e.nextInEdge() : e.nextOutEdge()) {
                // The far end is the source for an in edge and the target for an out edge.
                if (!inside.contains(in ? e.source() : e.target())) result.add(e);
            }
        }
        return result;
    }
}
