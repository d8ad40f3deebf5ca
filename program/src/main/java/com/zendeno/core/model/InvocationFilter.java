package com.zendeno.core.model;

import com.zendeno.agent.protocol.AgentDataReader;
import com.zendeno.agent.protocol.AgentDataWriter;
import com.zendeno.api.platform.connection.Connection;
import com.zendeno.api.platform.descriptors.Descriptor;
import com.zendeno.api.platform.structures.Payload;
import com.zendeno.api.platform.structures.ProfilingValue;
import com.zendeno.api.platform.structures.Tree;
import com.zendeno.core.connection.BaseConnection;
import com.zendeno.core.session.connection.ProfilingConnection;
import com.zendeno.core.util.TreeVisitor;
import com.zendeno.core.util.TreeWalker;
import com.zendeno.core.util.collections.lists.NodeProperties;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

public class InvocationFilter implements Tree
{
	/**
	 * Callback interface for removing nodes.
	 */
	public interface NodeFilter
	{
		/**
		 * Whether the given node should be removed.
		 *
		 * @param  treeData  the node data.
		 */
		boolean matches(ProfileTreeData treeData);
	}

	/**
	 * The node data container.
	 */
	public static class ProfileTreeData implements Cloneable, Comparable
	{
		private InvocationFilter parent;
		private Long id;
		private short line;
		private long value;
		private int count;

		public ProfileTreeData(InvocationFilter parent)
		{
			this.parent = parent;
		}

		protected ProfileTreeData(InvocationFilter parent, Long id, short line)
		{
			this.parent = parent;
			this.id = id;
			this.line = line;
		}

		protected ProfileTreeData(InvocationFilter parent, long value, int count)
		{
			this.parent = parent;
			this.value = value;
			this.count = count;
		}

		public InvocationFilter getParent()
		{
			return parent;
		}

		public Long getId()
		{
			return id;
		}

		public short getLine()
		{
			return line;
		}

		public void setLine(short line)
		{
			this.line = line;
		}

		public void setValue(long value)
		{
			this.value = value;
		}

		public void setCount(int count)
		{
			this.count = count;
		}

		/**
		 * A filter of this node alone: an empty root with one child that holds this data, as the
		 * call tree views build their filters of selected nodes.
		 */
		public InvocationFilter createFilter()
		{
			InvocationFilter root = new InvocationFilter(new ProfileTreeData(null));
			root.addChild(new InvocationFilter(this));
			return root;
		}

		/**
		 * The node that holds this data.
		 */
		public InvocationFilter getNode()
		{
			return parent;
		}

		public Long getMethodId()
		{
			return id;
		}

		public void setMethodId(Long id)
		{
			this.id = id;
		}

		/**
		 * The node type, which the line holds: reserved negative lines stand for special nodes.
		 */
		public short getNodeType()
		{
			return line;
		}

		public void setNodeType(int nodeType)
		{
			line = (short) nodeType;
		}

		public void setKind(short kind)
		{
			line = kind;
		}

		/**
		 * The id of the location this node stands for, which the connection describes.
		 */
		public Long getDescriptorId()
		{
			return id;
		}

		public short getLineNumber()
		{
			return line;
		}

		public long getValue()
		{
			return value;
		}

		/**
		 * The node that holds this data, as the API's tree.
		 */
		public Tree asTree()
		{
			return parent;
		}

		public long getTime()
		{
			return value;
		}

		public int getCount()
		{
			return count;
		}

		/**
		 * The node's inclusive value (its time with its children's), as the call tree views ask
		 * for it.
		 */
		public long getInclusiveValue()
		{
			return value;
		}

		public int getInvocationCount()
		{
			return count;
		}

		/**
		 * The node's time, as the hot spot views sum it.
		 */
		public long getTotalTime()
		{
			return value;
		}

		/**
		 * The id of the session label the node's values were taken under, null where the node
		 * keeps none (a probe hot spot's remainder keeps the current one).
		 */
		public Long getLabelId()
		{
			return null;
		}

		public long getTotal()
		{
			return value;
		}

		public void adjustTime(long delta)
		{
			value += delta;
		}

		public void adjustCount(long delta)
		{
			count += delta;
		}

		public void addValues(long value, int count)
		{
			addTotals(value, count);
		}

		/**
		 * Takes over the totals of the given node.
		 */
		public void initFrom(ProfileTreeData other)
		{
			value = other.value;
			count = other.count;
		}

