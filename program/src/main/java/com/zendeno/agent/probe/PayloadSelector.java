/*
 * Gathers payload infos from per-id buffers or from a registry of lists, and merges entries that
 * compare equal. The single-id path returns the raw infos in a list without merging. The other
 * paths copy each accepted info into a MergeablePayloadInfo and fold equal copies together through
 * mergedPayloads. Every method returns a live view of a shared field, so the next collect call or
 * clear() empties a collection handed out earlier.
 */
package com.zendeno.agent.probe;

import com.zendeno.agent.probe.filter.ProbeFilter;
import com.zendeno.agent.probe.payload.BasePayloadInfo;
import com.zendeno.agent.probe.payload.MergeablePayloadInfo;
import com.zendeno.agent.probe.payload.SimplifiedPayloadInfo;
import com.zendeno.agent.probe.payload.WrappedPayloadInfo;
import com.zendeno.agent.probe.structures.PayloadBuffer;
import com.zendeno.agent.util.collections.primitive.IndexedRegistry;
import com.zendeno.agent.util.collections.primitive.LongArraySet;
import com.zendeno.agent.util.collections.primitive.LongSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class PayloadSelector
{
	/**
	 * Maps each merged info to itself, so a fresh, equal copy finds the accumulated instance.
	 * Equality comes from the payload classes' equals and hashCode.
	 */
	private HashMap<BasePayloadInfo, BasePayloadInfo> mergedPayloads = new HashMap<BasePayloadInfo, BasePayloadInfo>();
	private ArrayList<BasePayloadInfo> selectedPayloads = new ArrayList<BasePayloadInfo>();

	public Collection<BasePayloadInfo> collectByIds(Map<Integer,PayloadBuffer> probeContextsMap, int[] payloadIds)
	{
		// With one id nothing can coincide across buffers, so the infos are returned as stored,
		// not copied.
		if (payloadIds.length == 1)
		{
			// a single id needs no merging
			selectedPayloads.clear();
			PayloadBuffer probeContextMapping = probeContextsMap.get(payloadIds[0]);
			if (probeContextMapping != null)
			{
				BasePayloadInfo[] pis = probeContextMapping.payloads;
				if (pis != null)
				{
					// The buffer is read in two spans split at position, visiting each slot once.
					// For example, length 4 and position 1 reads index 0, then 1, 2 and 3. Null
					// slots and infos with a zero count are skipped.
					for (int i = 0; i < pis.length && i < probeContextMapping.position; i++)
					{
						BasePayloadInfo pi = pis[i];
						if (pi != null && pi.getCount() > 0)
						{
							selectedPayloads.add(pi);
						}
					}
					for (int i = probeContextMapping.position; i < pis.length; i++)
					{
						BasePayloadInfo pi = pis[i];
						if (pi != null && pi.getCount() > 0)
						{
							selectedPayloads.add(pi);
						}
					}
				}
			}
			// This is the shared list itself; the next single-id call or clear() empties it.
			return selectedPayloads;
		}

		mergedPayloads.clear();
		for (int payloadId : payloadIds)
		{
			PayloadBuffer probeContextMapping = probeContextsMap.get(payloadId);
			if (probeContextMapping != null)
			{
				BasePayloadInfo[] pis = probeContextMapping.payloads;
				if (pis != null)
				{
					for (int i = 0; i < pis.length && i < probeContextMapping.position; i++)
					{
						BasePayloadInfo pi = pis[i];
						if (pi != null && pi.getCount() > 0)
						{
							// Type 0 disables the type check, and with wrap false each info is
							// copied into a plain MergeablePayloadInfo, so the other flags do
							// nothing here.
							addPayload(0, pi, false, false, false);
						}
					}
					for (int i = probeContextMapping.position; i < pis.length; i++)
					{
						BasePayloadInfo pi = pis[i];
						if (pi != null && pi.getCount() > 0)
						{
							addPayload(0, pi, false, false, false);
						}
					}
				}
			}
		}
		// A live key view of the shared map, not a copy.
		return mergedPayloads.keySet();
	}

	/**
	 * A payloadType of 0 accepts every info. Callers that pass pi.getType() always pass the check.
	 * Equal copies are merged into the first one stored.
	 */
	private void addPayload(int payloadType, BasePayloadInfo pi, boolean wrap, boolean simplify, boolean aggregateWeight)
	{
		if (payloadType == 0 || pi.getType() == payloadType)
		{
			MergeablePayloadInfo payloadInfo = createPayload(pi, wrap, simplify, aggregateWeight);
			// The cast holds because only createPayload results are ever put into the map.
			MergeablePayloadInfo mergedPi = (MergeablePayloadInfo)mergedPayloads.get(payloadInfo);
			if (mergedPi != null)
			{
				mergedPi.merge(payloadInfo);
			}
			else
			{
				mergedPayloads.put(payloadInfo, payloadInfo);
			}
		}
	}

	/**
	 * wrap picks a wrapped variant, and simplify then chooses SimplifiedPayloadInfo over
	 * WrappedPayloadInfo. aggregateWeight only reaches the wrapped variants; with wrap false, both
	 * flags are ignored.
	 */
	private MergeablePayloadInfo createPayload(BasePayloadInfo pi, boolean wrap, boolean simplify, boolean aggregateWeight)
	{
		if (wrap)
		{
			if (simplify)
			{
				return new SimplifiedPayloadInfo(pi)
						.withAggregateWeight(aggregateWeight);
			}
			else
			{
				return new WrappedPayloadInfo(pi)
						.withAggregateWeight(aggregateWeight);
			}
		}
		else
		{
			return new MergeablePayloadInfo(pi);
		}
	}

	public void clear ()
	{
		mergedPayloads.clear();
		selectedPayloads.clear();
	}

	/**
	 * mergeSqlParams becomes the simplify flag. In live recording the list stored under the
	 * negated probe id is merged too, with aggregate weight switched on for those entries only.
	 */
	public Collection<BasePayloadInfo> collectByProbeIds(IndexedRegistry<List<BasePayloadInfo>> payloadRegistry, int[] probeIds,
														 boolean mergeSqlParams, boolean liveRecording, ProbeFilter filter)
	{
		// combine payload ids and find all matches for the given filter
		mergedPayloads.clear();
		for (int probeId : probeIds)
		{
			List<BasePayloadInfo> payloadList = payloadRegistry.get(probeId);
			addFromList (mergeSqlParams, payloadList, filter, false);

			if (liveRecording)
			{
				// add negative ids
				payloadList = payloadRegistry.get(-probeId);
				addFromList (mergeSqlParams, payloadList, filter, true);
			}
		}
		return mergedPayloads.keySet();
	}

	private void addFromList(boolean mergeSqlParams, List<BasePayloadInfo> payloadList, ProbeFilter filter,
							 boolean negativeId)
	{
		if (payloadList != null)
		{
			for (int j = 0, size = payloadList.size(); j < size; j++)
			{
				BasePayloadInfo pi = payloadList.get(j);
				// Only infos whose descriptor the filter accepts are kept; the descriptor is cast
				// to ProbeDescriptor.
				if (ProbeFilter.accepts(filter, (ProbeDescriptor)pi.getDescriptor()))
				{
					addPayload (pi.getType(), pi, true, mergeSqlParams, negativeId);
				}
			}
		}
	}

	/**
	 * Scans only the list stored under id 0. A null threadIds keeps every thread; otherwise an
	 * info passes only if its thread manager id is in the array.
	 */
	public Collection<BasePayloadInfo> collectByThreadIds(IndexedRegistry<List<BasePayloadInfo>> payloadRegistry, long[] threadIds,
														  boolean mergeSqlParams, ProbeFilter probeFilter)
	{
		mergedPayloads.clear();

		LongSet threadIdFilter = null;
		if (threadIds != null)
		{
			threadIdFilter = new LongArraySet(threadIds);
		}

		List<BasePayloadInfo> payloadList = payloadRegistry.get(0);
		if (payloadList != null)
		{
			for (int i = 0, size = payloadList.size(); i < size; i++)
			{
				BasePayloadInfo pi = payloadList.get(i);
				if (threadIdFilter == null || threadIdFilter.contains(pi.getThreadManagerId()))
				{
					if (ProbeFilter.accepts (probeFilter, (ProbeDescriptor)pi.getDescriptor()))
					{
						addPayload (pi.getType(), pi, true, mergeSqlParams, false);
					}
				}
			}
		}
		return mergedPayloads.keySet();
	}
}
