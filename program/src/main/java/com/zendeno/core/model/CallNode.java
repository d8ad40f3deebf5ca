package com.zendeno.core.model;

/**
 * A node of a call tree that was rebuilt in the GUI (recursions merged, trees inverted or merged
 * by key): it knows its parent, and its data records what the rebuilding moved into it.
 */
public class CallNode extends NodeBase {
	private final CallNode parentNode;

	public CallNode(CallNode parentNode) {
		this.parentNode = parentNode;
	}

	public CallNode getParentNode() {
		return parentNode;
	}

	public CallNodeInfo getCallInfo() {
		return (CallNodeInfo) getData();
	}

	public void setInfo(CallNodeInfo info) {
		setData(info);
	}

	@Override
	protected ProfileTreeData createData() {
		return new CallNodeInfo(this);
	}

	@Override
	public InvocationFilter createNode(InvocationFilter parent) {
		// Only a CallNode parent is kept. Any other parent makes the new node a root with a null
		// parent.
		return new CallNode(parent instanceof CallNode ? (CallNode) parent : null);
	}

	/**
	 * The data of a call node. Its totals include what was moved into it: the calls of recursive
	 * invocations that were folded into this node (each fold counts as a merged call and a merged
	 * stack) and the values that came with them.
	 */
	public static class CallNodeInfo extends PayloadNode {
		private int recursionCount;
		/**
		 * The count starts at 1 for the node's own stack.
		 */
		private int mergedStackCount = 1;
		private long movedValue;
		private int movedCount;

		public CallNodeInfo(InvocationFilter owner) {
			super(owner);
		}

		/**
		 * A recursive invocation was folded into this node.
		 */
		public void markMerged() {
			recursionCount++;
			mergedStackCount++;
		}

		/**
		 * Takes the values of a folded node as moved into this one, with its payloads.
		 */
		public void mergeValues(ProfileTreeData source) {
			movedValue += source.getTime();
			movedCount += source.getCount();
			if (source instanceof CallNodeInfo) {
				CallNodeInfo other = (CallNodeInfo) source;
				recursionCount += other.recursionCount;
				// The source's own stack is not counted here, only its folds. A source with 3
				// merged stacks (its own and 2 folds) adds 2.
				mergedStackCount += other.mergedStackCount - 1;
			}
			absorb(source);
		}

		/**
		 * Adds the totals and payloads of the given data, as when two nodes of one key are merged.
		 */
		public void copyValues(ProfileTreeData source) {
			accumulate(source);
		}

		/**
		 * Takes over what was merged into the other node; id, line and totals stay.
		 */
		public void copyFrom(CallNodeInfo other) {
			recursionCount = other.recursionCount;
			mergedStackCount = other.mergedStackCount;
			movedValue = other.movedValue;
			movedCount = other.movedCount;
		}

		/**
		 * The recursive calls that were folded into this node.
		 */
		public int getCallCount() {
			// This method, getRecursionCount and getStitchedCallCount all return the one fold
			// counter.
			return recursionCount;
		}

		public int getRecursionCount() {
			return recursionCount;
		}

		public int getStitchedCallCount() {
			return recursionCount;
		}

		/**
		 * The stacks whose values this node holds: 1, and one more for each fold.
		 */
		public int getMergedStackCount() {
			return mergedStackCount;
		}

		public long getMovedValue() {
			return movedValue;
		}

		public int getMovedCount() {
			return movedCount;
		}

		/**
		 * The values that were moved into this node, which stay when its own totals are taken away.
		 */
		public long getInherentTime() {
			return movedValue;
		}

		public int getInherentCount() {
			return movedCount;
		}

		/**
		 * The totals without what was moved into this node.
		 */
		public long getOwnValue() {
			// Example: a time of 100 with 30 moved in gives 70 as the node's own value.
			return getTime() - movedValue;
		}

		public int getOwnCount() {
			return getCount() - movedCount;
		}
	}
}
