/*
 * Holds one probe's aggregated reading: a category, a count and a total value. It also carries
 * optional per-type secondary readings and a call tree snapshot that is set afterwards.
 * readEntries is the entry point for parsing, because read and write both throw. Instances compare
 * by value, so sorting puts the largest value first.
 */
package com.zendeno.core.model;

import com.zendeno.agent.protocol.AgentCommand;
import com.zendeno.agent.protocol.AgentDataWriter;
import com.zendeno.agent.probe.ProbeDescriptor;
import com.zendeno.api.platform.connection.Connection;
import com.zendeno.api.platform.descriptors.Descriptor;
import com.zendeno.api.platform.structures.ProfilingValue;
import com.zendeno.core.connection.BaseConnection;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Indicates a single probe value reading.
 * Includes grouping value, value, and possibly details.
 * 
 */
public class ProfilingHotspot
		implements AgentCommand, ProfilingValue {

	private ProbeDescriptor category;
	private int count;
	private long totalValue;
	private List<SecondaryHotspot> secondaryHotspots;
	private CallTreeSnapshot details;

	/**
	 * @see AgentCommand#read(com.zendeno.agent.protocol.AgentDataReader, int)
	 */
	@Override
	public void read(com.zendeno.agent.protocol.AgentDataReader reader, int bufferSize)
			throws IOException {
		throw new UnsupportedOperationException();
	}

	public void readEntries(com.zendeno.agent.protocol.AgentDataReader reader, BaseConnection connection) throws IOException {
		readHeader(reader, connection);

		// Secondary entries follow as true-prefixed records ending in false. When there are none,
		// the list stays null and getSecondaryHotspots returns an empty list.
		while (reader.readBoolean()) {
			if (secondaryHotspots == null)
				secondaryHotspots = new ArrayList<ProfilingHotspot.SecondaryHotspot>();
			SecondaryHotspot secondaryHotspot = new SecondaryHotspot();
			secondaryHotspot.readHeader(reader, connection);
			secondaryHotspots.add(secondaryHotspot);
		}
	}

	protected void readHeader(
			com.zendeno.agent.protocol.AgentDataReader reader,
			BaseConnection connection)
			throws IOException {

		// The id is resolved to a descriptor through the connection, so the connection must not be
		// null.
		category = connection.getProbeDescriptor(reader.readInt());

		count = reader.readInt();
		// The record layout, after any subclass prefix, is the category id, the count, then the
		// total value.
		totalValue = reader.readLong();
	}

	/**
	 * @see AgentCommand#write(AgentDataWriter, int)
	 */
	@Override
	public void write(AgentDataWriter writer, int communicationVersion)
			throws IOException {
		throw new UnsupportedOperationException();
	}

	public CallTreeSnapshot getDetails() {
		return details;
	}

	public void setDetails(CallTreeSnapshot details) {
		this.details = details;
	}

	public ProbeDescriptor getCategory() {
		return category;
	}

	public int getCategoryId() {
		return category.getId();
	}

	public List<SecondaryHotspot> getSecondaryHotspots() {
		return secondaryHotspots == null ? Collections
				.<SecondaryHotspot> emptyList() : secondaryHotspots;
	}

	/**
	 * @see ProfilingValue#getDescriptor(Connection)
	 */
	@Override
	public Descriptor getDescriptor(Connection connection) {
		// The name is looked up from category each time getDescription is called.
		return new Descriptor() {
			@Override
			public String getDescription() {
				return category.getName();
			}
		};
	}

	@Override
	public short getLineNumber() {
		// Hotspots carry no line, so this is always 0.
		return 0;
	}

	@Override
	public long getValue() {
		return getTotalValue();
	}

	/**
	 * @see ProfilingValue#getCount()
	 */
	@Override
	public int getCount() {
		return count;
	}

	public long getTotalValue() {
		return totalValue;
	}

	@Override
	public String toString() {
		return category + ": " + totalValue + ", " + count;
	}

	/**
	 * Orders by value, largest first.
	 */
	public int compareValue(ProfilingValue o2) {
		long compareValue = o2.getValue();
		// Reversed ordering: with this value 5 and the other 9, the result is 1, so the larger
		// value sorts first.
		return getValue() < compareValue ? 1
				: (getValue() > compareValue ? -1 : 0);
	}

	@Override
	public int compareTo(Object o) {
		return compareValue((ProfilingValue) o);
	}

	public static class SecondaryHotspot
			extends ProfilingHotspot {
		private int type;

		public int getType() {
			return type;
		}

		@Override
		protected void readHeader(com.zendeno.agent.protocol.AgentDataReader reader,
														 BaseConnection connection)
				throws IOException {

			// Secondary records carry a leading type int before the shared header fields.
			type = reader.readInt();
			super.readHeader(reader, connection);
		}

		@Override
		public String toString() {
			return "SecondaryHotspot{" + "type=" + type + "} " + super.toString();
		}

		@Override
		public int compareTo(Object value) {
			// Uses the same value-descending order as the outer class.
			return super.compareValue((ProfilingValue) value);
		}
	}

}
