/*
 * Names the two choices of the add-to-trigger dialog; toString returns the label shown to users.
 */
package com.zendeno.frontend.calltree.actions;

public enum TriggerTarget
{
	NEW("Create new method trigger"),
	EXISTING("Add to existing method trigger");

	private String label;

	TriggerTarget(String label)
	{
		this.label = label;
	}

	@Override public String toString()
	{
		return label;
	}
}
