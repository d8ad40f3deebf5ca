package graphml.edgelabel;

import app.base.Digraph;
import graphml.io.input.DeserializationContext;
import graphml.io.input.DeserializationException;
import graphml.io.output.ElementWriterContext;
import graphml.io.output.GraphMLWriter;
import graphml.io.output.SerializationException;
import app.dragdrop.GraphView;
import app.dragdrop.NodeComponent;
import layout.util.Logger;

import org.w3c.dom.Node;

/**
 * GraphML Serializer that is used whenever no serializer could be found
 * for a certain {@link app.dragdrop.NodeComponent NodeComponent} implementation.
 */
public final class FallbackNodeRealizerSerializer 
  extends ControlFlags
{
  /**
   * Eagerly created singleton; the private constructor stops any other instance from being made.
   */
  private static final FallbackNodeRealizerSerializer INSTANCE = new FallbackNodeRealizerSerializer();

  private FallbackNodeRealizerSerializer() {
  }
  
  /**
   * Returns the singleton instance of this class.
   */
  public static FallbackNodeRealizerSerializer getInstance() {
    return INSTANCE;
  }


  public String getTypeName() {return "FallbackNodeRealizer";}

  public String getNamespace() {return "http://www.yworks.com/xml/graphml";}

  /**
   * A null realizer class means this serializer is not tied to a concrete type; it is used only as
   * a fallback.
   */
  public Class  getRealizerClass() {return null;}


  /**
   * Logs the unknown element and delegates to the default deserialization.
   */
  public void deserializeRealizer(
    NodeComponent nr,
    Node realizerNode,
    DeserializationContext context)
    throws DeserializationException
  {
    // The unknown element is logged before the default reading, so the log entry exists even if
    // deserialization then throws.
    Logger.log("Using FallbackNodeRealizerSerializer for unknown element " +
               realizerNode.getNamespaceURI() +
               ":" +
               realizerNode.getLocalName());

    super.deserializeRealizer(nr, realizerNode, context);
  }


  /**
   * Writes the dynamic class name of the realizer as a comment.
   */
  public void writeRealizer(NodeComponent nr, GraphMLWriter gw, ElementWriterContext context)
    throws SerializationException
  {
    // The default realizer output comes first; the comment recording the runtime class follows it
    // inside the same element.
    super.writeRealizer(nr, gw, context);
    gw.writeComment("FallbackNodeRealizerSerializer for unknown NodeRealizer " + nr.getClass());

    Logger.log("Using FallbackNodeRealizerSerializer for unknown NodeRealizer " + nr.getClass());
  }


  /**
   * Returns true if the property "y.io.graphml.output.SerializationProperties.IGNORE_UNKNOWN_REALIZERS"
   * is enabled.
   */
  public boolean shouldIgnoreUnknown(NodeComponent realizer, ElementWriterContext context) {
    return AttributeValues.isPropertyEnabled(
            context,
            "y.io.graphml.output.SerializationProperties.IGNORE_UNKNOWN_REALIZERS");
  }


  /**
   * Creates the default realizer of the graph view, if the graph is one,
   * and otherwise delegates to the superclass.
   */
  public NodeComponent createRealizer(Node realizerNode, DeserializationContext context)
      throws DeserializationException {
    // A GraphView supplies its own default realizer from its factory; any other graph uses the
    // superclass's creation.
    Digraph graph = context.getGraph();
    if (graph instanceof GraphView) {
      return (((GraphView) graph).getNodeRealizerFactory()).createDefaultRealizer();
    }
    return super.createRealizer(realizerNode, context);
  }
}
