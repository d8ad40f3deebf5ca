package graphml.edgelabel;

import app.dragdrop.GraphView;
import app.dragdrop.NodeComponent;
import app.dragdrop.NodeLabel;
import graphml.io.input.Category;
import graphml.io.input.DeserializationContext;
import graphml.io.input.DeserializationException;
import graphml.io.input.ElementReader;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Reads graph data marked yfiles.type="nodelabel": a node label that becomes the label of the
 * view's default node realizer, so that new nodes get its look.
 */
public class NodeLabelDataParser extends ElementReader {

    public NodeLabelDataParser() {
        super(Category.DEFAULT);
        setRequired(false);
    }

    public boolean matchesAttributes(NamedNodeMap attributes) {
        Node type = attributes.getNamedItem("yfiles.type");
        // Only the yfiles.type attribute decides; a key without it never matches.
        return type != null && "nodelabel".equals(type.getNodeValue());
    }

    public boolean matches(Element key) {
        return matchesAttributes(key.getAttributes());
    }

    protected Object readValue(DeserializationContext context, Node data) throws DeserializationException {
        // Only the first element child is read; text and later elements are ignored.
        for (Node child = data.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                return context.deserialize(child);
            }
        }
        // With no element the value is null, and bindValue then changes nothing.
        return null;
    }

    protected void bindValue(DeserializationContext context, Object owner, Object value) {
        // The owner is ignored. The label goes to the view's default realizer, and only when the
        // graph is a GraphView.
        if (value instanceof NodeLabel && context.getGraph() instanceof GraphView) {
            NodeComponent template = ((GraphView) context.getGraph()).getDefaultNodeRealizer();
            template.setLabel((NodeLabel) value);
        }
    }
}
