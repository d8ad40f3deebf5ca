/*
 * Reads port constraint data for an edge from edge-scoped keys whose yfiles.type is
 * portconstraints. read walks the PortConstraint children of a data element. For the source or
 * target endpoint, it turns the side and strong attributes into a LabelSelection through
 * toSideConstraint and turns the groupid into a group value. It stores each result through the
 * graph's provider for the matching EdgeLabelKeys key. Group ids go through the static type
 * factory when one is set, shared by all instances, and otherwise are kept as interned strings;
 * values whose provider is missing or cannot assign are dropped without error.
 */
package graphml.edgelabel;

import graphml.io.AttributeScope;
import graphml.io.GraphMLIOHandler;
import graphml.io.input.Category;
import graphml.io.input.DeserializationContext;
import graphml.io.input.DeserializationException;
import graphml.io.input.ElementProcessor;
import app.graph.EdgeLabelKeys;
import app.graph.LabelSelection;
import app.base.Digraph;
import app.base.Edge;
import app.base.Provider;
import app.base.ValueSetter;
import app.util.TypeFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** 
 * Will parse and resolve the port constraints of an edge.
 */
public class PortConstraintHandler implements ElementProcessor
{
  /** 
   * Creates a <code>PortConstraintHandler</code> instance.
   */
  public PortConstraintHandler()
  {
    
  }

  /**
   * Static, so setTypeFactory affects every handler until it is set again; null means group ids
   * stay strings.
   */
  private static TypeFactory typeFactory = null;
  
  /** 
   * Configures the type factory that will retrieve the edge groups from the string
   * representation. 
   * @param factory the factory instance to use
   */
  public static void setTypeFactory(TypeFactory factory)
  {
    typeFactory = factory;
  }

  /** 
   * Retrieve the active type factory instance.
   * @param defaultValue not used
   */
  public static TypeFactory resolveTypeFactory(TypeFactory defaultValue)
  {
    return typeFactory;
  }

  /**
   * Nothing to prepare.
   */
  public void prepare(DeserializationContext state)
    throws DeserializationException {
    // do nothing
  }

  /**
   * Accepts edge-scoped key elements of type <code>portconstraints</code>.
   */
  public boolean matches(Element element)
  {
    // Scope is checked first, so key elements of other scopes are refused before their type
    // attribute is read.
    if(!GraphMLIOHandler.matchesScope(element, AttributeScope.EDGE)) return false;
    return "portconstraints".equals(element.getAttribute("yfiles.type"));
  }

  /** 
   * Utility method that will query the graph for the provider of the given key
   * and return it if it can assign values.
   */
  protected ValueSetter findPortNode(
    Digraph graph,
    Object key)
  {
    Provider provider = graph.getProvider(key);
    // A provider that can only be read yields null, which read treats as nothing to assign.
    if(provider instanceof ValueSetter) 
    {
      return (ValueSetter) provider;
    }
    else
    {
      return null;
    }
  }

  /**
   * Maps the side name to its flag (north 1, south 2, east 4, west 8).
   */
  LabelSelection toSideConstraint(String side, String strong)
  {
    int mode = ControlFlags.mode; 
    // An unrecognized or empty side stays 0, so a constraint with only strong set carries no side
    // flag.
    int constraint = 0;
    if("north".equals(side))
    {
      constraint = 1;
      // Example: side "north" with strong "true" gives a selection of 1 marked strong; strong must
      // be exactly "true", so "TRUE" counts as weak.
      if(mode == 0) return LabelSelection.create((byte) constraint, "true".equals(
          strong));
    }
    if("south".equals(side))
    {
      constraint = 2;
      if(mode == 0) return LabelSelection.create((byte) constraint, "true".equals(
          strong));
    }
    if("east".equals(side))
    {
      constraint = 4;
      if(mode == 0) return LabelSelection.create((byte) constraint, "true".equals(
          strong));
    }
    if("west".equals(side))
    {
      constraint = 8;
    }
    return LabelSelection.create((byte) constraint, "true".equals(strong));
  }

  public Category getCategory(){
    return Category.DEFAULT;
  }

  static Class objectClass = null;

  /**
   * Parses the <code>PortConstraint</code> children of <code>dataRoot</code>
   * and assigns the side constraints and group ids to the current edge.
   */
  public void read(DeserializationContext ctx, Node dataRoot) throws DeserializationException {
    int mode = ControlFlags.mode; 
    // The context's current object must be the edge being read, or else the cast fails.
    Edge edge = (Edge) ctx.getCurrent();
    Digraph graph = ctx.getGraph();
    Node child = dataRoot.getFirstChild();
    Element element;
    java.lang.String endpoint;
    ValueSetter node;
    java.lang.String side;
    java.lang.String strong;
    java.lang.String groupid;
    Object groupValue;
    do
    {
      // The do-while exits here once the sibling chain ends, so an empty data element assigns
      // nothing.
      if(child == null)
        break;
      if(child.getNodeType() == Node.ELEMENT_NODE)
      {
        element = (Element)child;
        if("PortConstraint".equals(element.getLocalName()))
        {
          endpoint = element.getAttribute("endpoint");
          if("source".equals(endpoint))
          {
            side = element.getAttribute("side");
            strong = element.getAttribute("strong");
            // DOM getAttribute returns an empty string for a missing attribute, so this test means
            // at least one of the two attributes is present.
            if(!"".equals(side) || !"".equals(strong))
            {
              node = findPortNode(graph, EdgeLabelKeys.SOURCE_CONSTRAINT);
              if(node != null)
                node.set(edge, toSideConstraint(side, strong));
            }
            groupid = element.getAttribute("groupid");
            if(!"".equals(groupid))
            {
              node = findPortNode(graph, EdgeLabelKeys.SOURCE_GROUP);
              // The factory is asked to build a value of type Object from the id; that Class is
              // looked up once and cached in objectClass.
              groupValue = typeFactory != null ? typeFactory.fromString(groupid, objectClass == null ? (objectClass = classForName("java.lang.Object")) : objectClass) : groupid.intern();
              if(node != null)
              {
                node.set(edge, groupValue);
                // With ControlFlags.mode nonzero, reading ends after the first source group
                // assignment.
                if(mode != 0) return;
              }
            }
          }
          // Checked apart from the source branch; an endpoint other than source or target leaves
          // the element ignored.
          if("target".equals(endpoint))
          {
            side = element.getAttribute("side");
            strong = element.getAttribute("strong");
            if(!"".equals(side) || !"".equals(strong))
            {
              node = findPortNode(graph, EdgeLabelKeys.TARGET_CONSTRAINT);
              if(node != null)
                node.set(edge, toSideConstraint(side, strong));
            }
            groupid = element.getAttribute("groupid");
            if(!"".equals(groupid))
            {
              node = findPortNode(graph, EdgeLabelKeys.TARGET_GROUP);
              groupValue = typeFactory != null ? typeFactory.fromString(groupid, objectClass == null ? (objectClass = classForName("java.lang.Object")) : objectClass) : groupid.intern();
              if(node != null)
                node.set(edge, groupValue);
            }
          }
        }
      }
      // Moves along the siblings of the first child only, so elements nested deeper are not
      // visited.
      child = child.getNextSibling();
    }
    while(mode == 0);
  }

  static Class classForName(String s)
  {
    try
    {
      return Class.forName(s);
    }
    catch(ClassNotFoundException exception)
    {
      throw new NoClassDefFoundError(exception.getMessage());
    }
  }
}