		public String toString()
		{
			return "id: " + getId() + ", " + line + ": " + getValue() + " us, " + getInvocationCount();
		}

		public String describe(Map<Long, MethodInfo> methods, int nesting)
		{
			// Without a method map or an entry for the id, the plain toString form is used.
			MethodInfo mi = methods != null ? methods.get(getId()) : null;
			if (mi == null)
				return toString();
			return describe(mi, nesting);
		}

		protected String describe(MethodInfo mi, int nesting)
		{
			return mi.getClassName() + "." + mi + mi.getMethodSignature() + " (" + line + ")" + ": " + getValue() + " us, " + getInvocationCount();
		}

		public boolean hasSameKey(ProfileTreeData other)
		{
			// A null id never matches, not even another null id.
			return getId() != null && getId().equals(other.getId()) && getLine() == other.getLine();
		}

		/**
		 * Whether the other data stands for the same node (see {@link #hasSameKey}).
		 */
		public boolean matches(ProfileTreeData other)
		{
			return hasSameKey(other);
		}

		public boolean matches(InvocationNode key)
		{
			return matchesKey(key);
		}

		public boolean matchesKey(InvocationNode key)
		{
			return getId() != null && getId().equals(key.getId()) && getLine() == key.getLine();
		}

		public boolean isSameAs(ProfileTreeData other)
		{
			return getId() != null
			    && getId().equals(other.getId())
			    && getLine() == other.getLine()
			    && getValue() == other.getValue()
			    && getInvocationCount() == other.getInvocationCount();
		}

		/**
		 * Compare two objects based on their invocation durations.
		 */
		public int compareByValue(ProfileTreeData o)
		{
			// Larger values sort first, for example 500 comes before 200.
			long value = o.getValue();
			if (getValue() < value)
				return 1;
			else if (getValue() > value)
				return -1;
			else
				return 0;
		}

		//--- serialization --------------------------------------------------------------------

		public void writeTo(AgentDataWriter aw) throws IOException
		{
			// A null id is written as 0, so it reads back as an id of 0 rather than null.
			aw.writeId(id == null ? 0 : id.longValue());
			aw.writeShort(line);
		}

		public void readFrom(AgentDataReader ar, BaseConnection sc) throws IOException
		{
			id = ar.readId();
			line = ar.readShort();
			value = ar.readLong();
			count = ar.readInt();
			// A negative count is read as saturated, for example -5 becomes Integer.MAX_VALUE;
			// accumulate and addCount do no such clamping.
			if (count < 0)
				count = Integer.MAX_VALUE;
		}

		/**
		 * Writes what {@link #readFrom} reads: the id, line, time and count, as the agent sends a
		 * node of a call tree.
		 */
		public void writeData(AgentDataWriter aw) throws IOException
		{
			writeTo(aw);
			aw.writeLong(value);
			aw.writeInt(count);
		}

		//--- combination protocol ---------------------------------------------------------------

		public boolean isEmpty()
		{
			// A node counts as empty only when its id is null or 0 and both totals are 0.
			return (getId() == null || getId().longValue() == 0) && getValue() == 0 && getInvocationCount() == 0;
		}

		public List<TypedPayload> getAnnotations()
		{
			return null;
		}

		public void absorb(ProfileTreeData other)
		{
		}

		//--------------------------------------------------------------------

		public NodeProperties getProperties()
		{
			return null;
		}

		/**
		 * Clone the node, leaving out the relations.
		 */
		public ProfileTreeData cloneNode()
		{
			try
			{
				// The copy shares the id object and copies line, value and count; it then gets a
				// fresh parent of its own that holds only the copy.
				ProfileTreeData clone = (ProfileTreeData) clone();
				InvocationFilter p = getParent();
				clone.parent = p != null ? p.createNode(null) : new InvocationFilter();
				clone.parent.setData(clone);

				return clone;
			}
			catch (CloneNotSupportedException e)
			{
				e.printStackTrace();
				// Callers get null when cloning fails.
				return null;
			}
		}

		/**
		 * Accumulate another node.
		 */
		public void accumulate(ProfileTreeData other)
		{
			value += other.value;
			count += other.count;
		}

		/**
		 * @param  id  the new id
		 */
		public void setId(Long id)
		{
			this.id = id;
		}

		public void subtract(ProfileTreeData other)
		{
			value -= other.value;
			count -= other.count;
		}

		public void addValue(long value)
		{
			this.value += value;
		}

