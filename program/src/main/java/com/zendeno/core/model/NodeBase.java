/*
 * Extends the invocation tree node with a PayloadNode that holds the payloads and call-site ids of
 * each node. readFrom parses a node's record from the agent and turns a flag bit mask into flag
 * payloads after the explicit payloads are read; writeData writes the mask and the call sites
 * back. Nodes are merged with absorb, accumulate and subtract, which combine call sites and merge
 * payload lists through mergeAdd and mergeSubtract, matching payloads by description and then
 * type. toFlag and toWireCode translate between payload type codes and mask bits, and they are
 * inverses for the fifteen listed codes.
 */
package com.zendeno.core.model;

import com.zendeno.agent.probe.ProbeDescriptor;
import com.zendeno.agent.probe.payload.BasePayloadInfo;
import com.zendeno.agent.probe.payload.MergeablePayloadInfo;
import com.zendeno.agent.probe.payload.SecondaryPayloadInfo;
import com.zendeno.api.platform.structures.Payload;
import com.zendeno.core.connection.BaseConnection;
import com.zendeno.core.lang.mutable.MutableLong;
import com.zendeno.core.util.collections.lists.ArrayNodeProperties;
import com.zendeno.core.util.collections.lists.NodeProperties;
import com.zendeno.core.util.collections.maps.IntObjectHashMap;
import com.zendeno.core.util.collections.maps.IntObjectIterator;
import com.zendeno.core.util.collections.maps.IntObjectMap;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Tree node that carries probe payloads and call sites.
 */
public class NodeBase extends InvocationFilter {

	/**
	 * The order in which addFlagPayloads turns mask bits into payloads. It is not ascending, so
	 * for a mask of 0x102 the 0x100 payload is added before the 0x2 one. Bits missing from this
	 * table never become payloads.
	 */
	private static final int[] flagBits = new int[] { 1, 0x100, 0x2, 0x4, 0x8, 0x10, 0x20, 0x40, 0x200, 0x800, 0x400,
			0x1000, 0x2000, 0x4000, 0x80 };

	@Override
	protected ProfileTreeData createData() {
		// getNode casts the base data to PayloadNode, so the data made for this class must be a
		// PayloadNode.
		return new PayloadNode(this);
	}

	@Override
	public InvocationFilter createNode(InvocationFilter baseClassReference) {
		return new NodeBase();
	}

	/**
	 * @see InvocationFilter#getPayloadIterator()
	 */
	@Override
	public Iterator<Payload> getPayloadIterator() {

		// getAnnotations never returns null, so an empty list is the only case with no payloads.
		List<TypedPayload> annotations = getNode().getAnnotations();
		if (annotations.size() == 0)
			return EMPTY_ITERATOR;

		final Iterator<TypedPayload> iterator = annotations.iterator();

		return new Iterator<Payload>() {

			@Override
			public boolean hasNext() {
				return iterator.hasNext();
			}

			public Payload nextPayload() {
				return iterator.next();
			}

			@Override
			public void remove() {
				// Removes from the node's payload list itself, not from a copy.
				iterator.remove();
			}

			@Override
			public Payload next() {
				return nextPayload();
			}
		};
	}

	public PayloadNode getNode() {
		// Calls super.getData rather than getData, because getData is overridden to call this
		// method and would recurse.
		return (PayloadNode) super.getData();
	}

	@Override
	public int getPayloadCount() {
		return getNode() == null ? 0 : getNode().getAnnotations().size();
	}

	public static <T extends MergeablePayloadInfo> List<T> mergeAdd(Collection<? extends T> current,
												 Collection<? extends T> merge) {
		// With no current list, each merge entry is added into a fresh empty copy, so the result
		// never holds the caller's objects.
		if (current == null) {
			List<T> mergedList = new ArrayList<>(merge.size());
			for (T info : merge) {
				T mergedInfo = (T) info.createEmptyCopy();
				mergedInfo.add(info);
				mergedList.add(mergedInfo);
			}
			return mergedList;
		} else {
			// Entries of current are updated in place, and each new key gets an empty copy first.
			// Example: with current {A/type 1} and merge {A/type 1, B/type 1}, the values are
			// added into the existing A and B is created, giving [A, B] in comparator order.
			Map<T, T> sortedMap = toSortedMap(current);
			for (T info : merge) {
				getOrCreate(sortedMap, info).add(info);
			}

			return new ArrayList<>(sortedMap.values());
		}
	}

