/*
 * Reads and writes the group-node part of GraphML node data for IconGroupNodeComponent nodes, on
 * top of what NodeSerializerBase handles. writeAttributes emits a State element with the closed
 * and inner-graph flags and the closed size, an optional NodeBounds element, two insets elements,
 * and the closed and open icons when they differ from the defaults. readAttributes walks the data
 * node's child elements and maps those same element names back onto the node. The default icons
 * are captured once, in a static initializer, and are shared by all instances.
 */
package graphml.edgelabel;

import graphml.io.input.DeserializationContext;
import graphml.io.input.DeserializationException;
import graphml.io.output.ElementWriterContext;
import graphml.io.output.GraphMLWriter;
import graphml.io.output.SerializationException;
import app.dragdrop.NodeComponent;
import app.dragdrop.hierarchy.IconGroupNodeComponent;

import javax.swing.Icon;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GroupNodeSerializer extends NodeSerializerBase {
	private static final Icon closedIcon;
	private static final Icon openIcon;

	static Class groupNodeClass;

	static {
        // A fresh component supplies the default icons. writeAttributes compares against them by
        // reference, so an icon is written only when it is not the exact object a new component
        // returned here.
        final IconGroupNodeComponent groupNode = new IconGroupNodeComponent();
        closedIcon = groupNode.getClosedGroupIcon();
        openIcon = groupNode.getOpenGroupIcon();
    }

	public String getElementName() {
		return "GroupNode";
	}

	public Class getRealizerClass() {
		// The class is cached in groupNodeClass on the first call, and later calls return the
		// cached value.
		if (groupNodeClass == null) {
			groupNodeClass = IconGroupNodeComponent.class;
		}
		return groupNodeClass;
	}

	public void writeAttributes(NodeComponent node, GraphMLWriter writer,
								ElementWriterContext context) throws SerializationException {
		super.writeAttributes(node, writer, context);
		// The cast throws ClassCastException for any node that is not an IconGroupNodeComponent.
		IconGroupNodeComponent groupNode = (IconGroupNodeComponent) node;
		boolean isclosed = groupNode.isGroupClosed();
		writer.writeStartElement("State", "http://www.yworks.com/xml/graphml")
						.writeAttribute("innerGraphDisplayEnabled", groupNode.isInnerGraphDisplayEnabled()).writeAttribute("closed", isclosed);
		
		if (isclosed) {			
			writer.writeAttribute("closedHeight", groupNode.getHeight())
						.writeAttribute("closedWidth", groupNode.getWidth());
			if (ControlFlags.mode != 0) {
				writer.writeAttribute("closedHeight", groupNode.getClosedHeight()).writeAttribute("closedWidth",
															groupNode.getClosedWidth());
			}
		} else {
			writer.writeAttribute("closedHeight", groupNode.getClosedHeight()).writeAttribute("closedWidth",
														groupNode.getClosedWidth());
		}
		// Only the false case is written. readAttributes resets this flag to true before reading,
		// so a missing attribute reads back as enabled.
		if (groupNode.isGroupDepthFillColorEnabled() == false)
			writer.writeStringAttribute("groupDepthFillColorEnabled", "false");

		writer.writeEndElement();
		
		if (groupNode.isConsiderNodeLabelSize())
			writer.writeStartElement("NodeBounds", "http://www.yworks.com/xml/graphml").writeStringAttribute(
					"considerNodeLabelSize", "true").writeEndElement();
		AttributeValues.writeInsets(writer, "Insets", groupNode.getInsets());
		AttributeValues.writeInsets(writer, "BorderInsets", groupNode.getBorderInsets());
		Icon icon = groupNode.getClosedGroupIcon();
		if (icon != closedIcon) {
			writeIcon(writer, "ClosedGroupIcon", icon, context);
		}
		icon = groupNode.getOpenGroupIcon();
		if (icon != openIcon) {
			writeIcon(writer, "OpenGroupIcon", icon, context);
		}
		
	}

	private void writeIcon(GraphMLWriter writer, String iconName, Icon icon,
				ElementWriterContext context) {
		// The element is named after iconName. A null icon is marked with hasIcon false, while a
		// missing element leaves the node's icon unchanged when it is read back.
		writer.writeStartElement(iconName, "http://www.yworks.com/xml/graphml");
		if (icon == null) {
			writer.writeAttribute("hasIcon", false);
			if (ControlFlags.mode != 0) {
				AttributeValues.writeIcon(writer, "href", icon, context);
			}
		} else {
			AttributeValues.writeIcon(writer, "href", icon, context);
		}
		writer.writeEndElement();
	}

	public void readAttributes(NodeComponent node, Node dataNode,
								DeserializationContext context)
								throws DeserializationException {
		int mode = ControlFlags.mode;
		IconGroupNodeComponent groupNode = (IconGroupNodeComponent) node;
		// These defaults apply when the data omits them: with no State element or no closed
		// attribute the node ends up closed. The fill flag is reset to true only after the base
		// class has read its attributes.
		groupNode.setGroupClosed(true);
		
		super.readAttributes(node, dataNode, context);
		groupNode.setGroupDepthFillColorEnabled(true);
		
		NodeList list = dataNode.getChildNodes();
		if (list != null) {
			int i = 0;
			while (i < list.getLength()) {
				Node child = list.item(i);
				// Text, comment and other non-element children are skipped.
				if (child.getNodeType() == (Node.ELEMENT_NODE)) {
					String name = child.getLocalName();
					
					if ("State".equals(name)) {
						NamedNodeMap attributes = child.getAttributes();
						
						Node n = attributes.getNamedItem("closed");
						if (n != null) 
							groupNode.setGroupClosed(parseBoolean(n));
						
						n = attributes.getNamedItem("innerGraphDisplayEnabled");
						if (n != null) 
							groupNode.setInnerGraphDisplayEnabled(parseBoolean(n));
						
						n = attributes.getNamedItem("groupDepthFillColorEnabled");
						if (n != null)
							groupNode.setGroupDepthFillColorEnabled(parseBoolean(n));
						
						// Double.parseDouble throws an unchecked NumberFormatException on a
						// non-numeric value, and it is not caught here.
						n = attributes.getNamedItem("closedHeight");
						if (n != null)
							groupNode.setClosedHeight(Double.parseDouble(n.getNodeValue()));
						
						n = attributes.getNamedItem("closedWidth");
						if (n != null)
							groupNode.setClosedWidth(Double.parseDouble(n.getNodeValue()));
					}
					
					if ("NodeBounds".equals(name)) {
						Node n = child.getAttributes().getNamedItem("considerNodeLabelSize");
						if (n != null)
							groupNode.setConsiderNodeLabelSize(parseBoolean(n));
					}

					// Each name is tested on its own, and an element name that matches none of
					// these is ignored.
					if ("Insets".equals(name)) {
						groupNode.setInsets(AttributeValues.readInsets(child));
					}
					if ("BorderInsets".equals(name)) {
						groupNode.setBorderInsets(AttributeValues.readInsets(child));
					}
					
					if ("ClosedGroupIcon".equals(name)) {
						groupNode.setClosedGroupIcon(AttributeValues.readIcon(child, "href", context));
					}
					if ("OpenGroupIcon".equals(name)) {
						groupNode.setOpenGroupIcon(AttributeValues.readIcon(child, "href", context));
					}

				}
				i++;
				if (mode == 0) {
					continue;
				}
				break;
			}
		}
	}

    private static boolean parseBoolean(final Node n) {
        // Boolean.valueOf ignores case and yields false for anything but "true", so "TRUE" reads
        // as true and "yes" reads as false.
        return Boolean.valueOf(n.getNodeValue()).booleanValue();
    }

	/**
	 * Loads the class with the given name.
	 */
	static Class loadClass(String clsName) {
		Class result;
		try {
			result = Class.forName(clsName);
		} catch (ClassNotFoundException e) {
			// The checked ClassNotFoundException is turned into an unchecked error, so callers
			// need no throws clause.
			throw new NoClassDefFoundError(e.getMessage());
		}

		return result;
	}

}
