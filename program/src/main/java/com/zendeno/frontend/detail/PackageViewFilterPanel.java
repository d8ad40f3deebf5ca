/*
 * A class-mode view filter panel. It turns the entered text and the selected filter into a
 * MethodMatcher for the subclass, and its footer explains comma-separated package lists, minus
 * exclusions and wildcards.
 */
package com.zendeno.frontend.detail;

import com.zendeno.core.model.MethodMatcher;
import com.zendeno.frontend.base.DialogHost;

public abstract class PackageViewFilterPanel<F extends DialogHost> extends ViewFilterPanel<F> {

	protected PackageViewFilterPanel(F owner) {
		super(owner);
	}

	protected abstract void applyPackageFilter(MethodMatcher matcher);

	@Override
	protected boolean isClassMode() {
		return true;
	}
	
	@Override
	protected String getFooterText() {
		return "<html>Enter package names separated by commas.<br>" +
		"Exclude packages by prefixing with a minus.<br>" +
		"Example: <tt>com.mycorp.,-com.mycorp.excluded</tt><br>" +
		"You can use the wildcards * and ?.";
	}

	/**
	 * Final, so subclasses receive only the built matcher and never the raw text.
	 */
	@Override
	protected final void applyFilter(String text) {
		applyPackageFilter(new MethodMatcher(text, getSelectedFilter()));
	}
}