	public static <T extends MergeablePayloadInfo> List<T> mergeSubtract(Collection<? extends T> current,
													  Collection<? extends T> merge) {
		// There is nothing to subtract from, so null stays null.
		if (current == null)
			return null;
		Map<T, T> sortedMap = toSortedMap(current);
		for (T info : merge) {
			T existingInfo = sortedMap.get(info);
			// Entries with no match in current are ignored rather than added as negatives.
			if (existingInfo != null)
				existingInfo.subtract(info);
		}

		return new ArrayList<>(sortedMap.values());
	}

	private static <T extends MergeablePayloadInfo> T getOrCreate(Map<T, T> map, T info) {
		T result = map.get(info);
		if (result == null) {
			result = (T) info.createEmptyCopy();
			// The copy is keyed by itself, so a later merge entry with the same description and
			// type finds it.
			map.put(result, result);
		}
		return result;
	}

	private static <T extends MergeablePayloadInfo> TreeMap<T, T> toSortedMap(Collection<? extends T> collection) {
		TreeMap<T, T> sortedMap = new TreeMap<>(new PayloadComparator());
		for (T info : collection) {
			sortedMap.put(info, info);
		}
		return sortedMap;
	}

	private static class PayloadComparator
			implements Comparator {

		public int compareInfo(BasePayloadInfo infoA, BasePayloadInfo infoB) {
			int result;
			// Null descriptions sort before any text. Ties on description fall back to the type,
			// so two null-description entries of types 3 and 1 order as 1, then 3.
			if (infoA.getDescription() == null)
				result = infoB.getDescription() == null ? 0 : -1;
			else
				result = infoB.getDescription() == null ? 1 : infoA
						.getDescription().compareTo(infoB.getDescription());
			if (result != 0)
				return result;
			return Integer.compare(infoA.getType(), infoB.getType());
		}

		@Override
		public int compare(Object o1, Object o2) {
			return compareInfo((BasePayloadInfo) o1, (BasePayloadInfo) o2);
		}
	}

	public static int toFlag(int wireCode) {
		// Unknown codes give 0, which clears nothing in readFrom and adds no bit in writeData.
		// Example: -3 maps to 0x4.
		switch (wireCode) {
		case -1:
			return 0x1;
		case -2:
			return 0x2;
		case -3:
			return 0x4;
		case -4:
			return 0x8;
		case -5:
			return 0x10;
		case -10:
			return 0x20;
		case -11:
			return 0x40;
		case -12:
			return 0x80;
		case -14:
			return 0x100;
		case -19:
			return 0x200;
		case -32:
			return 0x400;
		case -33:
			return 0x800;
		case -35:
			return 0x1000;
		case -36:
			return 0x2000;
		case -37:
			return 0x4000;
		}
		return 0;
	}

	public static int toWireCode(int flag) {
		// The inverse of toFlag. A value that is not a single listed bit, such as 0x3, gives 0.
		switch (flag) {
		case 0x1:
			return -1;
		case 0x2:
			return -2;
		case 0x4:
			return -3;
		case 0x8:
			return -4;
		case 0x10:
			return -5;
		case 0x20:
			return -10;
		case 0x40:
			return -11;
		case 0x80:
			return -12;
		case 0x100:
			return -14;
		case 0x200:
			return -19;
		case 0x400:
			return -32;
		case 0x800:
			return -33;
		case 0x1000:
			return -35;
		case 0x2000:
			return -36;
		case 0x4000:
			return -37;
		}
		return 0;
	}

	@Override
	public ProfileTreeData getData() {
		return getNode();
	}

