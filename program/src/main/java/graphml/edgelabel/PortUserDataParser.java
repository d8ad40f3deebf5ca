package graphml.edgelabel;

import graphml.io.input.DeserializationContext;
import graphml.io.input.DeserializationException;
import app.dragdrop.NodePort;
import app.util.TypeFactories;
import app.util.TypeFactory;

import org.w3c.dom.Node;

public class PortUserDataParser extends TypeAttributeHandler {
  public PortUserDataParser() {
  }

  public String typeName() {
    return "portuserdata";
  }

  /**
   * Reads the user data of a port from the given node and assigns it to the port.
   */
  public void readInto(
    NodePort wrapper,
    Node node,
    DeserializationContext ctx) throws DeserializationException {
    // A null result leaves the port's existing user data untouched rather than clearing it.
    Object o = UserDataSerializer.read(node, ctx, getDefaultFactory());
    if (o != null) {
      wrapper.setUserData(o);
    }
  }

  /**
   * Determine type factory to use.
   * @return the default factory
   */
  protected TypeFactory getDefaultFactory() {
    // Subclasses may override this to supply another factory for reading user data.
    return TypeFactories.getDefault();
  }
}
