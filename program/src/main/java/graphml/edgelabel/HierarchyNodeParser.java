package graphml.edgelabel;

import app.base.Node2;
import app.dragdrop.hierarchy.HierarchyManager;
import graphml.io.input.DeserializationContext;
import graphml.io.input.CreationProperties;
import graphml.io.input.GraphMLParser;

import org.w3c.dom.Element;

/**
 * Makes the nodes of a grouped graph view: a node marked as a group or folder (by the folder
 * readers of GraphMLIoSetup) becomes one in the hierarchy, and a node read in the nested graph of
 * another becomes its child.
 */
public class HierarchyNodeParser extends FallbackGraphObjectParser {

    public Node2 createNode(DeserializationContext context, Element element) {
        Node2 node = super.createNode(context, element);
        HierarchyManager hierarchy = HierarchyManager.of(context.getGraph());
        CreationProperties properties = (CreationProperties) context.lookup(CreationProperties.class);
        // Without a hierarchy on the graph or creation properties, the node stays plain, with no
        // group mark and no parent.
        if (hierarchy != null && properties != null) {
            // Only Boolean.TRUE counts; a null or false value leaves the node unmarked.
            if (Boolean.TRUE.equals(properties.get("y.io.graphml.input.CreationPropertyKeys.IS_GROUP_NODE"))) {
                hierarchy.markGroup(node, false);
            }
            if (Boolean.TRUE.equals(properties.get("y.io.graphml.input.CreationPropertyKeys.IS_FOLDER_NODE"))) {
                // When both flags are set, this folder call runs after the group call.
                hierarchy.markGroup(node, true);
            }
            Object parent = properties.get(GraphMLParser.PARENT_NODE);
            // The parent is set only when it is a Node2; any other value is ignored.
            if (parent instanceof Node2) {
                hierarchy.setParentNode(node, (Node2) parent);
            }
        }
        return node;
    }
}
