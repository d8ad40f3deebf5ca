/*
 * A section group that keeps its child FilterSections in two places. An insertion-ordered list
 * serves as the view selector's children. A map keyed by component supports lookup from Swing
 * components. findFilter walks the list and returns the first section filter whose view name
 * matches the export job's view name. activate hands this group to the main panel when the owner
 * is a FrontendWindow.
 */
package com.zendeno.frontend.detail;

import com.welneria.framework.gui.viewselector.ViewItem;
import com.zendeno.cli.CliOption;
import com.zendeno.frontend.ExportJob;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.views.ViewHost;
import com.zendeno.frontend.base.DialogHost;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public abstract class FilterSectionPanel<F extends DialogHost> extends
		FilterSectionBase<F> implements ViewHost {

	private Map<Component, FilterSection<F>> sectionsByComponent = new HashMap<Component, FilterSection<F>>();
	private List<FilterSection<F>> sections = new ArrayList<FilterSection<F>>();

	public FilterSectionPanel(F owner, DetailColumn<F> provider) {
		super(owner, provider);
	}

	@Override
	public String getSectionTitle() {
		return getName();
	}

	/** The key under which the group keeps its state. */
	public String getViewId() {
		// The key is the runtime class name, so each subclass gets its own key and instances of
		// the same subclass share one.
		return getClass().getName();
	}

	@Override
	protected String getKeyPrefix() {
		return "section";
	}

	public abstract void attachSection(FilterSection<F> section);

	@Override
	public Collection<? extends ViewItem> getChildren() {
		return sections;
	}

	@Override
	public boolean isSelectable() {
		return true;
	}

	@Override
	protected String getComponentName() {
		return "section";
	}

	public List<FilterSection<F>> getSections(boolean nested) {
		return sections;
	}

	/**
	 * Both names are lowercased, so "Heap" matches "heap". Sections with no provider or no view
	 * name are skipped, and null means no section matched.
	 */
	public FilterProvider<F> findFilter(ExportJob job,
			boolean nested) {
		String jobName = job.getViewName().toLowerCase();
		for (FilterSection<F> panel : getSections(nested)) {
			FilterProvider<F> filter = FilterProvider.forSection(panel);
			if (filter == null) {
				continue;
			}

			String viewName = filter.getViewName();
			if (viewName == null || !viewName.toLowerCase().equals(jobName)) {
				continue;
			}

			return filter;
		}

		return null;
	}

	public boolean hasFilter(ExportJob job) {
		return findFilter(job, false) != null;
	}

	public List<FilterSection<F>> sectionList() {
		return sections;
	}

	/**
	 * The section is both key and value in the map, which lets findSection resolve a section
	 * component directly.
	 */
	public void addSection(FilterSection<F> panel) {
		sections.add(panel);
		sectionsByComponent.put(panel, panel);
	}

	public void removeSection(FilterSection<F> section) {
		sections.remove(section);
		sectionsByComponent.remove(section);
	}

	/**
	 * A Holder component is resolved through the section it holds. Any other component is looked
	 * up as a section itself, which gives null for components never added.
	 */
	protected FilterSection<F> findSection(Component c) {
		if (c instanceof FilterSection.Holder) {
			FilterSection section = ((FilterSection.Holder) c)
					.getSection();
			return sectionsByComponent.get(section);
		} else {
			return sectionsByComponent.get(c);
		}
	}

	public void onActivated() {

	}

	/** Shows this view group in the main panel of its window. */
	@SuppressWarnings("unchecked")
	public void activate() {
		if (getOwner() instanceof FrontendWindow) {
			((FrontendWindow) getOwner()).getMainPanel().showView((FilterSectionBase<FrontendWindow>) (FilterSectionBase<?>) this);
		}
	}

	/**
	 * The default accepts any properties without reading them. getOptions likewise returns null
	 * rather than a list.
	 */
	public boolean loadSettings(Properties props, String prefix) {
		return true;
	}

	public List<CliOption> getOptions() {
		return null;
	}

}
