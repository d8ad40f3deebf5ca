package penalty;

import app.base.EdgeCursor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Penalty for routing an edge too close to other edges.
 */
@SuppressWarnings("unchecked")
class MinEdgeDistancePenalty extends BasePenalty {

	/**
	 * Flag whether the cached neighbor lists are used. Initially true.
	 */
	private boolean enabled = true;
	/**
	 * Distance costs on the next lap, per sample.
	 */
	private double[] edgeDist;
	/**
	 * Distance costs on the current lap, per sample.
	 */
	private double[] groupCost;
	/**
	 * Distance cost of the current lap's node.
	 */
	private double[] edgeCost;
	/**
	 * Cached sample arrays, indexed by their size.
	 */
	private ArrayList arrayCache;
	
	/**
	 * Buffer holding a single node.
	 */
	private TimingSample[] nodeBuf;
	/**
	 * Cost applied where the minimum distance is violated.
	 */
	private double minDist;
	/**
	 * Whether the penalty applies to the current edge.
	 */
	private boolean active;
	/**
	 * Temporary lists of neighbors and candidate samples.
	 */
	private ArrayList groupList, candidates;
	/**
	 * Temporary cost arrays.
	 */
	private double[] sums, extraCost, tmp;
	/**
	 * Position in the per-sample arrays for the next evaluateStep call. computePenalty resets it
	 * to 0 and each evaluateStep call reads one slot and advances it, so the calls must come in
	 * the same order as the samples.
	 */
	private int callIndex;

	// per sample flags set by markSatisfiedEdges
	private boolean[] satisfied;

	/**
	 * Maps a position in candidates to the index of that sample in the batch, so accumulateCosts
	 * can write each cost back to the sample's own slot.
	 */
	private int[] candidateIdx;

	public boolean isEnabled() {
		return enabled;
	}
	
	/**
	 * Sets whether the cached neighbor lists should be used.
	 */
	public void setEnabled(boolean value) {
		enabled = value;
	}
	
	/**
	 * The per-sample buffers start at 15 slots and computePenalty enlarges them for larger
	 * batches. edgeCost and nodeBuf always hold exactly one element.
	 */
	protected void init(ChartContext layer) {
		super.init(layer);
		
		extraCost = new double[15];
		edgeCost = new double[1];
		groupCost = new double[15];
		edgeDist = new double[15];
		satisfied = new boolean[15];
		nodeBuf = new TimingSample[1];
		groupList = new ArrayList(15);
		candidates = new ArrayList(15);
		candidateIdx = new int[15];
		sums = new double[15];
		tmp = new double[15];
		arrayCache = new ArrayList(15);
	}

	/**
	 * Initialize distances.
	 */
	protected void prepare(NodeKey key) {
		super.prepare(key);

		PenaltyConfig config = key.getPenaltyConfig();
		minDist = config.getPenaltySettings().getMinDistance();
		boolean blockers = getRouter().getConfig()
				.getBlockers() != null;
		// min dist is enabled and a tertiary limit or blockers exist
		active = minDist > 0
				&& (config.getTertiaryLimit() > 0 || blockers);
	}
	
	/**
	 * All buffers are nulled here, so init must run again before the next computePenalty.
	 */
	protected void release() {
		super.release();

		// remove references to temp vars used
		extraCost = edgeCost = null;
		groupCost = edgeDist = null;
		satisfied = null;
		nodeBuf = null;
		groupList = candidates = null;
		candidateIdx = null;
		sums = tmp = null;
		arrayCache = null;
	}
	
