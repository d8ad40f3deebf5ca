package graphml.edgelabel;

import graphml.io.output.GraphMLWriter;
import graphml.io.output.ElementWriterContext;
import graphml.io.output.SerializationException;
import app.dragdrop.NodePort;
import app.util.TypeFactories;
import app.util.TypeFactory;

public class PortUserDataWriter
  extends DataWriterBase {
  public PortUserDataWriter() {
  }

  /**
   * The identifier of the key that describes the data represented by this instance.
   * @return the data key
   */
  protected String getDataKey() {
    return "portuserdata";
  }

  /**
   * Will write the user data of a port into the xml stream.
   */
  protected void writeInto(
    NodePort portWrapper,
    GraphMLWriter graphml,
    ElementWriterContext ctx) throws SerializationException {
    // The user data is passed as returned by the port, and the factory decides how it is turned
    // into text for the stream.
    UserDataSerializer.write(portWrapper.getUserData(), ctx, graphml, getDefaultFactory());
  }

  /**
   * Determine type factory to use.
   * @return the default factory
   */
  protected TypeFactory getDefaultFactory() {
    // Subclasses may override this; the reader should use a matching factory so values read back
    // to the same type.
    return TypeFactories.getDefault();
  }
}
