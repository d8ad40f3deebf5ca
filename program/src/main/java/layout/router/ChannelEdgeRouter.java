/*
 * Builds the settings form for this edge router and runs a routing pass from it. createSettings
 * takes its starting values from the routing object of a freshly built RoutingConfig, or from
 * fixed numbers when that object is neither OrthogonalRouting nor GridRouting. route copies the
 * chosen settings into a new RoutingConfig and installs a scope filter on the graph view under
 * RoutingConfig.ROUTER_KEY. It then runs the routing and removes the filter afterwards. The
 * filterAdded field links installFilter and removeFilter, so only a filter this class put in place
 * is taken off again.
 */
package layout.router;

import app.graph.AbstractLabelLayouter;
import layout.core.geom.OrthogonalRouting;
import layout.core.geom.RouterSettings;
import layout.core.geom.RoutingConfig;
import layout.core.geom.RoutingConfig.GridRouting;
import app.dragdrop.GraphView;
import app.base.Edge;
import layout.table.Dependencies;
import layout.table.Option;
import layout.table.OptionGroup;
import layout.table.OptionHints;
import app.table.Settings;
import app.util.ValueMapper;

/**
 * Routes the edges of the current graph.
 */
public class ChannelEdgeRouter extends RouterBase {

	/**
	 * Passed to the superclass constructor as this router's name.
	 */
	protected static final String ROUTER_NAME = "CHANNEL_EDGE_ROUTER";

	protected static final String LAYOUT_OPTIONS = "LAYOUT_OPTIONS";
	protected static final String PATHFINDER = "PATHFINDER";
	protected static final String PATTERN_PATH_FINDER = "ORTHOGONAL_PATTERN_PATH_FINDER";
	protected static final String SHORTESTPATH_PATH_FINDER = "ORTHOGONAL_SHORTESTPATH_PATH_FINDER";
	protected static final String SCOPE = "SCOPE";
	protected static final String SCOPE_ALL_EDGES = "SCOPE_ALL_EDGES";
	protected static final String SCOPE_SELECTED_EDGES = "SCOPE_SELECTED_EDGES";
	protected static final String SCOPE_AT_SELECTED_NODES = "SCOPE_AT_SELECTED_NODES";
	protected static final String MINIMUM_DISTANCE = "MINIMUM_DISTANCE";
	protected static final String ACTIVATE_GRID_ROUTING = "ACTIVATE_GRID_ROUTING";
	protected static final String GRID_SPACING = "GRID_SPACING";

	protected static final String COST = "COST";
	protected static final String BEND_COST_FACTOR = "BEND_COST_FACTOR";
	protected static final String EDGE_CROSSING_COST = "EDGE_CROSSING_COST";
	protected static final String NODE_CROSSING_COST = "NODE_CROSSING_COST";

	/**
	 * True only while a filter set by installFilter is on the view; removeFilter checks it so that
	 * a filter that was already there is left alone.
	 */
	private boolean filterAdded;

	/**
	 * Creates a new router.
	 */
	public ChannelEdgeRouter() {
		super(ROUTER_NAME);
		setAllowsRouting(true);
	}

