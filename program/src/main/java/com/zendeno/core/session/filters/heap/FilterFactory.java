package com.zendeno.core.session.filters.heap;

import com.zendeno.core.model.NamedReference;
import com.zendeno.core.model.ObjectFilter;
import com.zendeno.core.session.filters.MatchMode;

import java.io.File;
import java.util.List;

/**
 * A filter on the objects of a heap snapshot that the references of the given objects lead to:
 * by the text of a string, the content of an array, the value of a boolean, or by a script,
 * which is compiled into the given classes directory and package. The static methods make the
 * filter of each kind. It is the object filter that the heap walker applies to a set.
 */
public class FilterFactory implements ObjectFilter {
    /**
     * The snapshot id and the objects are set for every kind of filter. The other fields are null
     * or false where a kind has no use for them.
     */
    private final int snapshotId;
    private final List<NamedReference> objects;
    private final MatchMode matchMode;
    private final Object value;
    private final boolean ignoreCase;
    private final File classesDir;
    private final String packageName;

    /**
     * One constructor serves all kinds, so the factory methods decide which fields carry a value.
     */
    private FilterFactory(int snapshotId, List<NamedReference> objects, MatchMode matchMode, Object value,
                          boolean ignoreCase, File classesDir, String packageName) {
        this.snapshotId = snapshotId;
        this.objects = objects;
        this.matchMode = matchMode;
        this.value = value;
        this.ignoreCase = ignoreCase;
        this.classesDir = classesDir;
        this.packageName = packageName;
    }

    public static FilterFactory createStringFilter(int snapshotId, List<NamedReference> objects, MatchMode matchMode,
                                                   String text, boolean ignoreCase) {
        // The string filter is the only kind that can ignore case.
        return new FilterFactory(snapshotId, objects, matchMode, text, ignoreCase, null, null);
    }

    public static FilterFactory createArrayFilter(int snapshotId, List<NamedReference> objects, MatchMode matchMode,
                                                  Object content) {
        // The array content is passed as any object; ignoreCase is always false for it.
        return new FilterFactory(snapshotId, objects, matchMode, content, false, null, null);
    }

    public static FilterFactory createBooleanFilter(int snapshotId, List<NamedReference> objects, Boolean value) {
        // Takes no match mode (null); only the value is compared.
        return new FilterFactory(snapshotId, objects, null, value, false, null, null);
    }

    /** A filter of one primitive value (a char, a number), which the element equals. */
    public static FilterFactory createElementFilter(int snapshotId, List<NamedReference> objects, Object value) {
        // Has the same shape as the boolean filter; only the type of the value tells the two
        // apart.
        return new FilterFactory(snapshotId, objects, null, value, false, null, null);
    }

    public static FilterFactory createScriptFilter(int snapshotId, List<NamedReference> objects, File classesDir,
                                                   String packageName, String script) {
        // The script is kept in the value field; classesDir and packageName are set only for this
        // kind.
        return new FilterFactory(snapshotId, objects, null, script, false, classesDir, packageName);
    }
}
