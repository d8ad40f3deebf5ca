package com.zendeno.frontend.views.heapwalker.retention;

import java.util.List;

/**
 * The view of a heap walker set that knows the heap dump's retention setting: the kinds of
 * references a search in the set follows, and the ones it could follow in addition.
 */
public interface RetentionView {

    /** The references a search follows, as the initial retention setting of the heap dump has it. */
    List<?> getFollowedReferences();

    /** The references a search may follow besides those; empty when there are none. */
    List<?> getAdditionalReferences();
}
