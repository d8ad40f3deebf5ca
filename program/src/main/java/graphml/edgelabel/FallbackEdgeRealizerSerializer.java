package graphml.edgelabel;

import app.base.Digraph;
import graphml.io.input.DeserializationContext;
import graphml.io.input.DeserializationException;
import graphml.io.output.ElementWriterContext;
import graphml.io.output.GraphMLWriter;
import graphml.io.output.SerializationException;
import app.dragdrop.EdgeComponent;
import app.dragdrop.GraphView;
import layout.util.Logger;

import org.w3c.dom.Node;

/**
 * GraphML Serializer that is used whenever no serializer could be found
 * for a certain {@link app.dragdrop.EdgeComponent EdgeComponent} implementation.
 */
public final class FallbackEdgeRealizerSerializer 
  extends RealizerSerializer 
{

  /**
   * Eagerly created singleton; the private constructor stops any other instance from being made.
   */
  private static final FallbackEdgeRealizerSerializer INSTANCE = new FallbackEdgeRealizerSerializer();

  private FallbackEdgeRealizerSerializer() {
  }
  
  /**
   * Returns the singleton instance of this class.
   */
  public static FallbackEdgeRealizerSerializer getInstance() {
    return INSTANCE;
  }
  

  public String      getTypeName()      {return "FallbackEdgeRealizer";}

  public String      getNamespace()     {return "http://www.yworks.com/xml/graphml";}

  /**
   * A null realizer class means this serializer is not tied to a concrete type; it is used only as
   * a fallback.
   */
  public Class       getRealizerClass() {return null;}


  /**
   * Logs the unknown element and delegates to the default deserialization.
   */  
  public void deserializeRealizer(EdgeComponent er, Node node, DeserializationContext context)
    throws DeserializationException 
  {
    // The unknown element is logged before the default reading, so the log entry exists even if
    // deserialization then throws.
    Logger.log("Using FallbackEdgeRealizerSerializer for unknown element "  +
                node.getNamespaceURI() +
                ":" +
                node.getLocalName());
    
    super.deserializeRealizer(er, node, context);
  }
  
  
  /**
   * Writes the dynamic class name as comment. 
   */
  public void writeRealizer(EdgeComponent er, GraphMLWriter gw, ElementWriterContext context)
    throws SerializationException 
  {
    // The default realizer output comes first; the comment recording the runtime class follows it
    // inside the same element.
    super.writeRealizer(er, gw, context);
    gw.writeComment("FallbackEdgeRealizerSerializer for unknown EdgeRealizer " + er.getClass());

    Logger.log("Using FallbackEdgeRealizerSerializer for unknown EdgeRealizer " + er.getClass());
  }
  
  
  /**
   * Returns true if the property "y.io.graphml.output.SerializationProperties.IGNORE_UNKNOWN_REALIZERS"
   * is enabled.
   */  
  public boolean shouldIgnoreUnknown(EdgeComponent realizer, ElementWriterContext context) {
    return AttributeValues.isPropertyEnabled(
            context, 
            "y.io.graphml.output.SerializationProperties.IGNORE_UNKNOWN_REALIZERS");
  }


  /**
   * Creates the default realizer of the graph view, if the graph is one,
   * and otherwise delegates to the superclass.
   */
  public EdgeComponent createRealizer(Node realizerNode, DeserializationContext context) 
    throws DeserializationException 
  {
    // A GraphView supplies its own default realizer from its factory; any other graph uses the
    // superclass's creation.
    Digraph graph = context.getGraph();
    if (graph instanceof GraphView) {
      return (((GraphView) graph).getEdgeRealizerFactory()).createDefaultRealizer();
    }
    return super.createRealizer(realizerNode, context);
  }
}
