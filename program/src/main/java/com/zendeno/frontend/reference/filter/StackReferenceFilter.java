/*
 * Filter that selects objects held by stack references, narrowed by reference scope and by the
 * threads that hold them. A scope selector and a thread selector are built together, laid out and
 * exported as parameters in that order. createFilter reads both into a StackFilter. applyValue
 * refreshes the thread control so its enabled state follows the session's JVMTI level.
 */
package com.zendeno.frontend.reference.filter;

import com.zendeno.core.session.heap.inspection.InspectionFilter;
import com.zendeno.core.session.heap.inspection.reference.ReferenceScope;
import com.zendeno.core.session.heap.inspection.reference.StackFilter;
import com.zendeno.frontend.heapwalker.views.InspectionView;
import com.zendeno.frontend.heapwalker.inspection.model.InspectionType;
import com.zendeno.frontend.reference.filter.controls.ReferenceScopeSelector;
import com.zendeno.frontend.reference.filter.controls.ThreadSelector;
import com.zendeno.frontend.heapwalker.views.inspection.config.param.FilterParam;

import java.util.List;
import java.util.Set;

import javax.swing.JPanel;

/**
 * The inspection filter for finding objects that are referenced by certain stack references.
 * 
 */
public class StackReferenceFilter extends ReferenceFilter {
	public StackReferenceFilter(InspectionType mode, InspectionView host) {
		super(mode, host);
	}

	/**
	 * Created with the subject "stack reference", which ReferenceScopeSelector places in its
	 * closing label sentence.
	 */
	private ReferenceScopeSelector stackReferenceSelector;
	private ThreadSelector threadSelector;

	@Override
	protected void createComponents() {
		super.createComponents();
		stackReferenceSelector = new ReferenceScopeSelector("stack reference", getView());
		threadSelector = new ThreadSelector(getView());
	}

	@Override
	protected void layoutInto(JPanel panel) {
		stackReferenceSelector.layoutInto(panel);
		threadSelector.layoutInto(panel);
	}

	@Override
	protected void addParams(List<FilterParam> result) {
		result.add(stackReferenceSelector.toFilterParam());
		result.add(threadSelector.toFilterParam());
	}

	@Override
	public InspectionFilter createFilter(int inspectionId) {
		ReferenceScope type = stackReferenceSelector.getScope();
		Set<Long> selectedThreadIds = threadSelector.getSelectedThreadIds();
		// The filter combines the inspection id, the inspection type's filter type value, the
		// chosen scope and the selected thread ids.
		return new StackFilter(inspectionId, getInspectionType().getFilterTypeValue(), type, selectedThreadIds);
	}

	@Override
	public void applyValue() {
		super.applyValue();

		// Re-checks whether thread selection is supported after the base value is applied;
		// ThreadSelector disables the chooser below JVMTI11.
		threadSelector.refresh();
	}
}
