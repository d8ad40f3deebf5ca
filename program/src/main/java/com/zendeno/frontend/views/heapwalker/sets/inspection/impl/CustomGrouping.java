package com.zendeno.frontend.views.heapwalker.sets.inspection.impl;

import com.welneria.common.code.JavaType;
import com.zendeno.classdesc.ClassDescription;
import com.zendeno.classdesc.MethodDescription;
import com.zendeno.frontend.heapwalker.HeapWalkerView;
import com.zendeno.frontend.heapwalker.inspection.model.InspectionType;

import java.util.Arrays;
import java.util.List;

/**
 * The custom grouping inspection: a code snippet gives each object of the set a key (a
 * {@code java.lang.String}); objects with the same key form a group.
 */
public class CustomGrouping extends CustomFilter {

    public CustomGrouping(InspectionType inspectionType, HeapWalkerView heapWalker) {
        super(inspectionType, heapWalker);
    }

    @Override
    protected ClassDescription createScript(List<String> classPath) {
        // Takes the same parameters as the filter, but the snippet returns a String key, and no
        // script class is set, unlike the filter's EvalBooleanScript.
        return new ClassDescription(JavaType.STRING, Arrays.asList(MethodDescription.SCRIPT_CONTEXT,
                MethodDescription.OBJECT), classPath);
    }
}
