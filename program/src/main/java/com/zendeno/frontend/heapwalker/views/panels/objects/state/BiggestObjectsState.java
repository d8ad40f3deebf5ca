package com.zendeno.frontend.heapwalker.views.panels.objects.state;

import com.zendeno.frontend.views.heap.walker.references.base.SavedViewState;

/** What the biggest objects view of an object set keeps when the selection moves to another set. */
public class BiggestObjectsState extends SavedViewState {
}
