package com.zendeno.core.session.heapdump.queries;

import com.zendeno.core.command.request.heap.DataSetRequest;
import com.zendeno.core.model.InvocationNode;
import com.zendeno.core.protocol.heap.GroupingOptions;

import java.util.List;

/**
 * Creates a data set of the objects allocated at the selected nodes of the heap walker's
 * allocation tree, with the level and grouping of the tree.
 */
public class AllocationTreeQuery extends DataSetRequest {
    private final List<PathEntry> paths;
    private final int level;
    private final GroupingOptions grouping;

    /**
     * The data set index goes to DataSetRequest. The list of paths is kept as given, not copied.
     */
    public AllocationTreeQuery(int dataSetIndex, List<PathEntry> paths, int level, GroupingOptions grouping) {
        super(dataSetIndex);
        this.paths = paths;
        // The level and grouping are those the tree is shown with, so the query matches what is on
        // screen.
        this.level = level;
        this.grouping = grouping;
    }

    public List<PathEntry> getPaths() {
        return paths;
    }

    public int getLevel() {
        return level;
    }

    public GroupingOptions getGrouping() {
        return grouping;
    }

    /**
     * A selected node: its path of call tree keys from the root, and whether the objects allocated
     * below it count too (the cumulated tree).
     */
    public static class PathEntry {
        private final List<InvocationNode> path;
        private final boolean cumulated;

        /**
         * With cumulated false, only the objects allocated at the node itself count.
         */
        public PathEntry(List<InvocationNode> path, boolean cumulated) {
            this.path = path;
            this.cumulated = cumulated;
        }

        public List<InvocationNode> getPath() {
            return path;
        }

        public boolean isCumulated() {
            return cumulated;
        }
    }
}
