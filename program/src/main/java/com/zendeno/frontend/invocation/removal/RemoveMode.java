/*
 * Lists the two ways a selected call tree node can be removed; toString gives the short label and
 * getDescription the longer text explaining the mode's effect.
 */
package com.zendeno.frontend.invocation.removal;

public enum RemoveMode
{
	ALL_INVOCATIONS("All invocations", "All invocations of the selected method in this view together with their entire sub-trees will be removed."),
	SUB_TREE("Sub-tree only", "Only the selected sub-tree will be removed, other invocations of the same method will remain untouched.");

	private String label;
	private String description;

	RemoveMode(String label, String description)
	{
		this.label = label;
		this.description = description;
	}

	public String getDescription()
	{
		return description;
	}

	@Override public String toString()
	{
		return label;
	}
}
