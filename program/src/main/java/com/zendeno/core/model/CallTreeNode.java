/*
 * Holds a call tree read from an agent stream and writes it back in the same layout. readNode
 * skips the root's own address and line, then reads children recursively, merging siblings that
 * share an address and line. Each node's call-site ids go into a caller-supplied map from id to
 * node. serialize does the reverse: it copies that map into per-node callSites lists, writes the
 * tree depth-first, and then clears those lists again. Each node owns its children list, and each
 * child keeps a back reference to its parent.
 */
package com.zendeno.core.model;

import com.zendeno.agent.protocol.AgentDataWriter;
import com.zendeno.core.analysis.AddressMapper;
import com.zendeno.core.util.TreeVisitor;
import com.zendeno.core.util.TreeWalker;
import com.zendeno.core.util.collections.lists.ArrayNodeProperties;
import com.zendeno.core.util.collections.lists.NodeProperties;
import com.zendeno.core.util.collections.maps.IntObjectIterator;
import com.zendeno.core.util.collections.maps.IntObjectMap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Describes a tree-structured call in memory
 * 
 */
public class CallTreeNode {

	private CallTreeNode parent;
	private List<CallTreeNode> children = new ArrayList<CallTreeNode>();
	private Long address;
	private int lineNumber;
	/**
	 * Filled only during serialize from the id-to-node map and set back to null afterwards, so it
	 * is empty outside that call.
	 */
	private transient NodeProperties callSites;

	public CallTreeNode() {
	}

	private CallTreeNode(
			CallTreeNode parent,
			Long address,
			int lineNumber) {

		this.parent = parent;
		this.address = address;
		this.lineNumber = lineNumber;
	}

	public void setAddress(Long address) {
		this.address = address;
	}

	public Long getAddress() {
		return address;
	}

	public int getLineNumber() {
		return lineNumber;
	}

	public CallTreeNode getParent() {
		return parent;
	}

	public List<CallTreeNode> getChildren() {
		return children;
	}

	public int getChildCount() {
		return children.size();
	}

	public void readNode(
			com.zendeno.agent.protocol.AgentDataReader reader,
			int connectionVersion,
			IntObjectMap<CallTreeNode> nodeMap,
			AddressMapper addressMapper)
			throws IOException {

		// A false leading flag means there is no tree, and nothing else is read.
		if (reader.readBoolean()) {
			// the root entry's address and line number are skipped
			reader.readAddress();
			reader.readShort();
			// The records read here become children of this node, and the root's own call-site ids
			// are read at the end of readChildren.
			readChildren(reader, connectionVersion, nodeMap, addressMapper);
		}

	}

	private void readChildren(
			com.zendeno.agent.protocol.AgentDataReader reader,
			int connectionVersion,
			IntObjectMap<CallTreeNode> nodeMap,
			AddressMapper addressMapper)
			throws IOException {

		// Each child record is a true flag, an address, a line and the child's own subtree. A
		// false flag ends this node's children, and this node's call-site count and ids follow it.
		while (reader.readBoolean()) {
			long addressLong = reader.readAddress();
			if (addressMapper != null)
				addressLong = addressMapper.translate(addressLong);

			short line = reader.readShort();
			// Negative line numbers are stored as 0.
			if (line < 0)
				line = 0;
			Long address = addressLong;

			// Reusing an existing child with the same address and line merges repeated records
			// into one subtree.
			CallTreeNode child = findOrCreateChild(address, line);
			child.readChildren(reader, connectionVersion, nodeMap,
					addressMapper);
		}

		int nodeCount = reader.readInt();
		for (int i = 0; i < nodeCount; ++i) {
			// Each call-site id read here maps to this node in nodeMap.
			nodeMap.put(reader.readInt(), this);
		}
	}

	public void serialize(AgentDataWriter writer, IntObjectMap<CallTreeNode> nodeMap)
			throws IOException {

		// Inverts the map: each id is appended to the callSites of the node it points to, so
		// accept can write the ids per node.
		if (nodeMap != null) {
			for (IntObjectIterator entryHandle = nodeMap.iterator(); entryHandle.hasNext(); ) {
				entryHandle.advance();
				int callSite = entryHandle.key();
				CallTreeNode callSiteNode = (CallTreeNode) entryHandle
						.value();
				callSiteNode.addCallSite(callSite);
			}
		}

		accept(writer);
		// Clearing afterwards keeps the ids from being appended a second time when the tree is
		// serialized again.
		accept(new TreeVisitor() {
			@Override
			public void postVisit(Object t) {
				clearCallSites((CallTreeNode) t);
			}

			public void clearCallSites(CallTreeNode node) {
				node.callSites = null;
			}
		});
	}

	private void accept(AgentDataWriter writer)
			throws IOException {

		// The layout matches readChildren: a true flag, the address (0 when unset), the line, the
		// children, a false flag, then the call-site count and ids.
		writer.writeBoolean(true);

		writer.writeAddress(address == null ? 0 : address);
		// The int line number is written as a short.
		writer.writeShort(lineNumber);
		for (CallTreeNode child : children)
			child.accept(writer);
		writer.writeBoolean(false);
		if (callSites == null) {
			writer.writeInt(0);
		} else {
			writer.writeInt(callSites.size());
			for (int i = 0; i < callSites.size(); ++i)
				writer.writeInt(callSites.get(i));
		}
	}

	private void addCallSite(int callSite) {
		if (callSites == null)
			callSites = new ArrayNodeProperties();
		callSites.add(callSite);
	}

	public void accept(TreeWalker<CallTreeNode> visitor) {
		// Once the visitor reports done, no further nodes are visited. A false preVisit skips both
		// the subtree and postVisit.
		if (visitor.isDone())
			return;

		if (visitor.preVisit(this)) {
			for (CallTreeNode child : getChildren())
				child.accept(visitor);
			visitor.postVisit(this);
		}
	}

	@Override
	public String toString() {
		final StringBuffer builder = new StringBuffer();
		accept(new TreeVisitor() {

			// Grows by 3 in preVisit and shrinks by 3 in postVisit. A child line is therefore
			// indented 3 spaces more than its parent, and a grandchild gets 6.
			private int depth = 0;

			public boolean appendNode(CallTreeNode t) {
				for (int i = 0; i < depth; ++i)
					builder.append(" ");
				builder.append(t.getAddress()).append(" (ln: ")
						.append(t.getLineNumber()).append(")");
				builder.append("\n");
				depth += 3;
				return true;
			}

			public void outdent(CallTreeNode t) {
				depth -= 3;
			}

			/** 
			 * @see com.zendeno.core.util.TreeVisitor#postVisit(Object)
			 */
			@Override
			public void postVisit(Object t) {
				outdent((CallTreeNode) t);
			}

			/** 
			 * @see com.zendeno.core.util.TreeVisitor#preVisit(Object)
			 */
			@Override
			public boolean preVisit(Object t) {
				return appendNode((CallTreeNode) t);
			}
		});

		return builder.toString();
	}

	/**
	 * A linear search over the children. A match needs both the same address and the same line, so
	 * one address on two lines gives two children.
	 */
	private CallTreeNode findOrCreateChild(long address, int line) {
		for (CallTreeNode node : children) {
			if (node.getAddress().longValue() == address
					&& node.getLineNumber() == line)
				return node;
		}

		CallTreeNode node = new CallTreeNode(this, address, line);
		children.add(node);
		return node;
	}

}
