/*
 * Payload class used for call tree node payloads, with a factory that picks the subclass by type
 * tag. The subclass for tag 2 also reads and merges a list of secondary payloads through
 * NodeBase.mergeAdd and mergeSubtract, so merging the outer payloads merges their secondaries too.
 * createEmptyCopy keeps the type and descriptor, and the merge code relies on this to start a new
 * entry.
 */
package com.zendeno.core.model;

import com.zendeno.agent.probe.ProbeBase;
import com.zendeno.agent.probe.payload.BasePayloadInfo;
import com.zendeno.agent.probe.payload.MergeablePayloadInfo;
import com.zendeno.agent.probe.payload.SecondaryPayloadInfo;
import com.zendeno.agent.probe.payload.SecondaryPayloads;
import com.zendeno.api.platform.structures.Payload;

import java.io.DataInput;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Typed payload base class
 * 
 */
public class TypedPayload
		extends MergeablePayloadInfo implements Payload {

	public TypedPayload() {
	}

	public TypedPayload(int type, Object descriptor) {
		super(type, descriptor);
	}

	public TypedPayload(int type, Object descriptor, long count, int value1, int value2) {
		super(type, descriptor, count, value1, value2);
	}

	public static TypedPayload forType(int type) {
		// Only tag 2 gets a payload that reads secondaries; every other tag, including unknown
		// ones, gets the plain class.
		switch (type) {
			case 2:
			return new PayloadWithSecondaries();
			default:
			return new TypedPayload();
		}
	}

	public static Map<Integer, List<BasePayloadInfo>> groupByType(
			Collection<? extends BasePayloadInfo> payloads) {
		// Each group keeps the input order of its members; the map itself has no defined order.
		HashMap<Integer, List<BasePayloadInfo>> typeGroups = new HashMap<>();
		for (BasePayloadInfo info : payloads) {
			Integer type = info.getType();
			List<BasePayloadInfo> typeGroup = typeGroups.get(type);
			if (typeGroup == null) {
				typeGroup = new LinkedList<>();
				typeGroups.put(type, typeGroup);
			}
			typeGroup.add(info);
		}
		return typeGroups;
	}

	/** 
	 * @see MergeablePayloadInfo#createEmptyCopy()
	 */
	@Override
	public MergeablePayloadInfo createEmptyCopy() {
		// Only the type and descriptor are carried over; the values start empty until add is
		// called.
		return new TypedPayload(getType(), getDescriptor());
	}

	public static class PayloadWithSecondaries
			extends TypedPayload {
		private List<SecondaryPayloadInfo> secondaryPayloads;

		public PayloadWithSecondaries() {
		}

		private PayloadWithSecondaries(int type, Object descriptor) {
			super(type, descriptor);
		}

		@Override
		public void read(DataInput input, ProbeBase probeDescriptors, int limit) throws IOException {
			super.read(input, probeDescriptors, limit);
			// Reads the secondary list right after the base fields, passing the current list to
			// SecondaryPayloads.read.
			secondaryPayloads = SecondaryPayloads.read(secondaryPayloads, input,	probeDescriptors, limit);
		}

		@Override
		public Collection<SecondaryPayloadInfo> getSecondaryPayloads() {
			return secondaryPayloads;
		}

		/**
		 * @see MergeablePayloadInfo#createEmptyCopy()
		 */
		@Override
		public MergeablePayloadInfo createEmptyCopy() {
			// Returning the subclass lets merged copies hold secondaries.
			return new PayloadWithSecondaries(getType(), getDescriptor());
		}

		/**
		 * @see MergeablePayloadInfo#add(MergeablePayloadInfo)
		 */
		@Override
		public void add(MergeablePayloadInfo additions) {
			super.add(additions);

			Collection<SecondaryPayloadInfo> secondaries = additions.getSecondaryPayloads();
			// Only a non-empty source list changes anything. When this side has no secondaries
			// yet, mergeAdd builds copies of the source's entries.
			if (secondaries != null && !secondaries.isEmpty())
				secondaryPayloads = NodeBase.mergeAdd(
						secondaryPayloads, secondaries);
		}

		@Override
		public void subtract(MergeablePayloadInfo additions) {
			super.subtract(additions);

			Collection<SecondaryPayloadInfo> secondaries = additions.getSecondaryPayloads();
			// When this side has no secondaries, mergeSubtract returns null and the list stays
			// absent.
			if (secondaries != null && !secondaries.isEmpty())
				secondaryPayloads = NodeBase.mergeSubtract(
						secondaryPayloads, secondaries);
		}
	}
}
