package graphml.edgelabel;

import app.dragdrop.MultiNodeComponent;
import app.dragdrop.NodeComponent;
import graphml.io.input.DeserializationContext;
import graphml.io.input.DeserializationException;
import graphml.io.output.ElementWriterContext;
import graphml.io.output.GraphMLWriter;
import graphml.io.output.SerializationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads and writes nodes that show one of several components ({@link MultiNodeComponent}) as
 * {@code <y:ProxyShapeNode>}: the box and labels, then {@code <y:Realizers active="i">} with each
 * component written through the write context.
 */
public class NodeStyleSerializer extends ControlFlags {

    public String getElementName() {
        return "ProxyShapeNode";
    }

    public Class getRealizerClass() {
        return MultiNodeComponent.class;
    }

    public void writeRealizer(NodeComponent realizer, GraphMLWriter writer, ElementWriterContext context) throws SerializationException {
        // The box and labels are written first, then the Realizers element.
        super.writeRealizer(realizer, writer, context);
        MultiNodeComponent multi = (MultiNodeComponent) realizer;
        // Stays -1 when the active component is not among the components. If it appears twice, the
        // last index wins.
        int active = -1;
        for (int i = 0; i < multi.getComponentCount(); i++) {
            if (multi.getComponent(i) == multi.getActiveComponent()) {
                active = i;
            }
        }
        // Opened before the components so that each one is written nested inside it.
        writer.writeStartElement("Realizers", NS).writeAttribute("active", active);
        for (int i = 0; i < multi.getComponentCount(); i++) {
            // Each component goes through the write context, so its own serializer picks its
            // element.
            context.writeObject(multi.getComponent(i));
        }
        writer.writeEndElement();
    }

    public void deserializeRealizer(NodeComponent realizer, Node node, DeserializationContext context) throws DeserializationException {
        MultiNodeComponent multi = (MultiNodeComponent) realizer;
        Element realizers = (Element) graphml.io.input.DomUtils.findChild(node, "Realizers", NS);
        if (realizers != null) {
            // A missing or empty active attribute reads as -1, so no component is made active.
            int active = Integer.parseInt(realizers.getAttribute("active").isEmpty() ? "-1" : realizers.getAttribute("active"));
            // The components are read before the base reads this node's box and labels.
            readComponents(multi, realizers, active, context);
        }
        super.deserializeRealizer(realizer, node, context);
    }

    /** Reads the nested components without setting them on the node being read. */
    private static void readComponents(MultiNodeComponent multi, Element realizers, int active, DeserializationContext context)
            throws DeserializationException {
        // The nested reads get their own context carrying SKIP_REALIZER_ASSIGNMENT; the super call
        // below keeps the original one.
        graphml.io.input.RegisteringContext nested = new graphml.io.input.RegisteringContext(context);
        nested.register(SKIP_REALIZER_ASSIGNMENT, Boolean.TRUE);
        // Counts only children that read into a NodeComponent. This matches the written order as
        // long as every written component reads back.
        int index = 0;
        for (Node child = realizers.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                Object component = nested.deserialize(nested, child, NodeComponent.class);
                if (component instanceof NodeComponent) {
                    multi.addComponent((NodeComponent) component);
                    // An index of -1 or past the last component matches none, and
                    // setActiveComponent is then never called.
                    if (index == active) {
                        multi.setActiveComponent((NodeComponent) component);
                    }
                    index++;
                }
            }
        }
    }
}
