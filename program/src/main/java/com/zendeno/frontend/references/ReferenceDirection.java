package com.zendeno.frontend.references;

/**
 * The label is what toString returns, so it is the text shown for each direction. The element
 * name stands for the direction in stored view settings.
 */
public enum ReferenceDirection {
    
    OUTGOING("Outgoing references", "outgoing"),
    INCOMING("Incoming references", "incoming"),
	CUMULATED_OUT("Cumulated outgoing references", "cumulatedOutgoing"),
	CUMULATED_IN("Cumulated incoming references", "cumulatedIncoming");

	
    private String label;
    private final String elementName;

	private ReferenceDirection(String label, String elementName) {
		this.label = label;
		this.elementName = elementName;
	}

	public String getElementName() {
		return elementName;
	}

    @Override
    public String toString() {
        return label;
    }

}