		public void subtractValue(long value)
		{
			this.value -= value;
		}

		public void subtractCount(int count)
		{
			this.count -= count;
		}

		public void addCount(int count)
		{
			this.count += count;
		}

		public void addTotals(long value, int count)
		{
			addValue(value);
			addCount(count);
		}

		/**
		 * Reset node counters.
		 */
		public ProfileTreeData reset()
		{
			this.value = 0;
			this.count = 0;

			return this;
		}

		//--- Comparable implementation --------------------------------------------------------------------

		public int compareTo(Object o)
		{
			return compareByValue((ProfileTreeData) o);
		}
	}

	//--------------------------------------------------------------------

	public static final ProfileTreeData EMPTY_DATA = new ProfileTreeData(null);
	/**
	 * One shared instance is added to many parents, so changes to it show under all of them.
	 */
	public static final InvocationFilter SENTINEL = new InvocationFilter(EMPTY_DATA);
	/**
	 * The hot spots' entry of the calls whose CPU times were not recorded: a node of no method.
	 */
	public static final InvocationFilter NOT_RECORDED = new InvocationFilter(EMPTY_DATA);

	//--- filter instances ---------------------------------------------------------------------------------

	public static final NodeFilter EMPTY_FILTER = new NodeFilter()
	{
		public boolean matches(ProfileTreeData td)
		{
			// The id is ignored, so a node with an id but no value and no count is also matched.
			return td.getValue() == 0 && td.getInvocationCount() == 0;
		}
	};

	//--------------------------------------------------------------------

	private ProfileTreeData data;
	private InvocationFilter[] children = new InvocationFilter[10];
	private int childCount;
	private boolean id;
	private Owner owner;
	private boolean enabled;

	/**
	 * The snapshot a node of a summary came from, by its id.
	 */
	public interface Owner
	{
		Long getId();
	}

	//--- instance construction -----------------------------------------------------------------------

	public InvocationFilter(ProfileTreeData treeData)
	{
		data = treeData;
	}

	public InvocationFilter(Long id, short line)
	{
		data = createData();
		data.setId(id);
		data.setLine(line);
	}

	public InvocationFilter()
	{
	}

	/**
	 * A flag that a tree rebuild carries from node to node (what it marks is the rebuild's own):
	 * taken from another node, cleared by {@link #reset()}.
	 */
	public boolean getId()
	{
		return id;
	}

	public void setId(InvocationFilter other)
	{
		id = other != null && other.id;
	}

	public void reset()
	{
		id = false;
	}

	/**
	 * The snapshot the node came from; null for a node of the current data (no node is read with
	 * an owner).
	 */
	public Owner getOwner()
	{
		return owner;
	}

	/**
	 * Marks the node as shown by the view that took it over.
	 */
	public void enable()
	{
		enabled = true;
	}

	/**
	 * Whether the node has no children, so its values are its own.
	 */
	public boolean isLeafOnly()
	{
		return childCount == 0;
	}

	/**
	 * Whether the node stands for no call of its own: no data, or a node type (a reserved line).
	 */
	public boolean isSynthetic()
	{
		return data == null || data == EMPTY_DATA || isReservedLine(data.getLine());
	}

	public boolean replaceChild(InvocationFilter oldChild, InvocationFilter newChild)
	{
		for (int i = 0; i < children.length; i++)
		{
			if (children[i] == oldChild)
			{
				children[i] = newChild;
				return true;
			}
		}
		return false;
	}

	/**
	 * Keeps only the child with the given key, if there is one.
	 */
	public boolean descendTo(long id, short line)
	{
		InvocationFilter child = findChild(id, line);
		if (child != null)
		{
			// Only the count is reset; the found child is then put back as the only child at index
			// 0.
			clearChildren();
			addChild(child);
			return true;
		}
		return false;
	}

	protected InvocationFilter findChild(long id, short line)
	{
		for (int i = 0; i < childCount; i++)
		{
			if (children[i] != null && children[i].getData() != null && children[i].getData().getLine() == line && children[i].getData().getId() != null
			    && children[i].getData().getId().longValue() == id)
				return children[i];
		}
		return null;
	}

	public void clearChildren()
	{
		childCount = 0;
	}

	public boolean hasSentinelChild()
	{
		// Only the first slot is checked, so a SENTINEL added after other children is not
		// detected.
		return childCount > 0 && children[0] == SENTINEL;
	}

	//--- serialization ---------------------------------------------------------------------------

