package graphlib.layout.organic.impl;

import app.base.Edge;
import app.base.EdgeCursor;
import app.base.Node2;
import app.base.NodeCursor;
import app.geom.Point2D2;
import app.graph.LayoutGraph;
import layout.organic.OrganicLayouter;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * A force-directed layout. Each edge pulls its ends together with the square of the room between
 * their boxes over the preferred length L, every two nodes of a layer less than 3 L apart push
 * each other apart with L² over that room, and a weak pull keeps the parts together; so two lone
 * connected nodes settle L apart. No node moves farther in a step than the temperature, which sinks from step to step
 * until the layout settles. When the run ends, node boxes that still overlap are pushed apart, the
 * restrictions and items of the context have their say, and the stages write the positions out.
 * A run is either one call of {@link #layoutGraph} or a session started by {@link #copyLayout}
 * and driven through the listener it returns.
 */
public class LayoutEngine implements RestrictionContext {
    /**
     * Hard limit on steps per run; the cooling in step also counts down to it.
     */
    private static final int MAX_STEPS = 400;
    /** The pull toward the layout's center, per unit of distance. */
    private static final double GRAVITY = 0.05;
    /** Nodes farther apart than this many preferred lengths (box to box) no longer push each other. */
    private static final double REACH = 3;

    private final boolean incremental;
    private final Scheduler scheduler = new Scheduler(this);
    private final List<Stage> stages = new ArrayList<>();
    private final List<Item> items = new ArrayList<>();
    private final List<Restriction> restrictions = new ArrayList<>();
    private final List<Restriction> detectionRestrictions = new ArrayList<>();
    private final Map<Node2, NodeState> states = new HashMap<>();
    private final Map<Edge, Double> edgeWeights = new HashMap<>();
    private LayoutGraph graph;
    private List<NodeState> nodes = new ArrayList<>();
    /**
     * Seeded, so runs with the same seed and input give the same layout.
     */
    private Random random = new Random(0);
    private double spacing = 40, zoom = 1, scale = 1, rotation;
    private double temperature, startTemperature, lastMove;
    private int steps;
    /**
     * Read and set from other threads without the lock, as stopLayout and isBusy do.
     */
    private volatile boolean running, pending, animating, stopRequested, dirty;
    private long startTime, endTime;

    /** An incremental engine starts from the positions the graph gives; otherwise the {@link NodePlacer} places the nodes afresh. */
    public LayoutEngine(boolean incremental) {
        this.incremental = incremental;
    }

    // ---- for the stages and helpers of this package

    boolean isIncremental() { return incremental; }

    void configure(long seed, double spacing) {
        this.random = new Random(seed);
        this.spacing = spacing;
    }

    Random random() { return random; }

    /** The room between the boxes of an edge's ends that the layout aims at: the spacing times the zoom. */
    double preferredLength() { return spacing * zoom; }

    /** The states of the nodes of the current run, in the graph's node order. */
    List<NodeState> nodes() { return nodes; }

    LayoutGraph graph() { return graph; }

    /** Where all placement restrictions overlap, or null without any. */
    Rectangle2D placementArea() {
        Rectangle2D area = null;
        for (Restriction r : restrictions) {
            Rectangle2D b = r.getBounds();
            // The first bounds object serves as the result and is cut down by each further one.
            if (area == null) area = b; else Rectangle2D.intersect(area, b, area);
        }
        return area;
    }

    synchronized NodeState state(Node2 n) {
        // Creates a state for an unknown node; a later run drops it in begin if the node is not in
        // that graph.
        return states.computeIfAbsent(n, NodeState::new);
    }

    void setEdgeWeight(Edge e, double weight) {
        edgeWeights.put(e, weight);
    }

    void markDirty() {
        dirty = true;
    }

    // ---- set-up

    /** Adds a stage; a {@link PrepareStage} (or CopyStage) takes the place of the one added before, so a run writes out once. */
    public void addStage(Stage stage) {
        if (stage instanceof PrepareStage) {
            // Only one PrepareStage stays, so positions are written out once per run.
            stages.removeIf(s -> s instanceof PrepareStage);
        }
        stages.add(stage);
    }

    public Scheduler getScheduler() { return scheduler; }

    public boolean accepts(LayoutGraph graph) { return graph != null; }

    /** Forgets the node states and edge weights. */
    public synchronized void reset() {
        states.clear();
        edgeWeights.clear();
        nodes = new ArrayList<>();
        dirty = false;
    }

    // ---- runs

    public void layoutGraph(LayoutGraph graph) {
        begin(graph);
        try {
            while (!done()) {
                step();
            }
        } finally {
            finish();
        }
    }

    /**
     * Starts a run on the graph and returns its driver: onProgress runs steps for the given
     * milliseconds, onFinished ends the run and writes the positions out.
     */
    public OrganicLayouter.ProgressListener copyLayout(LayoutGraph graph) {
        begin(graph);
        return new OrganicLayouter.ProgressListener() {
            public void onProgress(long timeElapsed) {
                long end = System.currentTimeMillis() + timeElapsed;
                while (running && !done() && System.currentTimeMillis() < end) {
                    step();
                }
            }

            public void onFinished() {
                finish();
            }
        };
    }

    private synchronized void begin(LayoutGraph graph) {
        this.graph = graph;
        pending = false;
        stopRequested = false;
        running = true;
        startTime = System.currentTimeMillis();
        steps = 0;
        // Emptied first, so readNodes takes every center from the graph at the start of a run.
        nodes = new ArrayList<>();
        readNodes();
        // states and weights of elements that left the graph, or belong to another one, go
        states.values().retainAll(nodes);
        edgeWeights.keySet().removeIf(e -> e.graph() != graph);
        // Queued changes run after the nodes are read. A second read takes in the nodes they
        // added.
        if (scheduler.runPending()) {
            readNodes();
        }
        for (Stage s : stages) {
            s.beforeLayout(this, graph);
        }
        // Taken after the stages run, from the spacing and zoom as they stand then. l 40 with 100
        // nodes gives 400; with 3 nodes, 40 * 2 = 80.
        startTemperature = temperature = preferredLength() * Math.max(2, Math.sqrt(nodes.size()));
        lastMove = Double.MAX_VALUE;
    }

    /** Takes the graph's nodes with (unless the scheduler set one) their sizes, and the centers of the nodes new to the run. */
    private void readNodes() {
        List<NodeState> list = new ArrayList<>(graph.nodeCount());
        for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
            Node2 v = nc.node();
            NodeState s = state(v);
            // A size set through the scheduler is not overwritten by the graph's.
            if (!s.sized) {
                s.width = graph.getWidth(v);
                s.height = graph.getHeight(v);
            }
            // Nodes already in the run keep their positions; only new ones take the graph's
            // center.
            if (!nodes.contains(s)) {
                s.x = graph.getCenterX(v);
                s.y = graph.getCenterY(v);
            }
            list.add(s);
        }
        nodes = list;
    }

    private boolean done() {
        // Settled when, after 10 steps, no node moved more than 0.1% of l. With l 40 that is 0.04.
        return stopRequested || graph == null || steps >= MAX_STEPS || (steps > 10 && lastMove < 1e-3 * preferredLength());
    }

    /** One step: queued changes, forces, moves, placement restrictions, items. */
    synchronized void step() {
        if (graph == null) {
            return;
        }
        if (scheduler.runPending()) {
            readNodes();
        }
        double l = preferredLength();
        double cx = 0, cy = 0;
        for (NodeState n : nodes) {
            n.dx = n.dy = 0;
            // Mean of the centers; the loop does not run on an empty list, so there is no division
            // by zero.
            cx += n.x / nodes.size();
            cy += n.y / nodes.size();
        }
        for (int i = 0; i < nodes.size(); i++) {
            NodeState a = nodes.get(i);
            for (int j = i + 1; j < nodes.size(); j++) {
                NodeState b = nodes.get(j);
                // Only nodes of the same layer push each other.
                if (a.layer != b.layer) {
                    continue;
                }
                double dx = a.x - b.x, dy = a.y - b.y, d = Math.hypot(dx, dy);
                // Nodes on the same spot get a direction from the seeded random, so they can part.
                if (d < 1e-9) {
                    dx = random.nextDouble() - 0.5;
                    dy = random.nextDouble() - 0.5;
                    d = Math.hypot(dx, dy);
                }
                // Floored at 5% of l, so overlapping boxes push hard but finitely.
                double room = Math.max(d - a.radius() - b.radius(), 0.05 * l);
                if (room > REACH * l) {
                    continue;
                }
                // Dividing by d turns (dx, dy) into a unit vector, so the push is weight * l² /
                // room. Room 40 with l 40 gives 40.
                double f = a.weight * b.weight * l * l / room / d;
                a.dx += dx * f;
                a.dy += dy * f;
                b.dx -= dx * f;
                b.dy -= dy * f;
            }
        }
        for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
            Edge e = ec.edge();
            // get, not state: edges to nodes without a state are skipped, as are self-loops.
            NodeState s = states.get(e.source()), t = states.get(e.target());
            if (s == t || s == null || t == null) {
                continue;
            }
            double dx = s.x - t.x, dy = s.y - t.y, d = Math.hypot(dx, dy);
            double room = d - s.radius() - t.radius();
            // Boxes that touch or overlap are not pulled.
            if (room <= 0) {
                continue;
            }
            // Pull is room² / l. At room = l it equals the push l² / l, which is why two lone
            // connected nodes settle l apart.
            double f = edgeWeights.getOrDefault(e, 1.0) * room * room / l / d;
            s.dx -= dx * f;
            s.dy -= dy * f;
            t.dx += dx * f;
            t.dy += dy * f;
        }
        double maxMove = 0;
        for (NodeState n : nodes) {
            n.dx += (cx - n.x) * GRAVITY;
            n.dy += (cy - n.y) * GRAVITY;
            double disp = Math.hypot(n.dx, n.dy);
            if (disp > 0) {
                // Heavier nodes move less, and no node moves more than the temperature.
                double move = Math.min(disp / n.mass, temperature);
                n.x += n.dx / disp * move;
                n.y += n.dy / disp * move;
                maxMove = Math.max(maxMove, move);
            }
            // Each node is restricted right after its own move.
            for (Restriction r : restrictions) {
                r.restrict(n);
            }
        }
        for (Item item : items) {
            item.step(nodes, temperature);
        }
        lastMove = maxMove;
        steps++;
        // Cools linearly to 0.01 * l at MAX_STEPS. Start 400 and l 40 give 200.4 after step 200.
        temperature = startTemperature * (1 - (double) steps / MAX_STEPS) + 0.01 * l;
        dirty = false;
        if (animating) {
            for (Stage s : stages) {
                // Only the PrepareStages write out per step; the other stages wait for finish.
                if (s instanceof PrepareStage) s.afterLayout(this, graph);
            }
        }
    }

    private synchronized void finish() {
        // A second call, as from onFinished after the run already ended, does nothing.
        if (!running) {
            return;
        }
        if (graph != null) {
            if (scheduler.runPending()) {
                readNodes();
            }
            // Order: items, then scale and turn, then separation. Overlaps created by scaling are
            // pushed apart before the stages write out.
            for (Item item : items) {
                item.finish(nodes);
            }
            transform();
            separate();
            for (Stage s : stages) {
                s.afterLayout(this, graph);
            }
        }
        // With graph null, step does nothing and done is true until the next begin.
        graph = null;
        running = false;
        endTime = System.currentTimeMillis();
    }

    /** Scales and turns the layout about the mean of its centers. */
    private void transform() {
        // Parsed as (scale == 1 && rotation == 0) || empty.
        if (scale == 1 && rotation == 0 || nodes.isEmpty()) {
            return;
        }
        double cx = 0, cy = 0;
        for (NodeState n : nodes) {
            cx += n.x / nodes.size();
            cy += n.y / nodes.size();
        }
        // Rotation matrix times the scale. 90 degrees and scale 1 take the offset (1, 0) to (0,
        // 1).
        double cos = Math.cos(Math.toRadians(rotation)) * scale, sin = Math.sin(Math.toRadians(rotation)) * scale;
        for (NodeState n : nodes) {
            double dx = n.x - cx, dy = n.y - cy;
            n.x = cx + dx * cos - dy * sin;
            n.y = cy + dx * sin + dy * cos;
        }
    }

    /**
     * Pushes apart the boxes that overlap, each pair along the axis where they overlap less, to a
     * quarter of the spacing apart; then holds the boxes inside the restrictions. Rounds go on until
     * nothing overlaps, at most 500.
     */
    private void separate() {
        double gap = spacing / 4;
        for (int round = 0; round < 500; round++) {
            boolean moved = false;
            for (int i = 0; i < nodes.size(); i++) {
                NodeState a = nodes.get(i);
                for (int j = i + 1; j < nodes.size(); j++) {
                    NodeState b = nodes.get(j);
                    double ox = (a.width + b.width) / 2 - Math.abs(a.x - b.x);
                    double oy = (a.height + b.height) / 2 - Math.abs(a.y - b.y);
                    if (ox <= 0 || oy <= 0) {
                        continue;
                    }
                    moved = true;
                    if (ox < oy) {
                        // Each box moves half the overlap plus half the gap. Widths 20 with
                        // centers 10 apart: ox 10, gap 10, push 10, leaving 10 between the boxes.
                        double push = (ox + gap) / 2 * (a.x < b.x || a.x == b.x && i < j ? -1 : 1);
                        a.x += push;
                        b.x -= push;
                    } else {
                        double push = (oy + gap) / 2 * (a.y < b.y || a.y == b.y && i < j ? -1 : 1);
                        a.y += push;
                        b.y -= push;
                    }
                }
            }
            // Restrictions may bring new overlaps, which the next round handles.
            for (NodeState n : nodes) {
                for (Restriction r : restrictions) {
                    r.restrict(n);
                }
                for (Restriction r : detectionRestrictions) {
                    // Detection restrictions act only on boxes they do not contain.
                    if (!r.contains(n)) r.restrict(n);
                }
            }
            if (!moved) {
                return;
            }
        }
    }

    /** Runs the changes queued on the scheduler now. */
    public synchronized void flush() {
        if (scheduler.runPending() && graph != null) {
            readNodes();
        }
    }

    /** Ends a batch of changes: runs them now and, in a run, warms the layout up again so that they get laid out. */
    public synchronized void endUpdate() {
        flush();
        if (running) {
            temperature = Math.max(temperature, preferredLength());
            // Fewer steps raise the temperature computed after the next step and keep done from
            // stopping the run at once.
            steps = Math.min(steps, MAX_STEPS / 2);
            lastMove = Double.MAX_VALUE;
        }
    }

    /** Ends the run after its current step; the positions reached so far are written out. */
    public void stopLayout() { stopRequested = true; }

    public boolean isRunning() { return running; }

    /** True while a run is asked for, runs, or changes wait on the scheduler. */
    public boolean isBusy() { return pending || running || scheduler.hasPending(); }

    /** True when changes came in since the last step. */
    public boolean isDirty() { return dirty; }

    /** The milliseconds the current run has taken, or the last one took. */
    public long getElapsedTime() {
        // Before any run both times are 0, so this gives 0.
        return (running ? System.currentTimeMillis() : endTime) - startTime;
    }

    /** While animating, the positions are written out after every step. */
    public void setAnimating(boolean animating) { this.animating = animating; }

    /** Marks a run as asked for before it starts; the run clears the mark. */
    public void setPending(boolean pending) { this.pending = pending; }

    public double getZoom() { return zoom; }

    /** The factor on the spacing that gives the preferred edge length. */
    public void setZoom(double zoom) { this.zoom = zoom; }

    /** The factor the finished layout is scaled by about its center. */
    public void setScale(double scale) { this.scale = scale; }

    /** The angle in degrees the finished layout is turned by about its center. */
    public void setRotation(double angle) { this.rotation = angle; }

    public synchronized NodeState getNodeState(Node2 n) { return states.get(n); }

    /** The node's center as the engine has it, or null for a node it does not know. */
    public synchronized Point2D2 getLocation(Node2 n) {
        NodeState s = states.get(n);
        return s == null ? null : new Point2D2(s.x, s.y);
    }

    // ---- RestrictionContext

    public void addRestriction(Restriction restriction) { restrictions.add(restriction); }

    public void removeRestriction(Restriction restriction) { restrictions.remove(restriction); }

    public void addDetectionRestriction(Restriction restriction) { detectionRestrictions.add(restriction); }

    public void removeDetectionRestriction(Restriction restriction) { detectionRestrictions.remove(restriction); }

    public void addItem(Item item) { items.add(item); }

    public List<Item> getItems() { return items; }
}
