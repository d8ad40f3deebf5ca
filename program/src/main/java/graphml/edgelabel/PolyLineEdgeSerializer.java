/*
 * Reads and writes the smoothed-bends setting of a polyline edge as a BendStyle child element, on
 * top of what the base realizer serializer handles. parseRealizer and writeRealizer both call the
 * superclass first and then cast the edge to DefaultEdgeComponent, so any other EdgeComponent type
 * fails with a ClassCastException.
 */
package graphml.edgelabel;

import graphml.io.input.DeserializationContext;
import graphml.io.input.DeserializationException;
import graphml.io.output.GraphMLWriter;
import graphml.io.output.ElementWriterContext;
import graphml.io.output.SerializationException;
import app.dragdrop.EdgeComponent;
import app.dragdrop.DefaultEdgeComponent;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PolyLineEdgeSerializer extends RealizerSerializer
{
  public PolyLineEdgeSerializer()
  {
  }

  public String getElementName()
  {
    return "PolyLineEdge";
  }

  public String getNamespace()
  {
    return "http://www.yworks.com/xml/graphml";
  }

  public Class getRealizerClass()
  {
    // Fills the shared static field on the first call, and later calls return the cached class.
    return cachedRealizerClass == null ? 
        (cachedRealizerClass = DefaultEdgeComponent.class) : cachedRealizerClass;
  }

  public void parseRealizer(EdgeComponent edgeRealizer, Node realizerNode, 
      DeserializationContext ctx) throws DeserializationException
  {
    int mode = ControlFlags.mode; 
    super.parseRealizer(edgeRealizer, realizerNode, ctx);
    DefaultEdgeComponent edgePainter = (DefaultEdgeComponent) edgeRealizer;
    NodeList children = realizerNode.getChildNodes();
    if(children != null)
    {
      for(int i = 0; i < children.getLength(); i ++)
      {
        Node child = children.item(i);
        // With ControlFlags.mode zero, text and comment nodes are skipped and the scan goes on
        // over every child.
        if(child.getNodeType() != Node.ELEMENT_NODE)
        {
          if(mode != 0) return;
        }
        else
        if("BendStyle".equals(child.getLocalName()))
        {
          NamedNodeMap attributes = child.getAttributes();
          Node smoothedAttribute = attributes.getNamedItem("smoothed");
          // Boolean.valueOf accepts "true" in any case, so "TRUE" gives true while "yes" or an
          // empty value gives false; without the attribute, the current setting is kept.
          if(smoothedAttribute != null)
            edgePainter.setSmoothedBends(Boolean.valueOf(smoothedAttribute.getNodeValue()).booleanValue());
        }
        if(mode != 0) return;
      }

    }
  }

  public void writeRealizer(EdgeComponent edgeRealizer, GraphMLWriter graphml, 
      ElementWriterContext ctx) throws SerializationException
  {
    super.writeRealizer(edgeRealizer, graphml, ctx);
    DefaultEdgeComponent edgePainter = (DefaultEdgeComponent) edgeRealizer;
    // Written after the superclass output, as the child element that parseRealizer looks for by
    // local name.
    graphml.writeStartElement("BendStyle", "http://www.yworks.com/xml/graphml")
     .writeAttribute("smoothed", edgePainter.isSmoothedBends())
     .writeEndElement();
  }

  static Class cachedRealizerClass = null;

  static Class classForName(String s)
  {
    try
    {
      return Class.forName(s);
    }
    catch(ClassNotFoundException exception)
    {
      // A missing class becomes an unchecked error, so callers need no throws clause.
      throw new NoClassDefFoundError(exception.getMessage());
    }
  }
}
