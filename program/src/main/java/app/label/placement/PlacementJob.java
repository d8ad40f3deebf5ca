/*
 * Holds the state shared by placement jobs: a fixed priority, a mode, a ready flag that starts
 * false, and the result list that execute fills and getResults returns.
 */
package app.label.placement;

import app.base.BendList;
import app.graph.LayoutGraph;

abstract class PlacementJob {

	public static final int MODE_FIRST = 0;
	public static final int MODE_SECOND = 1;

	/**
	 * Null until execute or setResults assigns it.
	 */
	protected BendList results;
	protected int mode;

	private boolean ready;
	private int priority;

	public PlacementJob(int priority) {
		this.priority = priority;
		this.ready = false;
	}

	public int getPriority() {
		return priority;
	}

	public BendList getResults() {
		return results;
	}

	public boolean isReady() {
		return ready;
	}

	public void setReady(boolean ready) {
		this.ready = ready;
	}

	void setResults(BendList results) {
		this.results = results;
	}

	public abstract void execute(LayoutGraph g);

	public abstract void reset();
}