	/**
	 * Fills the distance caches for the given samples before the costs of the
	 * single steps are evaluated.
	 */
	void computePenalty(SessionContext context, LapData lap,
			TimingSample[] samples, Edge[] edges, double[] appCost, double[] stepCosts) {
		if (!active || context.getAnchor() == null) {
			record("min edge dist penalty", 0, false);

			return;
		}

		// Grows by at least 10 slots, so a batch slightly larger than the buffers does not
		// reallocate on every call. Example: 15 slots and 20 samples give max(25, 20) = 25.
		if (groupCost.length < samples.length) {
			// ensure size
			int ns = Math.max(groupCost.length + 10, samples.length);
			groupCost = new double[ns];
			edgeDist = new double[ns];
			satisfied = new boolean[ns];
			extraCost = new double[ns];
			candidates = new ArrayList(ns);
			candidateIdx = new int[ns];
			sums = new double[ns];
			tmp = new double[ns];

			if (Flags.bits != 0) {
				Arrays.fill(satisfied, false);
			}
		} else {
			// Reused flags must be cleared, because markSatisfiedEdges only sets flags or ORs into
			// them, and flags from the previous batch would otherwise carry over.
			Arrays.fill(satisfied, false);
		}
		
		List currentList = null, neighbors = null;
		if (enabled) {
			if (context.parent
					!= null) {
				// Both lists stay null when caching is disabled or there is no parent.
				// fillDistances then falls back to evaluating against the satisfied flags.
				currentList = (List) context.parent.cache
						.get(context.getLap());
				neighbors = (List) context.parent.cache.get(lap);
			}
		}
		LapData currentLap = context.getLap();
		// Only the first edge's type decides which caches are filled here. evaluateStep switches
		// on each step's own edge type.
		byte type = edges[0].getType();
		// edge types 0 and 1
		if (type == 0
				|| type == 1) {
			markSatisfiedEdges(context, lap, samples, edges, satisfied);
			accumulateCosts(context, samples, edges, satisfied, extraCost);
		}
		// edgeCost is read by evaluateStep only for edge types 1 and 3.
		if (type != 2) {
			nodeBuf[0] = getNode(currentLap, samples[0]
					.isForward());
			// cost for the node of the current lap
			fillDistances(currentLap, nodeBuf, currentList, null,
					edgeCost);
		}
		if (type == 3) {
			// remove old entries
			groupList.clear();
			// add previous entries
			if (currentList != null) {
				groupList.addAll(currentList);
			}
			// add current sample
			groupList.add(context.getSample());
			// groupList is a reused field, so currentList only holds for the rest of this call.
			currentList = groupList;
		}
		// Must run after markSatisfiedEdges, because the flags are passed as the fallback check.
		fillDistances(currentLap, samples, currentList, satisfied,
				groupCost);
		// distances on the next lap
		fillDistances(lap, samples, neighbors, satisfied, edgeDist);
		// reset call index
		callIndex = 0;
		// compute distances
		super.computePenalty(context, lap, samples, edges, appCost, stepCosts);
	}

	/**
	 * Marks each sample for which the connector router finds enabled points
	 * between the current lap and the given one.
	 */
	private void markSatisfiedEdges(SessionContext c, LapData lap, TimingSample[] samples,
			Edge[] types, boolean[] current) {
		ConnectorRouter br = getRouter()
				.routerFor(getEdgeState().getGroups());

		// The first pass runs only for non-root contexts and only for type 0 samples, and it
		// assigns each flag. The second pass ORs over all samples, so a flag set by the first pass
		// is never cleared.
		if (!c.isRoot() && br.getVisible(true).size() > 0) {
			for (int i = 0; i < samples.length; i++) {
				byte type = types[i].getType();
				if (type == 0) {
					List l = br.collectPoints(c
							.getLap(), lap, samples[i], true);
					current[i] = br.filterEnabled(l).size() > 0;
				}
			}
		}

		if (br.getVisible(false).size() > 0) {
			for (int i = 0; i < samples.length; i++) {
				List l = br.collectPoints(c
						.getLap(), lap, samples[i], false);
				l = br.filterEnabled(l);
				current[i] |= l.size() > 0;
			}
		}
	}

