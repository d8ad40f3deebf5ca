/*
 * Filter that selects objects reached through ThreadLocal references, configured only by a
 * reference scope. One ReferenceScopeSelector supplies the layout, the single exported parameter
 * and the scope passed to ThreadLocalFilter along with the inspection id and the inspection type's
 * filter type value.
 */
package com.zendeno.frontend.reference.filter;

import com.zendeno.core.session.heap.inspection.InspectionFilter;
import com.zendeno.core.session.heap.inspection.reference.ReferenceScope;
import com.zendeno.core.session.heap.inspection.reference.ThreadLocalFilter;
import com.zendeno.frontend.heapwalker.views.InspectionView;
import com.zendeno.frontend.heapwalker.inspection.model.InspectionType;
import com.zendeno.frontend.reference.filter.controls.ReferenceScopeSelector;
import com.zendeno.frontend.heapwalker.views.inspection.config.param.FilterParam;

import java.util.List;

import javax.swing.JPanel;

/**
 * Inspection filter for {@link ThreadLocal} references.
 * 
 */
public class ThreadLocalReferenceFilter extends ReferenceFilter {
	public ThreadLocalReferenceFilter(InspectionType mode, InspectionView host) {
		super(mode, host);
	}

	private ReferenceScopeSelector threadLocalSelector;

	@Override
	protected void createComponents() {
		super.createComponents();
		// The subject "thread local" completes the selector's label sentence as "by the thread
		// local.".
		threadLocalSelector = new ReferenceScopeSelector("thread local", getView());
	}

	@Override
	protected void layoutInto(JPanel panel) {
		threadLocalSelector.layoutInto(panel);
	}

	@Override
	protected void addParams(List<FilterParam> result) {
		result.add(threadLocalSelector.toFilterParam());
	}

	@Override
	public InspectionFilter createFilter(int inspectionId) {
		ReferenceScope type = threadLocalSelector.getScope();
		return new ThreadLocalFilter(inspectionId, getInspectionType().getFilterTypeValue(), type);
	}
}
