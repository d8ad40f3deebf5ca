/*
 * Two filter scopes. Each carries a short label, returned by toString, and a longer description,
 * which the filter field shows as its hint text.
 */
package com.zendeno.frontend.detail;

public enum FilterScope {
	PAYLOAD("Payload filter", "Payload View Filters"), 
	CLASSES("Class filter", "Class View Filters");
	
	private String label;
	private String description;

	private FilterScope(String label, String description) {
        this.label = label;
		this.description = description;
	}
	
	public String getDescription() {
		return description;
	}

	@Override
	public String toString() {
		return label;
	}
}
