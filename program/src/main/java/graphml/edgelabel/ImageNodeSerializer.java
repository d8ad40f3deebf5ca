package graphml.edgelabel;

import app.dragdrop.DefaultNodeComponent;
import app.dragdrop.NodeComponent;
import graphml.io.input.DeserializationContext;

import org.w3c.dom.Node;

/**
 * Reads image nodes ({@code <y:ImageNode>}) as plain nodes with their box, look and labels; the
 * view has no image component, so it writes none.
 */
public class ImageNodeSerializer extends ControlFlags {

    public String getElementName() {
        return "ImageNode";
    }

    public Class getRealizerClass() {
        // Null: no component class is written as an image node.
        return null;
    }

    public NodeComponent createRealizer(Node node, DeserializationContext context) {
        // Image nodes are read into the plain default component.
        return new DefaultNodeComponent();
    }
}