	public static class PayloadNode
			extends ProfileTreeData {

		private NodeData data;

		public PayloadNode(InvocationFilter treeProvider) {
			super(treeProvider);
		}

		@Override
		public List<TypedPayload> getAnnotations() {
			// Returns an empty list rather than null, so callers can iterate without a check.
			List<TypedPayload> annotations = data == null ? null : data.payloads;
			if (annotations == null)
				return Collections.emptyList();
			else
				return annotations;
		}

		@Override
		public NodeProperties getProperties() {
			// Unlike getAnnotations, this may be null when no call sites were read or merged.
			return data == null ? null : data.callSites;
		}

		@Override
		public ProfileTreeData cloneNode() {
			PayloadNode node = (PayloadNode) super.cloneNode();
			// The new NodeData holds the same payloads and callSites references as the NodeData it
			// is built from. Adding to one node's lists therefore shows in the other, but
			// setPayloads or reset on one node replaces only its own reference.
			node.data = new NodeData(node.data);
			return node;
		}

		protected void setData(NodeData data) {
			this.data = data;
		}

		/**
		 * Scales payload times down so that the total time per payload type
		 * does not exceed {@link #getValue()}.
		 * @param index Index of the value column
		 */
		public void normalizeTimes(
				int index) {

			// Sums getTime(index) per payload type. When a sum exceeds getValue(), every payload
			// of that type is scaled by getValue()/sum. Example: value 100, times 150 and 50
			// give a sum of 200 and a factor of 0.5, so 75 and 25.
			List<TypedPayload> annotations = getAnnotations();
			if (annotations != null && annotations.size() > 0) {
				IntObjectMap<MutableLong> typeTimeMap = new IntObjectHashMap<>();
				for (TypedPayload payload : annotations) {
					MutableLong time = typeTimeMap.get(payload.getType());
					if (time == null) {
						time = new MutableLong(0L);
						typeTimeMap.put(payload.getType(), time);
					}
					time.value += payload.getTime(index);
				}
				for (IntObjectIterator typeTimeEntries = typeTimeMap.iterator(); typeTimeEntries
						.hasNext();) {
					typeTimeEntries.advance();
					// Types whose total is at or below getValue() are left unchanged.
					if (( ( MutableLong ) typeTimeEntries.value() ).value > getValue()) {
						double timeMultiplier = ( double ) getValue() / ( ( MutableLong ) typeTimeEntries.value() ).value;
						for (TypedPayload payload : annotations) {
							if (payload.getType() == typeTimeEntries.key())
								payload.multiplyTime(timeMultiplier);
						}

					}
				}

			}
		}

		@Override
		public void absorb(ProfileTreeData srcData) {
			// Data of any other type is ignored here.
			if (srcData instanceof PayloadNode) {
				PayloadNode payloadNode = (PayloadNode) srcData;
				mergeCallSitesFrom(payloadNode);
				// getAnnotations never returns null, so mergeAdd always takes its sorted-map
				// branch from here. The empty-source check keeps the current list object when
				// there is nothing to add.
				if (payloadNode.getAnnotations().size() > 0) {
					setPayloads(mergeAdd(getAnnotations(), payloadNode.getAnnotations()));
				}
			}
		}

		@Override
		public void readFrom(com.zendeno.agent.protocol.AgentDataReader reader, BaseConnection connection) throws IOException {
			super.readFrom(reader, connection);

			// A bit mask of the flags present at this node. Each bit still set after the primary
			// payloads becomes a flag payload.
			int edt = reader.readInt();
			// Call sites arrive as true-prefixed ints ending in false. NodeData is created only
			// once a call site is present.
			while (reader.readBoolean()) {
				if (data == null) {
					data = new NodeData();
					data.callSites = new ArrayNodeProperties();
				}
				data.callSites.add(reader.readInt());
			}

			byte type;
			// Primary payloads are tagged by type and end at a type byte of 0; forType picks the
			// class for each tag.
			while ((type = reader.readByte()) != 0) {
				TypedPayload payload = TypedPayload.forType(type);
				payload.read(reader, connection, Integer.MAX_VALUE);
				addPayload(payload);

				// A payload that arrived explicitly clears its own bit, so no duplicate flag
				// payload is made. Example: a mask of 0x6 and a payload of type -2 clear 0x2,
				// leaving 0x4, which addFlagPayloads turns into one payload of type -3.
				if (edt != 0) {
					edt &= ~toFlag(payload.getType());
				}
			}

			// A second zero-terminated list holds the deferred payloads, which do not touch the
			// flag mask.
			while ((type = reader.readByte()) != 0) {
				TypedPayload payload = TypedPayload.forType(type);
				payload.read(reader, connection, Integer.MAX_VALUE);
				payload.setDeferred();
				addPayload(payload);
			}

			addFlagPayloads(edt);
		}

		/**
		 * Writes the node as the agent sends it, in the order {@link #readFrom} reads it: the flag
		 * mask of its flag payloads, the call sites, and the ends of the payload lists. The other
		 * payloads are the native agent's to write (nothing on the Java side writes them), so none
		 * are written.
		 */
		@Override
		public void writeData(com.zendeno.agent.protocol.AgentDataWriter writer) throws IOException {
			super.writeData(writer);
			int flags = 0;
			for (TypedPayload payload : getAnnotations()) {
				if (payload.getDescriptor() == ProbeDescriptor.FLAG) {
					flags |= toFlag(payload.getType());
				}
			}
			writer.writeInt(flags);
			NodeProperties callSites = getProperties();
			// Written in readFrom's call-site format; a null list writes only the closing false.
			for (int i = 0; callSites != null && i < callSites.size(); i++) {
				writer.writeBoolean(true);
				writer.writeInt(callSites.get(i));
			}
			writer.writeBoolean(false);
			// The two zero bytes close the primary and the deferred payload lists. Reading this
			// back therefore turns the mask into fresh flag payloads through addFlagPayloads.
			writer.writeByte(0);
			writer.writeByte(0);
		}

		private void addPayload(TypedPayload payload) {
			if (data == null)
				data = new NodeData();
			if (data.payloads == null)
				data.payloads = new ArrayList<TypedPayload>();
			data.payloads.add(payload);
		}

		private void addFlagPayloads(int flags) {
			// Stops as soon as every bit in the table has been handled; each set bit yields one
			// payload with the FLAG descriptor.
			for (int i = 0; flags != 0 && i < flagBits.length; ++i) {
				int bit = flagBits[i];
				if ((flags & bit) > 0) {
					flags &= ~bit;
					addPayload(new TypedPayload(
							toWireCode(bit), ProbeDescriptor.FLAG));
				}
			}
		}

		@Override
		protected String describe(MethodInfo methodInfo, int indent) {
			StringBuilder builder = new StringBuilder(super.describe(methodInfo, indent));
			appendDetails(builder, indent);
			return builder.toString();
		}

		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder(super.toString());
			appendDetails(builder, 0);
			return builder.toString();
		}

