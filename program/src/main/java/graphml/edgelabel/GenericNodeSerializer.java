package graphml.edgelabel;

import app.dragdrop.NodeComponent;
import app.dragdrop.NodeRealizerConfigs;
import graphml.io.input.DeserializationContext;
import graphml.io.input.DeserializationException;
import graphml.io.output.ElementWriterContext;
import graphml.io.output.GraphMLWriter;
import graphml.io.output.SerializationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads and writes nodes whose look is a named configuration ({@link NodeRealizerConfigs}) as
 * {@code <y:GenericNode configuration="..">}. On reading, the configuration hook looked up under
 * {@link ConfigurationHandler} may stand in for a configuration that is not registered.
 */
public class GenericNodeSerializer extends ControlFlags {

    /** Configures a component from its element before the configuration name is applied. */
    public interface ConfigurationHandler {
        void configure(Node node, NodeRealizerConfigs realizer, DeserializationContext context);
    }

    public String getElementName() {
        return "GenericNode";
    }

    public Class getRealizerClass() {
        return NodeRealizerConfigs.class;
    }

    public void writeAttributes(NodeComponent realizer, GraphMLWriter writer, ElementWriterContext context) throws SerializationException {
        // A null configuration is left out, and reading then keeps the component's configuration.
        String configuration = ((NodeRealizerConfigs) realizer).getConfiguration();
        if (configuration != null) {
            writer.writeAttribute("configuration", configuration);
        }
    }

    public void deserializeRealizer(NodeComponent realizer, Node node, DeserializationContext context) throws DeserializationException {
        // Only NodeRealizerConfigs components may reach this method, or the cast throws.
        NodeRealizerConfigs configs = (NodeRealizerConfigs) realizer;
        // The hook is looked up with the interface class itself as the key.
        ConfigurationHandler hook = (ConfigurationHandler) context.lookup(ConfigurationHandler.class);
        if (hook != null) {
            // The hook runs before the configuration name is applied, so it can register a
            // configuration the name then selects.
            hook.configure(node, configs, context);
        }
        String configuration = ((Element) node).getAttribute("configuration");
        // A missing or empty attribute leaves the configuration as it is.
        if (configuration.length() > 0) {
            try {
                configs.setConfiguration(configuration);
            } catch (IllegalArgumentException e) {
                // An unregistered name fails the whole read, with the original exception kept as
                // the cause.
                throw new DeserializationException("Unknown configuration " + configuration, e);
            }
        }
        // Read after the configuration is set, so the element's box, fill and border override what
        // the configuration gave.
        super.deserializeRealizer(realizer, node, context);
    }
}
