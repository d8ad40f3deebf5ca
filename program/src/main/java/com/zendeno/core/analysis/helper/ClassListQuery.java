package com.zendeno.core.analysis.helper;

import com.zendeno.core.analysis.AbstractHeapAnalyzer;
import com.zendeno.core.analysis.DataSet;
import com.zendeno.core.heap.objects.ObjectEntry;
import com.zendeno.core.model.ArrayType;
import com.zendeno.core.model.ClassDescriptor;
import com.zendeno.core.util.collections.IntIterator;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Creates the data set of the instances of classes given by name; the set keeps the classes as its
 * filter.
 */
public class ClassListQuery {
    private final AbstractHeapAnalyzer analyzer;

    public ClassListQuery(AbstractHeapAnalyzer analyzer) {
        this.analyzer = analyzer;
    }

    /**
     * Names that match no class are ignored. An empty list gives an empty set that still carries
     * an empty class filter.
     */
    public DataSet createDataSet(List<String> classNames) throws IOException {
        Set<ClassDescriptor> classes = new HashSet<ClassDescriptor>();
        for (ClassDescriptor klass : analyzer.getClasses().values()) {
            // List lookup is linear in the number of names and is done once per class of the dump.
            if (classNames.contains(klass.getName())) {
                classes.add(klass);
            }
        }
        DataSet result = analyzer.createDataSet(false);
        for (IntIterator i = analyzer.getDataSet(0).ids(); i.hasNext(); ) {
            int id = i.next();
            ObjectEntry entry = analyzer.getEntry(id);
            ClassDescriptor klass = entry.getClassDescriptor();
            // Entries without a class descriptor are matched through the special class of their
            // item type.
            if (klass == null) {
                klass = analyzer.findSpecialClass(entry.getItemType());
            }
            // Class objects themselves are left out, so only instances of the listed classes enter
            // the set.
            if (entry.getItemType() != ArrayType.CONCRETE_CLASS && classes.contains(klass)) {
                result.add(entry, id);
            }
        }
        result.setClassFilter(classes);
        return result;
    }
}
