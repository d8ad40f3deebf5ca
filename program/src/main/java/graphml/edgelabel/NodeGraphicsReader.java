/*
 * Recognizes an optional element whose yfiles.type attribute is nodegraphics and parses its first
 * child element as a NodeComponent through the deserialization context; bindValue does nothing
 * with the parsed value.
 */
package graphml.edgelabel;

import graphml.io.input.Category;
import graphml.io.input.DeserializationContext;
import graphml.io.input.DeserializationException;
import graphml.io.input.ElementReader;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NodeGraphicsReader extends ElementReader {

	/**
	   * Creates a new instance of NodeGraphicsReader.
	   */
	public NodeGraphicsReader() {
		super(Category.ELEMENT);
		setRequired(false);
	}

	public boolean matches(Element element) {
		NamedNodeMap attributes = element.getAttributes();
		String attValue = null;
		
		for (int i = 0;i < attributes.getLength(); i++){
			Node curr = attributes.item(i);
			// Names match case-insensitively by lowercasing, values exactly; the last matching
			// attribute wins.
			if ("yfiles.type".equals(curr.getNodeName().toLowerCase())){
				attValue = curr.getNodeValue();
			}
		}
		if (attValue != null && "nodegraphics".equals(attValue)){
			return true;
		}
		return false;
	}

	
	  static Class parsedValueClass;
	  
	  protected Object readValue(DeserializationContext context, Node node)
	      throws DeserializationException
	{
	    // the first element child holds the node graphics
	    NodeList nl = node.getChildNodes();
	    if (nl != null) {
	      for (int i = 0; i < nl.getLength(); i++) {
	        Node cn = nl.item(i);
	        if (cn.getNodeType() == Node.ELEMENT_NODE) {
	          // The NodeComponent class is cached in the static field on first call, so later
	          // reads reuse the same class reference.
	          return context.read(context, cn, parsedValueClass == null ? (NodeGraphicsReader.parsedValueClass = app.dragdrop.NodeComponent.class) : NodeGraphicsReader.parsedValueClass);
	        }
	      }
	    }

	    // Null when the node has no element child.
	    return null;
	}
	  

	protected void bindValue(DeserializationContext context, Object owner,
			Object value) {
	}

	public void writeNothing(DeserializationContext context) {
	}

	static Class loadClass(String className){
		try {
			return Class.forName(className);
		}catch(ClassNotFoundException e){
			// Converts the checked exception into an error so callers need not declare it.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
