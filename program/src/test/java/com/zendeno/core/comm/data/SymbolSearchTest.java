package com.zendeno.core.comm.data;

import com.zendeno.core.model.MethodInfo;

import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The session's search of its methods by a text, as the probe value queries ask it.
 */
class SymbolSearchTest {

    @Test
    void findsTheMethodsWhoseNameContainsTheText() {
        SymbolData symbols = new SymbolData();
        MethodInfo total = new MethodInfo(1L, null, "computeTotal", "()J");
        symbols.getMethodMap().put(1L, total);
        symbols.getMethodMap().put(2L, new MethodInfo(2L, null, "reset", "()V"));
        SymbolSearch search = new SymbolSearch(symbols);

        // "Total" matches inside "computeTotal", not only at the start of the name.
        assertEquals(List.of(total), search.lookup("Total"));
        // The descriptor "()J" is given as "computeTotal()", without the return type.
        assertEquals("computeTotal()", search.lookup("Total", null));
        // An empty text finds nothing, although every name contains it.
        assertTrue(search.lookup("").isEmpty());
    }
}