	/**
	 * Creates the layouter settings.
	 */
	protected Settings createSettings() {
		Settings s = new Settings(getSettingsName());
		Dependencies deps = new Dependencies(s);
		RoutingConfig routingConfig = new RoutingConfig();
		double minimumDistance;
		boolean ActivateGridRouting;
		double gridSpacing;
		double bendCostFactor;
		double edgeCrossingCost;
		double nodeCrossingCost;

		// OrthogonalRouting supplies all six defaults. GridRouting supplies only distance and grid
		// values, with costs fixed at 1, 5 and 50. Any other routing falls back to 10, true, 20,
		// 1, 5 and 20.
		if (routingConfig.getRouting() instanceof OrthogonalRouting) {
			OrthogonalRouting AOR = (OrthogonalRouting) routingConfig.getRouting();
			minimumDistance = AOR.getMinimumDistance();
			ActivateGridRouting = AOR.isGridActivated();
			gridSpacing = AOR.getGridSpacing();
			bendCostFactor = AOR.getBendCostFactor();
			edgeCrossingCost = AOR.getEdgeCrossingCost();
			nodeCrossingCost = AOR.getNodeCrossingCost();
		} else {
			if (routingConfig.getRouting() instanceof GridRouting) {
				GridRouting OGR = (GridRouting) routingConfig.getRouting();
				minimumDistance = OGR.getMinimumDistance();
				ActivateGridRouting = OGR.isGridActivated();
				gridSpacing = OGR.getGridSpacing();
				bendCostFactor = 1;
				edgeCrossingCost = 5;
				nodeCrossingCost = 50;
			} else {
				minimumDistance = 10;
				ActivateGridRouting = true;
				gridSpacing = 20;
				bendCostFactor = 1;
				edgeCrossingCost = 5;
				nodeCrossingCost = 20;
			}
		}

		boolean orthogonalIsUsed;
		// Despite its name, this flag is true when the routing is a GridRouting. In that case the
		// path finder choice starts at index 1 (SHORTESTPATH_PATH_FINDER); otherwise it starts at
		// index 0 (PATTERN_PATH_FINDER).
		orthogonalIsUsed = routingConfig.getRouting() instanceof GridRouting;

		OptionGroup layoutOptions = new OptionGroup();
		layoutOptions.setProperty("OptionGroup.title", LAYOUT_OPTIONS);
		Option pathOption = layoutOptions.add(s.choice(PATHFINDER, new String[] { PATTERN_PATH_FINDER,
				SHORTESTPATH_PATH_FINDER }, (orthogonalIsUsed ? 1 : 0)));
		layoutOptions.add(s.choice(SCOPE, new String[] { SCOPE_ALL_EDGES, SCOPE_SELECTED_EDGES,
				SCOPE_AT_SELECTED_NODES }, 0));

		Option minDistOption = layoutOptions.add(s.real(MINIMUM_DISTANCE, minimumDistance));
		if (orthogonalIsUsed) {
			// The hint on the minimum distance option is set only in the GridRouting case.
			minDistOption.setHint(OptionHints.HINT_KEY, new Double(4));
		}

		Option activateGridOption = layoutOptions.add(s.flag(ACTIVATE_GRID_ROUTING, ActivateGridRouting));
		Option gridSpacingOption = layoutOptions.add(s.real(GRID_SPACING, gridSpacing));
		gridSpacingOption.setHint(OptionHints.HINT_KEY, new Double(2));

		// The grid spacing field is enabled only while the activate flag is TRUE.
		deps.enable(activateGridOption, Boolean.TRUE, gridSpacingOption);

		OptionGroup gCost = new OptionGroup();
		gCost.setProperty("OptionGroup.title", COST);

		Option comparCostFactorOption = gCost.add(s.real(BEND_COST_FACTOR, bendCostFactor));
		Option edgeCrossingCostOption = gCost.add(s.real(EDGE_CROSSING_COST, edgeCrossingCost));
		Option nodeCrossingCostOption = gCost.add(s.real(NODE_CROSSING_COST, nodeCrossingCost));

		// The three cost options are enabled only when the pattern path finder is chosen.
		// configureOrthogonal reads all three of them, and configureGrid reads only the edge
		// crossing cost.
		deps.enable(pathOption, PATTERN_PATH_FINDER, comparCostFactorOption);
		deps.enable(pathOption, PATTERN_PATH_FINDER, edgeCrossingCostOption);
		deps.enable(pathOption, PATTERN_PATH_FINDER, nodeCrossingCostOption);
		return s;
	}

	/**
	 * Performs the edge routing.
	 */
	protected void route() {
		RoutingConfig config = new RoutingConfig();
		Settings settings = getSettings();
		// The configuration is built before the filter goes on, and the finally block takes the
		// filter off even when runRouting throws.
		configureRouting(config, settings);
		GraphView view = getGraphView();
		installFilter(view, settings);
		try {
			runRouting(config);
		} finally {
			removeFilter(view, settings);
		}
	}