	public void readFrom(AgentDataReader ar, BaseConnection sc) throws IOException
	{
		// Children come before this node's data: kind 1 reads a nested node, kind 2 adds the
		// shared SENTINEL, any other positive kind is skipped, and a zero or negative byte ends
		// the list.
		for (byte kind = ar.readByte(); kind > 0; kind = ar.readByte())
		{
			switch (kind)
			{
			case 1:
				InvocationFilter child = createNode(this);
				child.readFrom(ar, sc);
				addChild(child);
				break;
			case 2:
				addChild(SENTINEL);
				break;
			default:
				break;
			}
		}
		// Data is created only after all children are read, so any data set earlier is replaced.
		data = createData();
		data.readFrom(ar, sc);
	}

	/**
	 * Writes this tree as the agent sends it, which {@link #readFrom} reads: each child led by 1
	 * (the shared {@link #SENTINEL} by 2), then 0 and this node's data.
	 */
	public void writeTree(AgentDataWriter aw) throws IOException
	{
		for (int i = 0; i < childCount; i++)
		{
			if (children[i] == SENTINEL)
			{
				aw.writeByte(2);
			}
			else
			{
				aw.writeByte(1);
				children[i].writeTree(aw);
			}
		}
		aw.writeByte(0);
		ensureData();
		data.writeData(aw);
	}

	protected ProfileTreeData createData()
	{
		return new ProfileTreeData(this);
	}

	public InvocationFilter createNode(InvocationFilter parent)
	{
		return new InvocationFilter();
	}

	public InvocationFilter ensureData()
	{
		if (data == null)
			data = createData();
		return this;
	}

	public void accept(AgentDataWriter aw) throws IOException
	{
		// The children are written before the data, the same order readFrom reads them in.
		for (int i = 0; i < childCount; i++)
		{
			aw.writeByte(1);
			children[i].accept(aw);
		}
		aw.writeByte(0);
		data.writeData(aw);
	}

	//--- accessors ---------------------------------------------------------------------------------------

	public int getChildCount()
	{
		return childCount;
	}

	public ProfileTreeData getData()
	{
		return data;
	}

	public void setData(ProfileTreeData nodeData)
	{
		this.data = nodeData;
	}

	public ProfileTreeData getInfo()
	{
		return getData();
	}

	public InvocationFilter getChildAt(int index)
	{
		return getChild(index);
	}

	public InvocationFilter findChild(InvocationNode key)
	{
		return findChildByKey(key);
	}

	public void appendChild(InvocationFilter child)
	{
		addChild(child);
	}

	/**
	 * Drops the children of this node.
	 *
	 * @return this node
	 */
	public InvocationFilter withoutChildren()
	{
		children = new InvocationFilter[10];
		childCount = 0;
		return this;
	}

	/**
	 * A copy of this node with a copy of its data, created for the given parent, with the children
	 * of this node.
	 */
	public InvocationFilter copyWithParent(InvocationFilter parent)
	{
		InvocationFilter copy = createNode(parent);
		copy.children = children.clone();
		copy.childCount = childCount;
		if (data != null)
		{
			ProfileTreeData copyData = data.cloneNode();
			copyData.parent = copy;
			copy.setData(copyData);
		}
		return copy;
	}

	public InvocationFilter getChild(int satelliteID)
	{
		// Only the upper bound is checked here; a negative index fails in the array access.
		if (satelliteID >= childCount)
			throw new IndexOutOfBoundsException("size: " + childCount + ", used: " + satelliteID);
		return children[satelliteID];
	}

	public InvocationFilter findChildByKey(InvocationNode key)
	{
		for (int j = 0; j < childCount; j++)
		{
			InvocationFilter child = children[j];
			if (child.getLineNumber() == key.getLine() && java.util.Objects.equals(key.getId(), child.getData().getId()))
			{
				return child;
			}
		}
		return null;
	}

	public Iterator<InvocationFilter> childIterator()
	{
		return new ChildIterator();
	}

	protected static final Iterator<Payload> EMPTY_ITERATOR = new Iterator()
	{
		public boolean hasNext()
		{
			return false;
		}

		public Object next()
		{
			return nextPayload();
		}

		public Payload nextPayload()
		{
			return null;
		}

		public void remove()
		{
		}
	};

	//--------------------------------------------------------------------

	private class ChildIterator implements Iterator
	{
		private int index = 0;

		public boolean hasNext()
		{
			return index != childCount;
		}

