/*
 * Serializes group node realizers of type GenericGroupNodeComponent. When writing, the superclass
 * output comes first, followed by a State element with the auto-resize flag, the closed flag and
 * the closed size, and then Insets and BorderInsets elements. When reading, the superclass runs
 * first, then the direct child elements in the GraphML extension namespace are scanned and State,
 * Insets and BorderInsets are applied to the node. The realizer is cast to
 * GenericGroupNodeComponent in both directions.
 */
package graphml.edgelabel;

import graphml.io.input.DeserializationContext;
import graphml.io.input.DeserializationException;
import graphml.io.output.ElementWriterContext;
import graphml.io.output.GraphMLWriter;
import graphml.io.output.SerializationException;
import app.dragdrop.NodeComponent;
import app.dragdrop.hierarchy.GenericGroupNodeComponent;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

/**
 * Custom GraphML serializer for {@link app.dragdrop.hierarchy.GenericGroupNodeComponent} group node
 * realizers.
 */
public class GenericGroupNodeSerializer 
  extends GroupNodeRealizerSerializerBase 
{

  /**
   * Set to GenericGroupNodeComponent on the first call to getRealizerClass and reused after that.
   */
  static Class groupNodeClass;

  public String getTypeName() {return "GenericGroupNode";}

  public Class getRealizerClass() {
    if (groupNodeClass == null) {
      groupNodeClass = GenericGroupNodeComponent.class;
    }
    return groupNodeClass;
  }

  /**
   * Writes the state used by GroupNodes.
   */
  public void writeRealizer(
    NodeComponent nr,
    GraphMLWriter writer,
    ElementWriterContext context)
    throws SerializationException
  {
    // The superclass content is written first; the group-specific elements follow it.
    super.writeRealizer(nr, writer, context);

    // This cast assumes the realizer is a GenericGroupNodeComponent, as getRealizerClass declares.
    GenericGroupNodeComponent groupNode = (GenericGroupNodeComponent)nr;

    // Write the state used by GroupNodes.
    writer
    .startElement("State", "http://www.yworks.com/xml/graphml")
    .writeAttribute("autoResize", groupNode.isAutoResize())
    .writeAttribute("closed", groupNode.isClosed());
    // A closed node writes its stored closed size. An open node instead writes its current height
    // and width as closedHeight and closedWidth.
    if (groupNode.isClosed()) {
      writer.writeAttribute("closedHeight", groupNode.getClosedHeight())
      .writeAttribute("closedWidth", groupNode.getClosedWidth());
      if (ControlFlags.flowFlag != 0) {
        writer.writeAttribute("closedHeight", groupNode.getHeight())
        .writeAttribute("closedWidth", groupNode.getWidth());
      }
    } else {
      writer.writeAttribute("closedHeight", groupNode.getHeight())
      .writeAttribute("closedWidth", groupNode.getWidth());
    }

    // The State element is closed here, so the two insets elements that follow are its siblings
    // rather than its children.
    writer.endElement();

    // Write the node's insets
    AttributeValues.writeInsets(writer, "Insets", groupNode.getInsets());

    // Write the node's border insets
    AttributeValues.writeInsets(writer, "BorderInsets", groupNode.getBorderInsets());
  }


  /**
   * Reads the state, the insets and the border insets of a group node.
   */
  public void deserializeRealizer(
    NodeComponent nr,
    org.w3c.dom.Node node,
    DeserializationContext context)
    throws DeserializationException
  {
    // Base realizer data is restored before the group-specific children are read.
    super.deserializeRealizer(nr, node, context);

    GenericGroupNodeComponent groupNode = (GenericGroupNodeComponent)nr;
    int i = 0;
    // Walks every direct child; text and comment nodes fail the element-and-namespace check and
    // are skipped.
    for (NodeList nodes = node.getChildNodes(); i < nodes.getLength(); ++i) {
      org.w3c.dom.Node child = nodes.item(i);

      // Apply the condition that needed for further processing
      // of all additional nodes.
      child.getAttributes();
      if (child.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE &&
          "http://www.yworks.com/xml/graphml".equals(child.getNamespaceURI())) {
        String name = child.getLocalName();
        // Each State attribute is optional, and a missing one leaves the node's current value
        // unchanged. Boolean.valueOf yields true only for "true" (ignoring case), and parseDouble
        // throws NumberFormatException on non-numeric text.
        if ("State".equals(name)) {
          // Read out all attributes next
          NamedNodeMap attributeMap = child.getAttributes();

          org.w3c.dom.Node attrNode = attributeMap.getNamedItem("autoResize");
          if (attrNode != null) {
            groupNode.setAutoResize(Boolean.valueOf(attrNode.getNodeValue()).booleanValue());
          }

          attrNode = attributeMap.getNamedItem("closedHeight");
          if (attrNode != null) {
            groupNode.setClosedHeight(Double.parseDouble(attrNode.getNodeValue()));
          }

          attrNode = attributeMap.getNamedItem("closedWidth");
          if (attrNode != null) {
            groupNode.setClosedWidth(Double.parseDouble(attrNode.getNodeValue()));
          }

          attrNode = attributeMap.getNamedItem("closed");
          if (attrNode != null) {
            groupNode.setClosed(Boolean.valueOf(attrNode.getNodeValue()).booleanValue());
          }

        }
        // Each element name is tested separately, so if an element appears twice the later one
        // wins.
        if ("Insets".equals(name)) {
          groupNode.setInsets(AttributeValues.readInsets(child));
        }
        if ("BorderInsets".equals(name)) {
          groupNode.setBorderInsets(AttributeValues.readInsets(child));
        }
      }
      if (ControlFlags.flowFlag != 0) {
        break;
      }
    }
  }
  
  
  /**
   * Class.forName loads and initializes the class. A ClassNotFoundException is rethrown as
   * NoClassDefFoundError, an unchecked Error, so callers declare nothing.
   */
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

}
