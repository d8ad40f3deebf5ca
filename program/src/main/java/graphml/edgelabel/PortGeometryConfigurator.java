/*
 * Handles "portgeometry" data for a NodePort. It deserializes the data node through the context
 * and sets the result as the port's geometry only if it is a PortGeometry. Any other result,
 * including null, leaves the port unchanged.
 */
package graphml.edgelabel;

import app.dragdrop.NodePort;
import app.dragdrop.PortGeometry;
import graphml.io.input.DeserializationContext;
import graphml.io.input.DeserializationException;

import org.w3c.dom.Node;

/**
 * Configures the geometry of {@link NodePort}s from XML data
 * nodes.
 * 
 */
public class PortGeometryConfigurator extends TypeAttributeHandler {

  public String typeName() {
    return "portgeometry";
  }

  public void readInto(NodePort host, Node data, DeserializationContext context)
    throws DeserializationException
  {
    Object realizerGeometry = context.deserialize(data);
    if (realizerGeometry instanceof PortGeometry) {
      host.setGeometry((PortGeometry)realizerGeometry);
    }
  }
}
