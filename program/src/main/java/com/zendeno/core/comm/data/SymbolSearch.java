package com.zendeno.core.comm.data;

import com.zendeno.core.model.MethodInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A search of a session's symbols by a text: the methods whose name, or class and name, contain it.
 */
public class SymbolSearch {
    private final SymbolData symbols;

    public SymbolSearch(SymbolData symbols) {
        this.symbols = symbols;
    }

    /**
     * The methods found, in no particular order; none for an empty text.
     */
    public List<Object> lookup(String text) {
        List<Object> found = new ArrayList<Object>();
        // Returns a new empty list for null or empty text instead of matching every method.
        if (text == null || text.length() == 0) {
            return found;
        }
        for (MethodInfo method : symbols.getMethodMap().values()) {
            String name = method.getMethodName();
            // Without a class name, only the method name is matched.
            String qualified = method.getClassName() == null ? name : method.getClassName() + "." + name;
            // The match is case-sensitive. A method with neither a class nor a name is skipped.
            if (qualified != null && qualified.contains(text)) {
                found.add(method);
            }
        }
        return found;
    }

    /**
     * The methods found as text, one display name a line. The view's filter options are handed
     * on as it has them; the search matches the text as it is.
     */
    public String lookup(String text, Object options) {
        StringBuilder result = new StringBuilder();
        for (Object method : lookup(text)) {
            if (result.length() > 0) {
                result.append('\n');
            }
            // The cast holds because lookup adds only MethodInfo objects.
            MethodInfo info = (MethodInfo) method;
            result.append(info.getClassDescriptor() == null ? info.getDescription() : info.getClassName() + "." + info.getDescription());
        }
        return result.toString();
    }
}
