/*
 * Reads an optional element whose yfiles.type attribute is edgegraphics. matches selects the
 * element, readValue parses its first child element as an EdgeComponent through the
 * deserialization context, and bindValue hands that component to the graph view for the current
 * edge.
 */
package graphml.edgelabel;

import graphml.io.input.Category;
import graphml.io.input.DeserializationContext;
import graphml.io.input.DeserializationException;
import graphml.io.input.ElementReader;

import app.dragdrop.GraphView;
import app.dragdrop.EdgeComponent;
import app.base.Digraph;
import app.base.Edge;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class EdgeGraphicsReader extends ElementReader {

	  /**
	   * Creates a new instance of EdgeGraphicsReader.
	   */
	public EdgeGraphicsReader() {
		super(Category.ELEMENT);
		setRequired(false);
	}

	public boolean matches(Element element) {
		NamedNodeMap attributes = element.getAttributes();
		String attValue = null;
		
		for (int i = 0;i < attributes.getLength(); i++){
			Node curr = attributes.item(i);
			// Attribute names are lowercased before comparing, but values are compared exactly;
			// with several matching attributes the last one wins.
			if ("yfiles.type".equals(curr.getNodeName().toLowerCase())){
				attValue = curr.getNodeValue();
			}
		}
		if (attValue != null && "edgegraphics".equals(attValue)){
			return true;
		}
		return false;
	}

	
	  static Class parsedValueClass;
	  
	  protected Object readValue(DeserializationContext context, Node node)
	      throws DeserializationException
	{
	    // the first element child holds the edge graphics
	    NodeList nl = node.getChildNodes();
	    if (nl != null) {
	      for (int i = 0; i < nl.getLength(); i++) {
	        Node cn = nl.item(i);
	        if (cn.getNodeType() == Node.ELEMENT_NODE) {
	          // The EdgeComponent class is cached in the static field on first use.
	          return context.read(context, cn, parsedValueClass == null ? (EdgeGraphicsReader.parsedValueClass = EdgeComponent.class) : EdgeGraphicsReader.parsedValueClass);
	        }
	      }
	    }

	    // A node with no element child, for instance one holding only whitespace text, yields
	    // null.
	    return null;
	}
	  

	protected void bindValue(DeserializationContext context, Object owner,
			Object value) {
		Digraph g = context.getGraph();
		// Uses the context's current owner, not the owner argument; nothing is set unless the
		// graph is a GraphView and that owner is an Edge.
		Object elem = context.getOwner();
		if ((g instanceof GraphView) && (elem instanceof Edge)) {
			((GraphView) g).setEdgeComponent((Edge) elem,
					(EdgeComponent) value);
		}
	}

	public void writeNothing(DeserializationContext context) {
	}

	static Class loadClass(String className){
		try {
			return Class.forName(className);
		}catch(ClassNotFoundException e){
			// A missing class is rethrown as an unchecked error that keeps the original message.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
