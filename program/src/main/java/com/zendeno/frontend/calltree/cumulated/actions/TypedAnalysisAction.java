package com.zendeno.frontend.calltree.cumulated.actions;

import com.zendeno.core.model.InvocationFilter;
import com.zendeno.core.tree.TreeWrapper;
import com.zendeno.frontend.detail.FilterSection;
import com.zendeno.frontend.calltree.cumulated.AnalysisBase;

/**
 * Analysis action that is bound to a specific result and view type.
 *
 */
abstract public class TypedAnalysisAction<V extends AnalysisBase<R, ?>, R extends TreeWrapper>
        extends AnalysisAction
{
    /**
     * Creates the result based on the given invocation filter.
     *
     * @param request the invocation filter
     * @param spec the generic analysis spec
     * @return the result
     */
    protected abstract R createResult(InvocationFilter request, AnalysisContext spec);

    /**
     * Sends the context's request through the window's controller, then builds the typed result
     * from the returned filter.
     */
    protected final R computeResult(AnalysisContext spec)
    {
        return createResult(spec.createRequest(getTreeView().getWindow().getController()), spec);
    }

    protected final void displayResult(V view, R result, AnalysisContext spec)
    {
        view.setResult(spec, result);
    }

    public V getMenuContainer()
    {
        return (V) super.getResultView();
    }

    @Override
    public FilterSection getResultView()
    {
        return getMenuContainer();
    }

    @Override
    protected void showResult(FilterSection view, Object result, AnalysisContext spec)
    {
        displayResult((V) view, (R) result, spec);
    }

    @Override
    protected Object compute(AnalysisContext spec)
    {
        return computeResult(spec);
    }
}
