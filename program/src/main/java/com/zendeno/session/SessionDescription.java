/*
 * Adds a description text and a system flag to a session item and stores both after the inherited
 * fields, under the keys description and system.
 */
package com.zendeno.session;

import org.jdom2.Element;

/**
 * Data container with a description and a system flag.
 */
public class SessionDescription extends SessionItem
{
	private static final String DESCRIPTION_KEY = "description";
	
	private static final String SYSTEM_KEY = "system";
	
	
	private String description = "";
	
	/**
	 * Has no setter, so only readElement can change it from false.
	 */
	private boolean system = false;

	
	public String getDescription()
	{
		return description;
	}

	
	public void setDescription(String description)
	{
		this.description = description;
	}
	

	public boolean isSystem()
	{
		return system;
	}


	@Override
	public void writeElement(Element element)
	{
		// Inherited fields are written first, in the same order that readElement reads them.
		super.writeElement(element);

		writeString(element, DESCRIPTION_KEY, description);
		writeBoolean(element, SYSTEM_KEY, system);
	}

	
	@Override
	public void readElement(Element element)
	{
		super.readElement(element);
		
		description = readString(element, DESCRIPTION_KEY, description);
		system = readBoolean(element, SYSTEM_KEY, system);
	}
	
}
