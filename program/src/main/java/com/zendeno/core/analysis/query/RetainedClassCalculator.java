package com.zendeno.core.analysis.query;

import com.zendeno.core.analysis.AbstractHeapAnalyzer;
import com.zendeno.core.analysis.dominator.DominatorTree;
import com.zendeno.core.analysis.store.file.IntValueStore;
import com.zendeno.core.util.collections.lists.IntArrayList;

import java.io.IOException;

/**
 * The retained size of the instances of a class taken together: the retained sizes of the
 * instances that no other instance of the class dominates.
 */
public class RetainedClassCalculator {
    private final AbstractHeapAnalyzer analyzer;
    private final IntValueStore groups;
    private final ClassGroup group;

    /**
     * @param groups the index of the group of each object, 0 for none
     */
    public RetainedClassCalculator(AbstractHeapAnalyzer analyzer, IntValueStore groups, ClassGroup group) {
        this.analyzer = analyzer;
        this.groups = groups;
        this.group = group;
    }

    public static ClassGroup createGroup(int index, int expectedSize) {
        return new ClassGroup(index);
    }

    public long calculate(ProgressListener listener) throws IOException {
        DominatorTree tree = analyzer.getDominatorTree();
        long size = 0L;
        for (int i = 0; i < group.size(); i++) {
            int id = group.get(i);
            boolean dominated = false;
            // Walks the dominator chain up to a negative id, the top of the tree; an instance
            // under another instance of the class is already in that one's retained size and would
            // be counted twice.
            for (int d = tree.getDominator(id); d >= 0 && !dominated; d = tree.getDominator(d)) {
                // An object is of this class when its group index matches; 0 marks objects of no
                // group.
                dominated = groups.get(d) == group.getIndex();
            }
            if (!dominated) {
                size += analyzer.getRetainedSize(id);
            }
            // One step per instance, dominated or not.
            listener.step();
        }
        return size;
    }

    /**
     * The objects of one class, and the index that marks them.
     */
    public static class ClassGroup {
        private final int index;
        private final IntArrayList ids = new IntArrayList();

        ClassGroup(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }

        public void add(int id) {
            ids.add(id);
        }

        public int get(int i) {
            return ids.get(i);
        }

        public int size() {
            return ids.size();
        }
    }

    public interface ProgressListener {
        void step();
    }
}