	/**
	 * Installs an edge filter if appropriate.
	 */
	protected void installFilter(GraphView graphView, Settings settings) {
		// When a filter already exists under the router key, nothing is installed and the SCOPE
		// setting has no effect on this run.
		filterAdded = (graphView.getFilter(RoutingConfig.ROUTER_KEY) == null);
		if (filterAdded) {
			// Each scope branch sets one mapper and returns. Any value other than all edges or
			// selected edges, including SCOPE_AT_SELECTED_NODES, reaches the last mapper.
			if (settings.getString(SCOPE).equals(SCOPE_ALL_EDGES)) {
				ValueMapper mapper = new ValueMapper() {
					public boolean accept(Object object) {
						return true;
					}
				};
				graphView.setFilter(RoutingConfig.ROUTER_KEY, mapper);
				return;
			}
			if (settings.getString(SCOPE).equals(SCOPE_SELECTED_EDGES)) {
				ValueMapper mapper = new ValueMapper() {
					public boolean accept(Object object) {
						// The cast assumes the filter is only asked about Edge objects; any other
						// object throws ClassCastException.
						return graphView.isEdgeSelected((Edge) object);
					}
				};
				graphView.setFilter(RoutingConfig.ROUTER_KEY, mapper);
				return;
			}

			ValueMapper mapper = new ValueMapper() {
				public boolean accept(Object object) {
					// An edge is kept when either end node is selected. For an edge a to b where
					// only b is selected, the edge is accepted.
					return (graphView.isNodeSelected(((Edge) object).source()))
							|| (graphView.isNodeSelected(((Edge) object).target()));
				}
			};
			graphView.setFilter(RoutingConfig.ROUTER_KEY, mapper);
		}
	}

	/**
	 * Removes the edge filter again if added.
	 */
	protected void removeFilter(GraphView graphView, Settings settings) {
		if (filterAdded) {
			// The flag is cleared before removal, so a second call does nothing.
			filterAdded = false;
			graphView.removeFilter(RoutingConfig.ROUTER_KEY);
		}
	}

	/**
	 * Configures the routing configuration.
	 */
	protected void configureRouting(RoutingConfig config, Settings s) {
		AbstractLabelLayouter routingLayouter;

		// The pattern path finder maps to OrthogonalRouting; any other choice maps to GridRouting.
		// The shared distance and grid values are also copied into a RouterSettings on the config.
		if (s.getString(PATHFINDER).equals(PATTERN_PATH_FINDER)) {
			OrthogonalRouting OR = new OrthogonalRouting();
			configureOrthogonal(OR, s);
			routingLayouter = OR;
		} else {
			GridRouting OGR = new GridRouting();
			configureGrid(OGR, s);
			routingLayouter = OGR;
		}

		config.setRouting(routingLayouter);

		RouterSettings RS = new RouterSettings();
		RS.setRouterKey(RoutingConfig.ROUTER_KEY);
		RS.setMinimumDistance(s.getDouble(MINIMUM_DISTANCE));
		RS.setGridActivated(s.getBoolean(ACTIVATE_GRID_ROUTING));
		RS.setGridSpacing(s.getDouble(GRID_SPACING));

		config.setSettings(RS);
	}

	private void configureGrid(GridRouting OGR, Settings s) {
		OGR.setRouterKey(RoutingConfig.ROUTER_KEY);
		// The int casts truncate toward zero, so a minimum distance of 12.7 becomes 12 and a
		// spacing of 20.9 becomes 20.
		OGR.setMinimumDistance((int)s.getDouble(MINIMUM_DISTANCE));
		OGR.setGridActivated(s.getBoolean(ACTIVATE_GRID_ROUTING));
		OGR.setGridSpacing((int)s.getDouble(GRID_SPACING));
		// Only the edge crossing cost is passed to GridRouting; the bend and node costs are not
		// set here.
		OGR.setEdgeCrossingCost(s.getDouble(EDGE_CROSSING_COST));
	}

	private void configureOrthogonal(OrthogonalRouting OR, Settings s) {
		OR.setRouterKey(RoutingConfig.ROUTER_KEY);
		OR.setMinimumDistance(s.getDouble(MINIMUM_DISTANCE));
		OR.setGridActivated(s.getBoolean(ACTIVATE_GRID_ROUTING));
		OR.setGridSpacing(s.getDouble(GRID_SPACING));
		OR.setBendCostFactor(s.getDouble(BEND_COST_FACTOR));
		OR.setEdgeCrossingCost(s.getDouble(EDGE_CROSSING_COST));
		OR.setNodeCrossingCost(s.getDouble(NODE_CROSSING_COST));
		// The offset is always 0; no option sets it.
		OR.setOffset(0);
	}
}
