/*
 * Filter for weak-style references, configured by which reference kinds to include and by a
 * reference scope. The kind selector spans its own row above the scope radio group, and parameters
 * are exported in that same order. createFilter builds a WeakFilter from the chosen kinds and
 * scope; unlike the stack and thread-local filters, it passes the reference kinds instead of the
 * inspection type's filter type value.
 */
package com.zendeno.frontend.reference.filter;

import com.zendeno.core.session.heap.inspection.InspectionFilter;
import com.zendeno.core.session.heap.inspection.reference.ReferenceScope;
import com.zendeno.core.session.heap.inspection.reference.WeakFilter;
import com.zendeno.frontend.heapwalker.views.InspectionView;
import com.zendeno.frontend.heapwalker.inspection.model.InspectionType;
import com.zendeno.frontend.reference.filter.controls.ReferenceScopeSelector;
import com.zendeno.frontend.reference.filter.controls.WeakReferenceTypeSelector;
import com.zendeno.frontend.heapwalker.views.inspection.config.param.FilterParam;

import java.util.List;

import javax.swing.JPanel;

/**
 * The inspection filter for {@link java.lang.ref.WeakReference} and similar references.
 * 
 */
public class WeakReferenceFilter extends ReferenceFilter {
	public WeakReferenceFilter(InspectionType mode, InspectionView host) {
		super(mode, host);
	}

	private WeakReferenceTypeSelector weakTypeSelector;
	private ReferenceScopeSelector weakReferenceSelector;

	@Override
	protected void createComponents() {
		super.createComponents();
		weakTypeSelector = new WeakReferenceTypeSelector(getView());
		weakReferenceSelector = new ReferenceScopeSelector("weak reference", getView());
	}

	@Override
	protected void layoutInto(JPanel panel) {
		// The kind selector spans the whole row and wraps with a paragraph gap, so the scope group
		// starts on the next row.
		panel.add(weakTypeSelector, "spanx, wrap para");
		weakReferenceSelector.layoutInto(panel);
	}

	@Override
	protected void addParams(List<FilterParam> result) {
		result.add(weakTypeSelector.toFilterParam());
		result.add(weakReferenceSelector.toFilterParam());
	}

	@Override
	public InspectionFilter createFilter(int inspectionId) {
		ReferenceScope type = weakReferenceSelector.getScope();
		// getReferenceTypes builds an EnumSet from the selector's entries, so at least one entry
		// must be selected here.
		return new WeakFilter(inspectionId, weakTypeSelector.getReferenceTypes(), type);
	}
}
