package com.zendeno.frontend.views.detail;

import com.zendeno.core.comm.lookup.LookupKind;
import com.zendeno.core.model.MatchMode;

import java.util.List;

/**
 * The method tables of the views: their rows name methods by the session's symbols.
 */
public final class MethodTable {

    /**
     * Where a method table looks the session's symbols up (the main panel, which asks its
     * session): the values recorded under a symbol, the text a symbol stands for, and how the
     * session's filter rules are matched.
     */
    public interface DescriptionSource {

        /** The values recorded under the symbol, null without a session. */
        List<Object> lookupValues(String symbol);

        /** The text the symbol stands for, null without a session. */
        String resolveName(String symbol, LookupKind kind);

        /**
         * The mode that the session's filter rules are matched with.
         */
        MatchMode getMatchMode();
    }

    /**
     * Only holds the nested interface and is never instantiated.
     */
    private MethodTable() {
    }
}