		public Object next()
		{
			try
			{
				return children[index++];
			}
			catch (IndexOutOfBoundsException e)
			{
				throw new NoSuchElementException();
			}
		}

		/**
		 * Removes the element last returned by next by shifting the tail left and clearing the
		 * freed slot.
		 */
		public void remove()
		{
			index--;
			if (index < 0 || index >= childCount)
				throw new IndexOutOfBoundsException(index + ", " + childCount);

			int dst = childCount - index - 1;
			if (dst > 0)
				System.arraycopy(children, index + 1, children, index, dst);
			childCount--;
			children[childCount] = null;
		}
	}

	public Iterator<Payload> getPayloadIterator()
	{
		return EMPTY_ITERATOR;
	}

	public int getPayloadCount()
	{
		return 0;
	}

	//--- tree manipulation ---------------------------------------------------------------------------------

	/**
	 * Folds the payloads of a node that is dropped from a filtered tree into this node.
	 */
	public void mergeData(ProfileTreeData treeData)
	{
		attachData(treeData);
	}

	public void attachData(ProfileTreeData treeData)
	{
		if (treeData.getAnnotations() != null && !treeData.getAnnotations().isEmpty())
		{
			ProfileTreeData td = getData();
			if (td == null)
			{
				td = createData();
				setData(td);
			}

			td.absorb(treeData);
		}
	}

	//--- visitor pattern -------------------------------------------------------------------------------

	public void accept(TreeWalker<ProfileTreeData> tv)
	{
		visitNode(tv);
	}

	/**
	 * @return  true if this node should be removed from its parent
	 */
	protected boolean visitNode(TreeWalker<ProfileTreeData> tv)
	{
		// A node returns true only when its parent should remove it; children are removed through
		// the iterator while the walk is in progress.
		if (tv.isDone())
			return false;

		// When preVisit declines, the children and postVisit are skipped and the node is kept.
		if (tv.preVisit(getData()))
		{
			for (Iterator it = childIterator(); it.hasNext(); )
			{
				if (((InvocationFilter) it.next()).visitNode(tv))
					it.remove();
			}

			// postVisit runs before the removal check, after all surviving children have been
			// visited.
			tv.postVisit(getData());

			return tv.postVisitShouldRemove(getData());
		}
		return false;
	}

	//--- debugging --------------------------------------------------------------------------

	public String toString()
	{
		return dump((Map<Long, MethodInfo>) null);
	}

	public String dump(final Map<Long, MethodInfo> methods)
	{
		final StringBuffer sb = new StringBuffer();
		accept(new TreeVisitor()
		{
			private int depth = 0;

			public boolean enter(ProfileTreeData treeData)
			{
				if (treeData != null)
				{
					for (int i = 0; i < depth; i++)
						sb.append(" ");
					sb.append(treeData.describe(methods, depth));
					sb.append("\n");
				}
				// Indentation grows by three spaces per level, even for nodes without data, so
				// their children are still indented.
				depth += 3;
				return true;
			}

			public void exit(ProfileTreeData treeData)
			{
				depth -= 3;
			}

			public void postVisit(Object obj)
			{
				exit((ProfileTreeData) obj);
			}

			public boolean preVisit(Object obj)
			{
				return enter((ProfileTreeData) obj);
			}
		});
		return sb.toString();
	}

	//--- model interface -------------------------------------------------------------------------------

	public boolean isLeaf()
	{
		// A node is a leaf only when it has no children and no data or only empty data.
		return getChildCount() == 0 && (data == null || data.isEmpty());
	}

	public Descriptor getDescriptor(Connection sc)
	{
		return ((ProfilingConnection) sc).lookupDescriptor(data.getId());
	}

	public short getLineNumber()
	{
		return data.getLine();
	}

	public long getValue()
	{
		return data.getValue();
	}

	public int getCount()
	{
		return data.getInvocationCount();
	}

	public Iterator<Tree> children()
	{
		return new ChildIterator();
	}

	public Iterator<Tree> iterator()
	{
		return children();
	}

	public int compareValue(ProfilingValue o)
	{
		// Descending order, the same as compareByValue.
		long value = o.getValue();
		if (getValue() < value)
			return 1;
		else if (getValue() > value)
			return -1;
		else
			return 0;
	}

	//--- Comparable implementation -----------------------------------------------------------------------

	public int compareTo(Object o)
	{
		return compareValue((ProfilingValue) o);
	}