		private void appendDetails(StringBuilder builder, int indent) {
			if (getProperties() != null && getProperties().size() > 0) {
				builder.append(" (call sites:");
				for (int i = 0; i < getProperties().size(); ++i)
					builder.append(" ").append(getProperties().get(i));
				builder.append(")");
			}

			if (getAnnotations() != null && getAnnotations().size() > 0) {
				for (TypedPayload payload : getAnnotations()) {
					// Each payload goes on its own line, 3 spaces deeper than the node, and each
					// of its secondary payloads goes 3 spaces further.
					appendNewline(builder, indent + 3);
					builder.append(payload);

					Collection<SecondaryPayloadInfo> secondaryPayloads = payload
							.getSecondaryPayloads();
					if (secondaryPayloads != null) {
						for (SecondaryPayloadInfo secondaryPayload : secondaryPayloads) {
							appendNewline(builder, indent + 6);
							builder.append(secondaryPayload);
						}
					}
				}
			}
		}

		private static void appendNewline(StringBuilder builder, int indent) {
			builder.append("\n");
			for (int i = 0; i < indent; ++i)
				builder.append(" ");
		}

		public static class NodeData
				implements Serializable {
			public List<TypedPayload> payloads;
			public NodeProperties callSites;

			public NodeData() {
			}

			public NodeData(NodeData fromData) {
				if (fromData != null) {
					// The references are shared, not copied; a null source leaves both fields
					// null.
					payloads = fromData.payloads;
					callSites = fromData.callSites;
				}
			}
		}

		@Override
		public void accumulate(ProfileTreeData srcData) {
			// Base values are combined first, then call sites and payloads through absorb.
			super.accumulate(srcData);
			absorb(srcData);
		}

		public void accumulateFrom(ProfileTreeData srcData) {
			accumulate(srcData);
		}

		public List<TypedPayload> getPayloads() {
			return getAnnotations();
		}

		@Override
		public void subtract(ProfileTreeData srcData) {
			super.subtract(srcData);
			if (srcData instanceof PayloadNode) {
				PayloadNode payloadNode = (PayloadNode) srcData;
				mergeCallSitesFrom(payloadNode);
				if (payloadNode.getAnnotations().size() > 0) {
					// Subtracts matching payloads by description and type; source payloads with no
					// match are dropped.
					setPayloads(mergeSubtract(getAnnotations(), payloadNode.getAnnotations()));
				}
			}
		}

		private void mergeCallSitesFrom(PayloadNode source) {
			if (source.getProperties() != null) {
				if (data == null)
					data = new NodeData();
				if (data.callSites == null)
					data.callSites = new ArrayNodeProperties();

				// Appends the source's call sites to this node's list, creating the list when it
				// is absent.
				data.callSites.addAll(source.getProperties());
			}
		}

		public void setPayloads(List<TypedPayload> payloads) {
			if (data == null)
				data = new NodeData();
			data.payloads = payloads;
		}

		@Override
		public ProfileTreeData reset() {
			// Only the payloads are cleared; the call sites stay.
			if (data != null)
				data.payloads = null;
			return super.reset();
		}

	}
}
