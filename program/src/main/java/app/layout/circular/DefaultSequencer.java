package app.layout.circular;

import app.algo.NodeSequencer;
import app.base.Digraph;
import app.base.Edge;
import app.base.EdgeCursor;
import app.base.Node2;
import app.base.NodeCursor;
import app.base.NodeList2;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;

/**
 * The sequence the circular layouter uses when none is set: a depth-first walk that ignores edge
 * directions, so nodes joined by an edge tend to come next to each other on the circle.
 */
class DefaultSequencer implements NodeSequencer {

	public NodeCursor sequence(Digraph graph) {
		NodeList2 result = new NodeList2();
		Set<Node2> seen = new HashSet<>();
		for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
			Node2 start = nc.node();
			// add returns false for a node met before, so each component starts one walk only.
			if (!seen.add(start)) continue;
			Deque<Node2> stack = new ArrayDeque<>();
			stack.push(start);
			while (!stack.isEmpty()) {
				Node2 v = stack.pop();
				// Nodes are added when popped but marked when pushed, so none is pushed or added
				// twice.
				result.add(v);
				for (EdgeCursor ec = v.edges(); ec.ok(); ec.next()) {
					Edge e = ec.edge();
					Node2 w = e.opposite(v);
					// Neighbours come off the stack in reverse of edge order, last edge first.
					if (seen.add(w)) stack.push(w);
				}
			}
		}
		return result.nodes();
	}
}
