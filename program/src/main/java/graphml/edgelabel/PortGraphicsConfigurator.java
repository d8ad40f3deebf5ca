/*
 * Handles "portgraphics" data for a NodePort by applying its required configuration attribute and
 * then its optional selected flag.
 */
package graphml.edgelabel;

import app.dragdrop.NodePort;
import graphml.io.input.DeserializationContext;
import graphml.io.input.DeserializationException;

import org.w3c.dom.Node;

/**
 * Configures the graphics of {@link NodePort}s from XML data
 * nodes.
 * 
 */
public class PortGraphicsConfigurator extends TypeAttributeHandler {

  public String typeName() {
    return "portgraphics";
  }

  /**
   * A missing configuration attribute throws. If setConfiguration rejects the value with
   * IllegalArgumentException, a FallbackGraphicsConfigurator registered in the context takes over
   * the data; without one, the rejection is rethrown wrapped in a DeserializationException. The
   * selected flag is read even after the fallback ran. Boolean.valueOf makes any value other than
   * "true" (case-insensitive) clear the selection.
   */
  public void readInto(NodePort host, Node data, DeserializationContext context)
    throws DeserializationException
  {
    Node configuration = data.getAttributes().getNamedItem("configuration");
    if (configuration == null) {
      throw new DeserializationException("Missing attribute configuration for element Graphics.");
    }

    try {
      host.setConfiguration(configuration.getNodeValue());
    } catch (IllegalArgumentException iae) {
      FallbackGraphicsConfigurator fallback = (FallbackGraphicsConfigurator) context.lookup(FallbackGraphicsConfigurator.class);
      if (fallback != null) {
        fallback.configure(host, data, context);
      } else {
        throw new DeserializationException("Unknown configuration " + configuration.getNodeValue(), iae);
      }
    }
    Node selectedNode = data.getAttributes().getNamedItem("selected");
    if (selectedNode != null) {
      host.setSelected(Boolean.valueOf(selectedNode.getNodeValue()).booleanValue());
    }
  }

  public interface FallbackGraphicsConfigurator {
    public void configure(NodePort realizer, Node data, DeserializationContext context);
  }
  
}