	//--- array management -------------------------------------------------------------------------------

	void ensureCapacity(int minCapacity)
	{
		int oldCapacity = children.length;
		if (minCapacity > oldCapacity)
		{
			InvocationFilter oldData[] = children;
			// Capacity grows by half plus one, for example 10 becomes 16, or straight to
			// minCapacity if that is larger; only the first childCount entries are copied.
			int newCapacity = (oldCapacity * 3) / 2 + 1;
			if (newCapacity < minCapacity)
				newCapacity = minCapacity;
			children = new InvocationFilter[newCapacity];
			System.arraycopy(oldData, 0, children, 0, childCount);
		}
	}

	//--- manipulation --------------------------------------------------------------------------------

	public void addChild(InvocationFilter child)
	{
		ensureCapacity(childCount + 1);
		children[childCount++] = child;
	}

	public void removeChild(final InvocationFilter child)
	{
		removeMatching(new NodeFilter()
		{
			public boolean matches(ProfileTreeData treeData)
			{
				// Matches by identity of the data object, so every child sharing that data
				// instance is removed.
				return child.getData() == treeData;
			}
		}, false);
	}

	/**
	 * Remove matching nodes, possibly removing subtrees as well.
	 */
	public void removeMatching(NodeFilter filter, boolean godeep)
	{
		// The index does not advance after a removal, because the next child has been shifted into
		// slot i.
		for (int i = 0; i < childCount; )
		{
			InvocationFilter child = children[i];
			if (child != null && child.getData() != null && filter.matches(child.getData()))
			{
				int dst = childCount - i - 1;
				if (dst > 0)
					System.arraycopy(children, i + 1, children, i, dst);
				childCount--;
				children[childCount] = null;
			}
			else
			{
				// Only kept children are searched further; a removed child's subtree is dropped
				// with it.
				if (godeep && child != null)
					child.removeMatching(filter, true);
				i++;
			}
		}
	}

	/**
	 * Create a child node for this tree entry.
	 */
	public InvocationFilter addChildFor(ProfileTreeData treeData, boolean collapse)
	{
		// Children are keyed by id and normalized line, so with collapse all reserved lines of one
		// method merge into one child and their totals add up.
		InvocationNode key = new InvocationNode(treeData.getId(), normalizeLine(treeData.getLine(), collapse));
		InvocationFilter child = getOrCreateChild(key);
		child.getData().accumulate(treeData);
		return child;
	}

	/**
	 * Return the child node for the given key creating it if not found.
	 */
	public InvocationFilter getOrCreateChild(InvocationNode key)
	{
		InvocationFilter child = findChildByKey(key);
		if (child != null)
		{
			// A found child without data gets fresh data so that accumulate can be called on it.
			if (child.getData() == null)
				child.setData(child.createData());
		}
		else
		{
			child = createNode(this);
			ProfileTreeData data = child.createData();
			child.setData(data);
			data.setId(key.getId());
			data.setLine(key.getLine());
			addChild(child);
		}
		return child;
	}

	//--------------------------------------------------------------------

	/**
	 * Whether the line number lies in the reserved range.
	 */
	public static boolean isReservedLine(short l)
	{
		// Both bounds are inclusive: -505 and -4 are reserved, -3 is not.
		return l >= -505 && l <= -4;
	}

	/**
	 * Whether nodes of the type have their own filter decision: the reserved types.
	 */
	public static boolean isFlaggedType(short nodeType)
	{
		return isReservedLine(nodeType);
	}

	/**
	 * Whether this node is the node of the given thread in the given thread node type.
	 */
	public boolean hasThread(Long threadId, short nodeType)
	{
		return data != null && threadId.equals(data.getId()) && data.getLine() == nodeType;
	}

	public static short normalizeLine(short l, boolean collapse)
	{
		// With collapse on, every reserved line maps to -5, for example -300 becomes -5; otherwise
		// the line is unchanged.
		return collapse && isReservedLine(l) ? (short) -5 : l;
	}

	/**
	 * Returns the key of this node; missing data or a missing id yield an id of 0.
	 *
	 * @return the key for this filter's node
	 */
	public InvocationNode getKey()
	{
		// Missing data gives key (0, 0); a missing id keeps the line and uses id 0.
		return data == null ? new InvocationNode(Long.valueOf(0), (short) 0)
		       : data.getId() == null ? new InvocationNode(Long.valueOf(0), data.getLine())
		       : new InvocationNode(data);
	}
}
