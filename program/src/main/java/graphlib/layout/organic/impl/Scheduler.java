package graphlib.layout.organic.impl;

import app.base.Edge;
import app.base.Node2;

import java.util.ArrayList;
import java.util.List;

/**
 * Queues changes for a {@link LayoutEngine} from any thread; the engine runs them, in the order
 * they came, before its next step or when it is flushed.
 */
public class Scheduler {
    private final LayoutEngine engine;
    private final List<Runnable> queue = new ArrayList<>();

    Scheduler(LayoutEngine engine) {
        this.engine = engine;
    }

    public void invokeLater(Runnable task) {
        synchronized (queue) {
            queue.add(task);
        }
        // markDirty is called after the queue lock is released, so the queue lock is never held
        // while calling into the engine.
        engine.markDirty();
    }

    /** How strongly the edge pulls its ends together; 1 unless set. */
    public void applyWeight(Edge e, double weight) {
        invokeLater(() -> engine.setEdgeWeight(e, weight));
    }

    public void setNodeWeight(Node2 n, double weight) {
        // The state is looked up when the task runs, not when it is queued.
        invokeLater(() -> engine.state(n).weight = weight);
    }

    public void setNodeMass(Node2 n, double mass) {
        invokeLater(() -> engine.state(n).mass = mass);
    }

    public void setNodeOffset(Node2 n, double offset) {
        invokeLater(() -> engine.state(n).offset = offset);
    }

    public void setNodeLayer(Node2 n, double layer) {
        invokeLater(() -> engine.state(n).layer = layer);
    }

    public void setNodeBounds(Node2 n, double width, double height) {
        invokeLater(() -> {
            NodeState s = engine.state(n);
            s.width = width;
            s.height = height;
            // sized stops the engine from reading the graph's size, so these bounds stay in
            // effect.
            s.sized = true;
        });
    }

    /** A square node of this side. */
    public void setNodeSize(Node2 n, double size) {
        setNodeBounds(n, size, size);
    }

    boolean hasPending() {
        synchronized (queue) {
            return !queue.isEmpty();
        }
    }

    /** Runs the queued tasks; true if there were any. */
    boolean runPending() {
        List<Runnable> tasks;
        synchronized (queue) {
            // The queue is copied and cleared under the lock and the tasks run outside it, so a
            // task may queue more; those run at the next call, not in this one.
            tasks = new ArrayList<>(queue);
            queue.clear();
        }
        for (Runnable task : tasks) {
            task.run();
        }
        return !tasks.isEmpty();
    }
}
