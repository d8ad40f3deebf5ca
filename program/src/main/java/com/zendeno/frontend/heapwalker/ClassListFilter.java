package com.zendeno.frontend.heapwalker;

import com.zendeno.frontend.views.heapwalker.state.ViewState;

/**
 * The state the class list of the base set is shown with when the heap walker is asked for it
 * ({@link HeapWalkerView#showClassList}).
 */
public class ClassListFilter extends ViewState {
}
