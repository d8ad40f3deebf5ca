package com.zendeno.core.command.heap.selection;

import com.zendeno.core.command.request.heap.ClassFilterRequest;
import com.zendeno.core.heap.ClassReference;
import com.zendeno.core.model.ArrayType;
import com.zendeno.core.model.ClassStats;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates a data set of the instances of the given classes, e.g. of the classes whose
 * java.lang.Class objects are selected.
 */
public class ClassInstanceSelection extends ClassFilterRequest {

    /**
     * @param includeBuried whether the objects of a partial dump that its root owns are included
     */
    public ClassInstanceSelection(int dataSetIndex, List<ClassReference> classes, boolean includeBuried) {
        // statsOf is static because it has to run before the superclass constructor.
        super(dataSetIndex, statsOf(classes), includeBuried);
    }

    /**
     * Each class becomes its own entry of kind INSTANCE_OF_CLASS. An empty list gives no entries.
     */
    private static List<ClassStats> statsOf(List<ClassReference> classes) {
        List<ClassStats> stats = new ArrayList<ClassStats>();
        for (ClassReference klass : classes) {
            stats.add(new ClassStats(ArrayType.INSTANCE_OF_CLASS, klass.getClassId()));
        }
        return stats;
    }
}
