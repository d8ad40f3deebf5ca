package com.zendeno.frontend.references;

/**
 * The label is what toString returns, so it is the text shown for each direction.
 */
public enum ReferenceDirection {
    
    OUTGOING("Outgoing references"),
    INCOMING("Incoming references"),
	CUMULATED_OUT("Cumulated outgoing references"),
	CUMULATED_IN("Cumulated incoming references");

	
    private String label;

	private ReferenceDirection(String label) {
		this.label = label;
	}

    @Override
    public String toString() {
        return label;
    }

}