	/**
	 * Computes the extra costs of the unmarked samples of edge type 0 whose
	 * distance is below the current sample's, summed backwards over the
	 * preceding edges of type 0.
	 */
	private void accumulateCosts(SessionContext c, TimingSample[] samples,
			Edge[] types, boolean[] current, double[] costs) {
		candidates.clear();
		// clear cost
		Arrays.fill(costs, 0);

		boolean noCand = true;

		// A candidate is a type 0 sample that is not marked and lies at a smaller distance than
		// the context's own sample.
		double curr = c.getSample().getDistance();

		for (int i = 0; i < samples.length; i++) {
			byte type = types[i].getType();
			if (type == 0) {
				if (curr > samples[i].getDistance() && !current[i]) {
					// The index is written before the add, so candidateIdx[j] always belongs to
					// candidates.get(j).
					candidateIdx[candidates.size()] = i;
					candidates.add(samples[i]);
					noCand = false;
				}
			}
		}

		// nothing to do without candidates
		if (noCand) {
			return;
		}

		// number of candidates
		int s = candidates.size();
		// candidates and current sample
		int n = s + 1;
		// candidate samples to check
		TimingSample[] steps;

		// zero sums
		Arrays.fill(sums, 0);
		// This array is shared and cached per size, and its contents are overwritten on every
		// call. Its length must be exactly n, because fillDistances iterates over all of its
		// elements.
		steps = getNodeArray(n);
		// copy candidates
		for (int j = 0; j < s; j++) {
			steps[j] = (TimingSample) candidates.get(j);
		}
		// add current entry
		steps[s] = c.getSample();
		// start at current sample
		SessionContext cur = c;
		// get current edge
		Edge edge = cur.getEdge();
		// may be null at beginning
		while (edge != null) {
			// reset temp array
			Arrays.fill(tmp, 0);
			fillDistances(edge.getOwner(), steps, cur.path, null,
					tmp);
			// subtract the current sample's distance from all costs
			double ds = tmp[s];

			for (int i = 0; i < n; i++) {
				sums[i] = (sums[i] - ds + tmp[i]);
			}
			// continue backwards only over edges of type 0
			if (edge.getType() == 0) {
				// move one edge backwards
				cur = cur.getPrevious();
				// update edge
				edge = cur.getEdge();
			} else {
				// no edge any more
				edge = null;
			}
		}
		// assign costs to global array
		for (int i = 0; i < s; i++) {
			costs[candidateIdx[i]] = sums[i];
		}
	}

	/**
	 * Returns the cost of the next step, taken from the distance caches.
	 * 
	 * @param context the current session
	 * @param currentLap the lap of the step
	 * @param currentStep the current candidate step
	 * @param currentEdge the used edge
	 * @param stepCost the cost limit for the step
	 * @return the step cost
	 */
	protected double evaluateStep(SessionContext context, LapData currentLap, TimingSample currentStep, Edge currentEdge, double stepCost) {
		// Post-increment: this call reads slot callIndex, and the next call reads the following
		// slot.
		int current = callIndex++;
		// init with distance cost on the next lap
		double genCost = edgeDist[current];

		// Once the next-lap cost alone exceeds the limit, the type-specific costs are not added.
		if (genCost > stepCost) {
			recordStepCost("min edge dist penalty", genCost, false);

			return genCost;
		}
		// add the costs that apply to the edge type
		switch (currentEdge.getType()) {
			// Edge types outside 0 to 3 keep only the next-lap cost.
			case 0:
				genCost += extraCost[current];

				break;
			case 1:
			case 3:
				genCost = genCost + groupCost[current] + edgeCost[0];

				break;
			case 2:
				genCost += groupCost[current];

				break;
		}

		recordStepCost("min edge dist penalty", genCost, false);

		return genCost;
	}
	
	/**
	 * Fills the given cost array with 0 for the nodes that the lap's paint
	 * accepts and with the minimum distance cost for all others.
	 * 
	 * @param lap the source lap
	 * @param nodes the nodes to check
	 * @param customs nodes to check against; used if not empty
	 * @param noCheck flags used if no customs are given
	 * @param covCost the result array to use
	 */
	protected void fillDistances(LapData lap, TimingSample[] nodes, List customs, boolean[] noCheck, double[] covCost) {
		// notice: this.minDist must be initialized
		PaintEvent dep = lap.getPaint();

		boolean[] d;

		// An empty list is treated the same as null: the nodes are evaluated with the flags, which
		// may themselves be null.
		if (customs == null || customs.isEmpty()) {
			d = dep.evaluate(nodes, noCheck);
		} else {
			d = dep.evaluateWith(nodes, customs);
		}

		for (int i = 0; i < nodes.length; i++) {
			// Each cost is binary, either 0 or the full minDist, and is not scaled by the
			// distance.
			covCost[i] = d[i] ? 0 : minDist;
		}
	}

