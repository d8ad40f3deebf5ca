/*
 * Splits the graph's nodes into buckets with LayeringUtils.partition and runs the wrapped
 * LayerProcessor on each bucket in turn. Each bucket works on a fresh copy of the layers, which
 * the RoutingApplier then combines with the shared layers. An optional Comparator orders the
 * buckets before processing. A LayerBuilder shows one partition at a time and restores them at the
 * end. The temporary node map is disposed in finally, even when a processor throws.
 */
package app.layout.hier;

import app.algo.LayeringUtils;
import app.base.Provider;
import app.base.NodeCursor;
import app.base.NodeIntMap;
import app.base.NodeList2;
import app.base.Provider;
import app.graph.LayoutGraph;
import app.util.DoubleCompare;
import app.util.LayerBuilder;

import java.util.Comparator;

public class LayerSorter implements LayerProcessor {
    private LayerProcessor processor;
    /**
     * Receives each bucket's sub-layers together with the shared layers; the one-argument
     * constructor supplies a PortAlignment.
     */
    private RoutingApplier placer;
    /**
     * May be null, in which case the buckets keep the order their partition numbers give them.
     */
    private Comparator comparator;

    public LayerSorter(LayerProcessor processor) {
        this(processor, new PortAlignment(), (Comparator)null);
    }

    /**
     * Processor and placer are required and either one null throws NullPointerException; the
     * comparator may be null.
     */
    public LayerSorter(LayerProcessor processor, RoutingApplier placer, Comparator comparator) {
        if (processor != null && placer != null) {
            this.comparator = comparator;
            this.placer = placer;
            this.processor = processor;
        } else {
            throw new NullPointerException();
        }
    }

    public void processLayers(LayoutGraph graph, LayerGraph layers, GraphMapper mapper) {
        int flag = Constants.FLAG;
        LayerProcessor layerProcessor = this.getProcessor();
        RoutingApplier applier = this.getPlacer();
        // Maps each node to its bucket index, from 0 to count minus 1.
        NodeIntMap partition = graph.createNodeMap();

        try {
            // every node gets a bucket index; each bucket is then processed on its own
            int count = LayeringUtils.partition(graph, partition);
            // With a single bucket there is nothing to split, so the processor runs once on the
            // full layers.
            if (count == 1) {
                layerProcessor.processLayers(graph, layers, mapper);
                if (flag == 0) {
                    return;
                }
            }

            NodeList2[] asd = new NodeList2[count];

            for(int i = 0; i < asd.length; ++i) {
                asd[i] = new NodeList2();
                if (flag != 0) {
                    return;
                }
            }

            // Buckets fill in graph node order, so nodes keep their relative order inside each
            // bucket.
            for(NodeCursor cursor = graph.nodes(); cursor.ok(); cursor.next()) {
                int bucket = partition.getInt(cursor.node());
                asd[bucket].add(cursor.node());
                if (flag != 0) {
                    break;
                }
            }

            // Sorting moves only the lists in the array, not the numbers stored in partition.
            // After sorting, asd[i] need not hold bucket i.
            this.sortBuckets(asd, partition);
            LayerBuilder builder = new LayerBuilder(graph, partition);

            for(int i = 0; i < count; ++i) {
                // The bucket's number is read back from its first node because, after sorting, the
                // array index may not match it.
                builder.showPartition(partition.get(asd[i].firstNode()));
                // A separate copy per bucket keeps one bucket's processing out of the shared
                // layers until the applier is called.
                LayerGraph subLayers = layers.copy();
                layerProcessor.processLayers(graph, subLayers, mapper);
                applier.applyRouting(graph, mapper, subLayers, layers);
                if (flag != 0) {
                    return;
                }
            }

            builder.restoreAll();
        } finally {
            graph.disposeNodeMap(partition);
        }

    }

    /**
     * Sorts the bucket lists with the comparator when one is set; otherwise leaves them in
     * partition order.
     */
    protected void sortBuckets(NodeList2[] buckets, Provider provider) {
        Comparator comparator = this.getComparator();
        if (comparator != null) {
            DoubleCompare.sort(buckets, comparator);
        }

    }

    public LayerProcessor getProcessor() {
        return this.processor;
    }

    public void setProcessor(LayerProcessor processor) {
        // Refusing null here keeps the constructor's rule, so processLayers never meets a null
        // processor.
        if (processor == null) {
            throw new NullPointerException();
        } else {
            this.processor = processor;
        }
    }

    public RoutingApplier getPlacer() {
        return this.placer;
    }

    public void setPlacer(RoutingApplier placer) {
        if (placer == null) {
            throw new NullPointerException();
        } else {
            this.placer = placer;
        }
    }

    public Comparator getComparator() {
        return this.comparator;
    }

    public void setComparator(Comparator comparator) {
        this.comparator = comparator;
    }
}
