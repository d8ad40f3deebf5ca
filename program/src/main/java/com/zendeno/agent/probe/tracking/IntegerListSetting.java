/*
 * Holds a list of integer ids, for example the tracking type codes read by ConcurrencyProbe, and
 * moves it to and from nodes as child "id" elements with a "value" attribute. writeToProbe emits
 * one child per value in list order, while readFromProbe and loadXml each rebuild the list from
 * scratch and drop entries that fail to parse.
 */
package com.zendeno.agent.probe.tracking;

import com.zendeno.agent.probe.ProbeConfiguration;
import com.zendeno.agent.triggers.nanoxml.XMLElement;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class IntegerListSetting extends ProbeConfiguration {
	private static final String ITEM_TAG = "id";
	private static final String VALUE_ATTR = "value";
	private List<Integer> values;
	public List<Integer> getValues() {
		return this.values;
	}
	public void setValues(List<Integer> newValues) {
		this.values = newValues;
	}
	public IntegerListSetting() {
		values = new ArrayList<Integer>();
	}
	@Override
	public void writeToProbe(Object node) {
		if (values != null) {
			for (Integer any : values) {
				Object element = createElement(ITEM_TAG);
				setAttribute(element, VALUE_ATTR, String.valueOf(any));
				addChild(node, element);
			}
		}
	}
	@Override
	public void readFromProbe(Object node) {
		List children = getChildren(node, ITEM_TAG);
		values = new ArrayList<Integer>();
		for (Object child : children) {
			try {
				int valueId = Integer.parseInt(getAttribute(child, VALUE_ATTR, ""));
				values.add(valueId);
			} catch (NumberFormatException e) {
				// ignore element.
			}
		}
	}
	@Override
	public void loadXml(XMLElement element) throws IOException {
		super.loadXml(element);
		final Vector children = element.getChildren();
		values = new ArrayList<Integer>();
		for (int i = 0; i < children.size(); i++) {
			XMLElement child = (XMLElement) children.get(i);
			if (child.getName().equalsIgnoreCase(ITEM_TAG)) {
				try {
					values.add(Integer.parseInt(child.getStringAttribute(VALUE_ATTR)));
				} catch (NumberFormatException e) {
					continue;
				}
			}
		}
	}
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if ((o == null) || (getClass() != o.getClass())) {
			return false;
		}
		IntegerListSetting that = (IntegerListSetting) o;
		if (!values.equals(that.values)) {
			return false;
		}
		return true;
	}
	@Override
	public int hashCode() {
		return (values != null) ? values.hashCode() : 0;
	}
}