	/**
	 * Always returns 0. This method only maintains the parent, path and cache links that
	 * computePenalty reads.
	 */
	protected double propagateCost(SessionContext c) {
		if (active && enabled && c.getEdge() != null) {
			byte type = c.getEdge().getType();
			// edge types 0 and 1 keep the parent of the previous context
			if (type == 0
					|| type == 1) {
				// Types 0 and 1 share the previous context's parent, so their cache lookups go to
				// the nearest context whose edge has another type.
				c.parent = c.getPrevious().parent;
				c.path = collectNeighbors(c.getEdge(), c.parent);
			} else { // otherwise this context becomes a new parent
				// Copying the map keeps the entries added here out of the ancestor's cache.
				SessionContext pre = c.getPrevious().parent;
				// copy previous cache content or create a new cache map
				c.cache = (pre != null) ?
						new HashMap(pre.cache) : new HashMap();
				// current becomes parent
				c.parent = c;
				SessionContext prev = c.getPrevious();
				// walk back up to the previous parent
				while (prev != pre) {
					// if at the start, there is no previous edge
					if (prev.getEdge() == null) {
						break;
					}
					// cache the neighbors of the previous context
					c.cache.put(prev.getEdge().getOwner(),
							prev.path);
					// check next one
					prev = prev.getPrevious();
				}
				// also cache neighbors of current
				c.path = collectNeighbors(c.getEdge(), pre);
				c.cache.put(c.getEdge().getOwner(),
						c.path);
			}
		}

		return 0;
	}

	/**
	 * Returns the points cached for the edge's owner in the given context,
	 * followed by the points of the edge itself.
	 */
	@SuppressWarnings("cast")
	private ArrayList collectNeighbors(Edge current, SessionContext previous) {
		byte t = current.getType();
		int nec;
		ArrayList previousList = null;
		// if previous not empty
		if (previous != null) {
			// get previous points
			previousList = (ArrayList) previous.cache.get(current.getOwner());
		}
		nec = (previousList != null) ? previousList.size() : 0;

		// Type 0 adds only the start, type 2 adds start and end, and other types add start, end
		// and the owner's node.
		int nnc = ((t == 0) ? 1 : 3);

		ArrayList points = new ArrayList(nec + nnc);

		if (previousList != null) {
			for (int j = 0; j < previousList.size(); j++) {
				points.add(previousList.get(j));
			}
		}
		// add start and end
		points.add(current.getStart());

		if (t != 0) {
			points.add(current.getEnd());

			if (t != 2) {
				// add the owner's node on the start's side
				points.add(getNode(current.getOwner(),
						current.getStart().isForward()));
			}
		}

		return points;
	}
	
	/**
	 * Clears the cached data of all session contexts.
	 */
	protected void clearEdgeState(NodeKey key) {
		// Cursor-style iteration: the key is read before next() is called, so next() must stay at
		// the end of the loop.
		EdgeCursor edges = key.getEdges();

		// clear cache for all states on edge
		while (edges.hasNext()) {
			EdgeBucket bucket = key.getBuckets().get(edges.key());

			if (bucket != null) {
				ArrayList list = bucket.getList();

				for (int i = 0; i < list.size(); i++) {
					SessionContext cont = (SessionContext) list.get(i);

					cont.cache = null;
					cont.path = null;
					cont.parent = null;
				}
			}

			edges.next();
		}
	}
	
	/**
	 * Returns the node of the lap targeting the given side.
	 */
	private TimingSample getNode(LapData lap, boolean forward) {
		return lap.getEndpoint(
				forward ? LapData.ControlFlags.FORWARD
						: LapData.ControlFlags.REVERSE);
	}
	
	/**
	 * Returns a cached candidate array of the given size.
	 */
	private TimingSample[] getNodeArray(int s) {
		// get candidate array
		Object o;
		// Pads the cache with nulls up to index s. Example: with 2 entries and s = 4, indices 2 to
		// 4 are added. Arrays are created lazily and reused for equal sizes.
		int as = arrayCache.size();

		for (int i = as; i <= s; i++) {
			arrayCache.add(null);
		}

		o = arrayCache.get(s);
		
		if (o == null) {
			TimingSample[] ss = new TimingSample[s];
			arrayCache.set(s, ss);
			
			o = ss;
		}

		return (TimingSample[]) o;
	}
	
}
