package graphml.edgelabel;

import app.base.Digraph;
import app.base.Edge;
import app.geom.Point2;
import app.io.support.LabelConstants;
import graphml.io.input.DeserializationContext;
import graphml.io.input.DeserializationException;
import app.io.graphml.core.ElementContext;
import graphml.io.input.DeserializationEvent;
import graphml.io.input.DeserializationHandler;
import app.io.graphml.core.XmlUtils;
import app.graph.LabelModel;
import app.graph.LabelSideConstraints;
import app.dragdrop.RotatedDiscreteEdgeLabelModel;
import app.dragdrop.RotatedSliderEdgeLabelModel;
import app.dragdrop.EdgeComponent;
import app.dragdrop.EdgeLabel;
import app.dragdrop.Label;
import app.dragdrop.GraphView;
import app.dragdrop.SmartEdgeLabelModel;

import java.awt.geom.Point2D;
import java.util.Map;
import java.util.StringTokenizer;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Handler implementation that reads <code>EdgeLabels</code> from a
 * GraphML document.
 */
public class EdgeLabelHandler implements DeserializationHandler
{
  /**
   * These are shared references to the LabelConstants maps, not copies. Their values are expected
   * to be Byte, and lookups ignore any other type.
   */
  static final Map modelPositions = LabelConstants.modelPositions;
  static final Map modelNames = LabelConstants.modelNames;
  static final Map preferredPlacements = LabelConstants.preferredPlacements;
  /**
   * Default handler implementation that parses a preferred placement descriptor for edge labels.
   * This element handler will respond to <code>PreferredPlacementDescriptor</code> elements in the
   * GraphML namespace.
   * To configure edge labels, the following custom configurations exist.
   * <dl>
   *    <dt><code>side</code></dt>
   *    <dd>
   *      <dl>
   *        <dt><code>anywhere</code></dt>
   *        <dd>The label is not restricted to any specific side of the edge.</dd>
   *
   *        <dt><code>left</code></dt>
   *        <dd>The label should be placed on the left side of the edge.</dd>
   *
   *        <dt><code>right</code></dt>
   *        <dd>The label should be placed on the right side of the edge.</dd>
   *
   *        <dt><code>on_edge</code></dt>
   *        <dd>The label should be placed on the edge.</dd>
   *
   *        <dt><code><em>&lt;constant-list&gt;</em></code></dt>
   *        <dd>
   *          A <code>|</code>-separated list of the constants above describing restricted placements.
   *        </dd>
   *      </dl>
   *    </dd>
   *
   *    <dt><code>placement</code></dt>
   *    <dd>
   *      <dl>
   *        <dt><code>anywhere</code></dt>
   *        <dd>The label is not restricted to any specific position along the edge.</dd>
   *
   *        <dt><code>source</code></dt>
   *        <dd>The label should be placed near the source of the edge.</dd>
   *
   *        <dt><code>target</code></dt>
   *        <dd>The label should be placed near the target of the edge.</dd>
   *
   *        <dt><code>center</code></dt>
   *        <dd>The label should be placed near the center of the edge.</dd>
   *
   *        <dt><code><em>&lt;constant-list&gt;</em></code></dt>
   *        <dd>
   *          A <code>|</code>-separated list of the constants above describing restricted placements.
   *        </dd>
   *      </dl>
   *    </dd>
   * </dl>
   * There are further descriptors available that can be used to describe special placements
   * and their parameters.
   */
  public static class PreferredPlacementHandler implements DeserializationHandler
  {
    // separator of the tokens in a constant list
    private static final String separator = "|";

    /**
     * Performs the actual parsing and populates the <code>context</code> with the appropriate
     * result when a <code>PreferredPlacementDescriptor</code> is encountered.
     * This method is called from within {@link #parseLabel(ElementContext)}
     * when a start element with the local name <code>PreferredPlacementDescriptor</code> and
     * this class' URI is encountered.
     * <p>
     * The default implementation parses the preferred edge label placement from the
     * attributes of the element, given as <code>|</code>-separated names.
     * </p>
     * @param node  DOM node associated with this element encountered in the GraphML fragment.
     * @return a <code>LabelSideConstraints</code> instance
     * @see LabelSideConstraints
     */
    protected Object parsePreferredPlacement(Node node, DeserializationContext context)
    {
      // Attributes that are absent or unparsable leave the descriptor's own defaults in place, so
      // the result is never null.
      LabelSideConstraints result = new LabelSideConstraints();

      NamedNodeMap map = node.getAttributes();

      Node pd = map.getNamedItem("placement");
      if(pd != null) {
        result.setPlacement(parsePlacement(pd.getNodeValue()));
      }

      pd = map.getNamedItem("side");
      if(pd != null) {
        result.setSide(parseSide(pd.getNodeValue()));
      }

      pd = map.getNamedItem("sideReference");
      if(pd != null) {
        result.setSideReference(parseSideReference(pd.getNodeValue()));
      }

      pd = map.getNamedItem("angle");
      if(pd != null) {
        try {
          // An unparsable angle is skipped silently, keeping the descriptor's default.
          result.setAngle(Double.parseDouble(pd.getNodeValue()));
        } catch (NumberFormatException e) {
          //pass
        }
      }

      pd = map.getNamedItem("angleReference");
      if(pd != null) {
        result.setAngleReference(parseAngleReference(pd.getNodeValue()));
      }

      pd = map.getNamedItem("angleRotationOnRightSide");
      if(pd != null) {
        result.setAngleRotationOnRightSide(parseAngleRotation(pd.getNodeValue()));
      }

      pd = map.getNamedItem("angleOffsetOnRightSide");
      if(pd != null) {
        result.setAngleOffsetOnRightSide(parseAngleOffset(pd.getNodeValue()));
      }

      pd = map.getNamedItem("distance");
      if(pd != null) {
        try {
          // An unparsable distance is skipped silently, keeping the descriptor's default.
          result.setDistance(Double.parseDouble(pd.getNodeValue()));
        } catch (NumberFormatException e) {
          //pass
        }
      }

      pd = map.getNamedItem("frozen");
      // Any value other than "true" in any case leaves the descriptor unfrozen.
      if(pd != null && "true".equalsIgnoreCase(pd.getNodeValue())) {
        result.freeze();
      }

      // Return the shared descriptor for the same placement and side flags instead, if it is equal.
      if(result.canSimplify()) {
        // Placement uses bits 1, 2 and 4 and side uses 0x10, 8 and 0x20, so OR-ing them loses
        // nothing. For example, center plus left gives 4 | 0x10 = 0x14.
        byte flags = (byte) (result.getPlacement() | result.getSide());
        LabelSideConstraints simplified = LabelSideConstraints.fromFlags(flags);
        // The shared instance is used only when it equals the parsed one. Any non-default angle,
        // distance, reference or frozen state keeps the freshly built descriptor.
        if(result.equals(simplified)) {
          result = simplified;
        }
      }

      return result;
    }

    /*
     * maps placement string representations to byte constants.
     * @param _s the string representation.
     * @return byte
     */
    private static byte parsePlacement(final String _s)
    {
      // An exact match on "anywhere" returns 0. An empty string or a list of only unknown tokens
      // also yields 0, the same value.
      final String lower = _s.toLowerCase();
      if("anywhere".equals(lower)) {
        return 0;
      }

      byte result = 0;
      // Tokens are split on "|" and matched exactly, with no trimming. Duplicates are harmless,
      // and " source" with a space is ignored. For example, "source|target" gives 1 | 2 = 3.
      StringTokenizer tok = new StringTokenizer(lower, separator);
      while(tok.hasMoreTokens()) {
        String token = tok.nextToken();
        if("source".equals(token)) {
          result |= 1;
        }
        if("center".equals(token)) {
          result |= 4;
        }
        if("target".equals(token)) {
          result |= 2;
        }
      }
      return result;
    }

    /*
     * maps edge side string representations to byte constants.
     * @param _s the string representation.
     * @return byte
     */
    private static byte parseSide(final String _s)
    {
      final String lower = _s.toLowerCase();
      if("anywhere".equals(lower)) {
        return 0;
      }

      byte result = 0;
      // For example, "left|right" gives 0x10 | 0x20 = 0x30. "anywhere" inside a list is not
      // recognized and adds no bit.
      StringTokenizer tok = new StringTokenizer(lower, separator);
      while(tok.hasMoreTokens()) {
        String token = tok.nextToken();
        if("left".equals(token)) {
          result |= 0x10;
        }
        if("on_edge".equals(token)) {
          result |= 8;
        }
        if("right".equals(token)) {
          result |= 0x20;
        }
      }
      return result;
    }

    /*
     * maps edge flow reference string representations to byte constants.
     * @param _s the string representation.
     * @return byte
     */
    private static byte parseSideReference(final String _s)
    {
      final String lower = _s.toLowerCase();

      // Unlike placement and side, there is no "anywhere" shortcut. Unknown or empty input yields
      // 0.
      byte result = 0;
      StringTokenizer tok = new StringTokenizer(lower, separator);
      while(tok.hasMoreTokens()) {
        String token = tok.nextToken();
        if("relative_to_edge_flow".equals(token)) {
          result |= 1;
        }
        if("absolute_left_in_north".equals(token)) {
          result |= 2;
        }
        if("absolute_right_in_north".equals(token)) {
          result |= 4;
        }
      }
      return result;
    }

    /*
     * maps angle reference string representations to byte constants.
     * @param _s the string representation.
     * @return byte
     */
    private static byte parseAngleReference(final String _s)
    {
      final String lower = _s.toLowerCase();

      byte result = 0;
      StringTokenizer tok = new StringTokenizer(lower, separator);
      while(tok.hasMoreTokens()) {
        String token = tok.nextToken();
        if("absolute".equals(token)) {
          result |= 1;
        }
        if("relative_to_edge_flow".equals(token)) {
          result |= 2;
        }
      }
      return result;
    }

    /*
     * maps angle rotation string representations to byte constants.
     * @param _s the string representation.
     * @return byte
     */
    private static byte parseAngleRotation(final String _s)
    {
      final String lower = _s.toLowerCase();

      byte result = 0;
      StringTokenizer tok = new StringTokenizer(lower, separator);
      while(tok.hasMoreTokens()) {
        String token = tok.nextToken();
        if("co".equals(token)) {
          result |= 1;
        }
        if("counter".equals(token)) {
          result |= 2;
        }
      }
      return result;
    }

    /*
     * maps angle offset string representations to byte constants.
     * @param _s the string representation.
     * @return byte
     */
    private static byte parseAngleOffset(final String _s)
    {
      final String lower = _s.toLowerCase();

      byte result = 0;
      StringTokenizer tok = new StringTokenizer(lower, separator);
      while(tok.hasMoreTokens()) {
        String token = tok.nextToken();
        // The tokens are matched as literal strings, so "0.0" or "180.0" add no bit.
        if("0".equals(token)) {
          result |= 1;
        }
        if("180".equals(token)) {
          result |= 2;
        }
      }
      return result;
    }

    /**
     * {@inheritDoc}
     * The default implementation defers the call to {@link #parsePreferredPlacement(Node,
     * DeserializationContext)}
     * for PreferredPlacementDescriptor elements in the GraphML namespace.
     */
    public void handle(DeserializationEvent event) throws DeserializationException { parseLabel(event); }

    public void parseLabel(ElementContext context) throws DeserializationException
    {
      Node node = context.getNode();
      // Elements outside the GraphML namespace or with another local name leave the context result
      // unset.
      if(node.getNodeType() == Node.ELEMENT_NODE
          && "http://www.yworks.com/xml/graphml".equals(node.getNamespaceURI()) &&
              "PreferredPlacementDescriptor".equals(node.getLocalName())) {
        context.setResult(parsePreferredPlacement(node, context.getContext()));
      }
    }
  }

  /**
  * Handler implementation that parses edge labels using the geometry model class 
  * <code>SmartEdgeLabelModel</code>.
  */
  public static class SmartEdgeLabelHandler implements DeserializationHandler
  {

    /**
     * Performs the actual parsing and populates the <code>context</code> with the appropriate
     * result when a <code>SmartEdgeLabelModelParameter</code> is encountered.
     * This method is called from within {@link #parseLabel(ElementContext)}
     * when a start element with the local name <code>SmartEdgeLabelModelParameter</code> and
     * this class' URI is encountered.
     * <p>
     * The default implementation parses the mandatory parameter for this geometry model
     * from suitable XML attributes. The attributes are optional.
     * </p>
     * @param node  DOM node associated with this element encountered in the GraphML fragment.
     * @return a <code>SmartEdgeLabelModel.Parameter</code> instance
     * @see SmartEdgeLabelModel.Parameter
     */
    protected Object parseModelParameter(final Node node, final DeserializationContext context)
    {
      NamedNodeMap attrs = node.getAttributes();
      Node nd = attrs.getNamedItem("segment");
      // Every attribute is optional. A missing or unparsable value falls back to the same default,
      // so bad input never throws here.
      int segment = 0;
      if (nd != null) {
          try {
              segment = Integer.parseInt(nd.getNodeValue());
          } catch (NumberFormatException e) {
              segment = 0;
          }
      }

      nd = attrs.getNamedItem("ratio");
      double ratio = 0.0d;
      if (nd != null) {
          try {
              ratio = Double.parseDouble(nd.getNodeValue());
          } catch (NumberFormatException e) {
              ratio = 0.0d;
          }
      }

      nd = attrs.getNamedItem("distance");
      double distance = 0.0d;
      if (nd != null) {
          try {
              distance = Double.parseDouble(nd.getNodeValue());
          } catch (NumberFormatException e) {
              distance = 0.0d;
          }
      }

      nd = attrs.getNamedItem("distanceToCenter");
      boolean distanceToCenter = false;
      if (nd != null) {
        // Boolean.valueOf yields true only for "true" in any case. Any other text becomes false.
        distanceToCenter = Boolean.valueOf(nd.getNodeValue()).booleanValue();
      }

      nd = attrs.getNamedItem("position");
      byte position = 0;
      if (nd != null) {
        // Unknown text maps to position 0, the same as "center".
        position = parseLabelPosition(nd.getNodeValue());
      }

      nd = attrs.getNamedItem("angle");
      double angle = 0.0d;
      if (nd != null) {
          try {
              angle = Double.parseDouble(nd.getNodeValue());
          } catch (NumberFormatException e) {
              angle = 0.0d;
          }
      }

      return new SmartEdgeLabelModel.Parameter(segment, ratio, distance, distanceToCenter, position, angle);
    }

    /**
     * Performs the actual parsing and populates the <code>context</code> with the appropriate
     * result when a <code>SmartEdgeLabelModel</code> is encountered.
     * This method is called from within {@link #parseLabel(ElementContext)}
     * when a start element with the local name <code>SmartEdgeLabelModel</code> and
     * this class' URI is encountered.
     * <p>
     * The default implementation parses the default angle, the default distance and the
     * auto rotation and auto flipping settings from suitable XML attributes.
     * </p>
     * @param node  DOM node associated with this element encountered in the GraphML fragment.
     * @return a <code>SmartEdgeLabelModel</code> instance
     * @see SmartEdgeLabelModel
     */
    protected Object parseModel(final Node node, final DeserializationContext context)
    {
      NamedNodeMap attrs = node.getAttributes();
      SmartEdgeLabelModel model = new SmartEdgeLabelModel();

      Node nd = attrs.getNamedItem("defaultAngle");
      double defaultAngle = 0.0d;
      if (nd != null) {
          try {
              defaultAngle = Double.parseDouble(nd.getNodeValue());
          } catch (NumberFormatException e) {
              defaultAngle = 0.0d;
          }
      }
      model.setDefaultAngle(defaultAngle);

      nd = attrs.getNamedItem("defaultDistance");
      // The default distance is 10, both when the attribute is absent and when it cannot be
      // parsed.
      double defaultDistance = 10.0d;
      if (nd != null) {
          try {
              defaultDistance = Double.parseDouble(nd.getNodeValue());
          } catch (NumberFormatException e) {
              defaultDistance = 10.0d;
          }
      }
      model.setDefaultDistance(defaultDistance);

      nd = attrs.getNamedItem("autoRotationEnabled");
      boolean autoRotationEnabled = false;
      if (nd != null) {
        autoRotationEnabled = Boolean.valueOf(nd.getNodeValue()).booleanValue();
      }
      model.setAutoRotationEnabled(autoRotationEnabled);

      nd = attrs.getNamedItem("autoFlippingEnabled");
      boolean autoFlippingEnabled = false;
      if (nd != null) {
        autoFlippingEnabled = Boolean.valueOf(nd.getNodeValue()).booleanValue();
      }
      model.setAutoFlippingEnabled(autoFlippingEnabled);

      return model;
    }

    /**
     * {@inheritDoc}
     * The default implementation defers the call to either {@link
     * #parseModelParameter(Node, DeserializationContext)} or {@link
     * #parseModel(Node, DeserializationContext)} for elements
     * in the GraphML namespace.
     */
    public void handle(DeserializationEvent event) throws DeserializationException { parseLabel(event); }

    public void parseLabel(ElementContext context) throws DeserializationException
    {
      Node node = context.getNode();
      if(node.getNodeType() == Node.ELEMENT_NODE && "http://www.yworks.com/xml/graphml".equals(node.getNamespaceURI())) {
        String name = node.getLocalName();
        // The two names are distinct, so at most one branch sets the result.
        if("SmartEdgeLabelModel".equals(name)) {
          context.setResult(parseModel(node, context.getContext()));
        }
        if("SmartEdgeLabelModelParameter".equals(name)) {
          context.setResult(parseModelParameter(node, context.getContext()));
        }
      }
    }
  }

  /**
   * Configures the given edge label from the attributes and child elements
   * of the given node.
   */
  protected void configureLabel(DeserializationContext context, Node node, EdgeLabel label) throws DeserializationException
  {
    AttributeValues.applyAttributes(node, label, new ExtensionApplier(), context);

    // Order matters here. This step sets the model type, which applyNodeRelativePosition checks
    // for type 4 right after. The attributes applied in the line above come before both.
    applyModelParameters(context, node, label);
    applyNodeRelativePosition(context, node, label);
    applyPreferredPlacement(context, node, label);
  }

  /*
   * Parse and apply the preferred placement specifications of the label, if any
   */
  protected void applyPreferredPlacement(final DeserializationContext context, final Node node, final EdgeLabel label) throws DeserializationException
  {
    // Only the first matching child in the GraphML namespace is read. When it is absent, the label
    // keeps its existing preferred placement.
    Node pd = XmlUtils.findChildElement(node, "PreferredPlacementDescriptor", "http://www.yworks.com/xml/graphml");
    Object placementDesc = null;
    if(pd != null) {
      placementDesc = context.read(pd);
    }

    if(placementDesc != null) {
      // The cast relies on the registered reader returning a LabelSideConstraints for this
      // element, as PreferredPlacementHandler does.
      label.setPreferredPlacement((LabelSideConstraints) placementDesc);
    }
  }

  /**
   * Applies the model parameters to the label.
   * The model parameters are read from the attributes model and position attributes.
   */
  protected void applyModelParameters(final DeserializationContext context, final Node node, final EdgeLabel label)
      throws DeserializationException
  {
    NamedNodeMap map = node.getAttributes();
    Node model = map.getNamedItem("modelName");

    if(model != null) {
      String modelName = model.getNodeValue();
      // A custom model returns early. The distance, ratio, modelPosition and preferredPlacement
      // attributes are not read for it.
      if("custom".equals(modelName)) {
        //try to find custom label model stuff...
        Node lm = XmlUtils.findChildElement(node, "LabelModel", "http://www.yworks.com/xml/graphml");
        Object labelModel = null;
        if(lm != null) {
          labelModel = context.read(XmlUtils.firstChildElement(lm));
        }
        Node mp = XmlUtils.findChildElement(node, "ModelParameter", "http://www.yworks.com/xml/graphml");
        Object modelParam = null;
        if(mp != null) {
          modelParam = context.read(XmlUtils.firstChildElement(mp));
        }

        // A null or unexpected read result leaves the label's model unchanged. modelParam may be
        // null even when a model is set.
        if(labelModel instanceof LabelModel) {
          label.setLabelModel((LabelModel) labelModel, modelParam);
        }
        return;
      }

      // map the model name to its model type
      Object mn = modelNames.get(modelName);
      // Names missing from modelNames, or mapped to non-Byte values, leave the model type
      // unchanged.
      if(mn instanceof Byte) {
        label.setModelType(((Byte) mn).byteValue());
      }

      // configure known model parameters
      Node pd = map.getNamedItem("distance");
      if(pd != null) {
        label.setDistance(Double.parseDouble(pd.getNodeValue()));
      }

      pd = map.getNamedItem("ratio");
      if(pd != null) {
        label.setRatio(Double.parseDouble(pd.getNodeValue()));
      }

      pd = map.getNamedItem("modelPosition");
      if(pd != null) {
        Object modelPosCode = modelPositions.get(pd.getNodeValue());
        // Unknown position names are ignored rather than reset to a default.
        if(modelPosCode instanceof Byte) {
          label.setModelPosition(((Byte) modelPosCode).byteValue());
        }
      }

      pd = map.getNamedItem("preferredPlacement");
      if(pd != null) {
        Object placementCode = preferredPlacements.get(pd.getNodeValue());
        // Unknown placement names are ignored, keeping the label's current placement code.
        if(placementCode instanceof Byte) {
          label.setPlacementCode((Byte) placementCode);
        }
      }

      // model types 6 and 5 take an x/y offset from the center of the label's edge component
      if(label.getModelType() == 6 || label.getModelType() == 5) {
        Node xd = map.getNamedItem("x");
        Node yd = map.getNamedItem("y");
        // Both coordinates and an edge component are required. If any is missing, no parameter is
        // created.
        if(xd != null && yd != null) {
          EdgeComponent hovered = label.getComponent();
          if(hovered != null) {
            Point2D center = hovered.getCenter();
            // The stored x and y are offsets, so the absolute position is center plus offset. For
            // example, a center at (100, 50) with x=10 and y=-5 gives (110, 45).
            double x = center.getX() + Double.parseDouble(xd.getNodeValue());
            double y = center.getY() + Double.parseDouble(yd.getNodeValue());
            Object param = label.createParameterAt(x, y);
            if(param != null) {
              label.setModelParameter(param);
            }
          }
        }
      }
    }
  }

  private void applyNodeRelativePosition(final DeserializationContext context, final Node node, final EdgeLabel label)
  {
    // Only model type 4 takes a position resolved from the node's coordinates. Other types leave
    // the parameter set by applyModelParameters untouched.
    if(label.getModelType() == 4) {
      EdgeComponent hovered = label.getComponent();
      if(hovered != null) {
        Point2D center = hovered.getCenter();
        // The point is resolved against the component center, so the node's coordinates act as
        // offsets from it. A null result leaves the model parameter as it was.
        Point2 point2d = AttributeValues.resolvePoint(node, center.getX(), center.getY());
        if(point2d != null) {
          Object model_parameter = label.getParameterFor(point2d);
          label.setModelParameter(model_parameter);
        }
      }
    }
  }

  /**
   * Returns the label of the edge component stored in the context, if the context
   * belongs to an edge of a graph view, or a new edge label otherwise.
   */
  protected EdgeLabel getOrCreateLabel(DeserializationContext context, Node node)
  {
    Object owner = context.getOwner();
    Digraph graph = context.getGraph();

    EdgeLabel result;

    // A label is taken from the context only when an Edge is owned by a GraphView. Every other
    // owner gets a new, unattached label.
    if(owner instanceof Edge && graph instanceof GraphView) {
      Object resultData = context.get(RealizerSerializer.edgeLabelKey);
      // Anything other than an EdgeComponent stored under edgeLabelKey falls through to creating a
      // new label.
      if(resultData instanceof EdgeComponent) {
        EdgeComponent env = (EdgeComponent) resultData;
        result = env.getLabel();
        if(result != null) {
          env.setLabel(result);
        }
        return result;
      }
    }

    // otherwise create a new label
    return new EdgeLabel();
  }

  /**
   * Creates or fetches an <code>EdgeLabel</code> for an <code>EdgeLabel</code> element in the
   * GraphML namespace, configures it from the DOM node of the given <code>context</code> and
   * passes it to the context via <code>context.setResult(Object)</code>.
   * Other nodes are ignored.
   * @param context  this is the context that needs to be populated with a resulting label.
   * @throws DeserializationException
   */
  public void handle(DeserializationEvent event) throws DeserializationException { parseLabel(event); }

  public void parseLabel(final ElementContext context) throws DeserializationException
  {
    //first, extract the Node component...
    Node node = context.getNode();
    // Only EdgeLabel elements in the GraphML namespace are handled. Other nodes are ignored and
    // get no result.
    if(node.getNodeType() == Node.ELEMENT_NODE
        && "http://www.yworks.com/xml/graphml".equals(node.getNamespaceURI())
        && "EdgeLabel".equals(node.getLocalName())) {
      EdgeLabel aLabel = getOrCreateLabel(context.getContext(), node);
      // The label is fully configured before it is handed to the context as the result.
      configureLabel(context.getContext(), node, aLabel);
      context.setResult(aLabel);
    }
  }

  /*
   * maps text description to the correct constant value.
   * @param s the text.
   * @return labels position.
   */
  private static byte parseLabelPosition(final String s)
  {
    // Names are matched case-insensitively. Note that "left" maps to 2 and "right" to 1.
    final String label = s.toLowerCase();
    if("center".equals(label)) {
      return 0;
    }
    if("left".equals(label)) {
      return 2;
    }
    if("right".equals(label)) {
      return 1;
    }

    try {
      // Numeric text must fit in a byte, from -128 to 127. Out-of-range or non-numeric text falls
      // back to 0.
      return Byte.parseByte(s);
    } catch (NumberFormatException e) {
      //fall-through
    }
    return 0;
  }

  // Delegates extension child elements to the LabelApplier registered in the context, if any.
  private static class ExtensionApplier implements AttributeValues.ExtensionHandler
  {
    public boolean applyHandler(final Label element, final Node child, final DeserializationContext context)
    {
      // The cast assumes this applier is only used for edge labels, as configureLabel does.
      EdgeLabel label = (EdgeLabel) element;
      LabelApplier applier = (LabelApplier) context.get(LabelApplier.class);
      // Returning false tells the caller that no LabelApplier is registered in the context under
      // LabelApplier.class, so the child was not handled.
      if(applier != null) {
        applier.apply(label, child, context);
        return true;
      }
      return false;
    }

    private ExtensionApplier()
    {
    }
  }

  /**
   * This is looked up from the context with LabelApplier.class as its key, to handle extension
   * child elements of an edge label.
   */
  public interface LabelApplier
  {
    void apply(EdgeLabel label, Node nd, DeserializationContext context);
  }

  /**
   * Handler implementation that parses edge labels using the geometry model class
   * <code>RotatedSliderEdgeLabelModel</code>.
   */
  public static class RotatedSliderEdgeLabelHandler implements DeserializationHandler
  {

    /**
     * Performs the actual parsing and populates the <code>context</code> with the appropriate
     * result when a <code>RotatedSliderEdgeLabelModelParameter</code> is encountered.
     * This method is called from within {@link #parseLabel(ElementContext)}
     * when a start element with the local name <code>RotatedSliderEdgeLabelModelParameter</code> and
     * this class' URI is encountered.
     * <p>
     * The default implementation parses the mandatory parameter for this geometry model
     * from suitable XML attributes. The attributes are optional.
     * </p>
     * The attributes are:
     * <dl>
     * <dt><code>segment</code></dt><dd><code>int</code> value identifying the segment of the model parameter.</dd>
     * <dt><code>ratio</code></dt><dd><code>double</code> value between <code>0.0</code> and <code>1.0</code>
     * identifying the position of the label along the segment.</dd>
     * <dt><code>invertingSign</code></dt><dd><code>boolean</code> value indicating if the distance to the segment
     * should be given with positive values above or under the segment.</dd>
     * </dl>
     *
     * @param node  DOM node associated with this element encountered in the GraphML fragment.
     * @return a <code>RotatedSliderEdgeLabelModel.Parameter</code> instance
     * @see RotatedSliderEdgeLabelModel.Parameter
     */
    protected Object parseModelParameter(final Node node, final DeserializationContext context)
    {
      NamedNodeMap attrs = node.getAttributes();
      Node nd = attrs.getNamedItem("ratio");
      double ratio = 0.0d;
      if(nd != null) {
        try {
          ratio = Double.parseDouble(nd.getNodeValue());
        } catch (NumberFormatException e) {
          ratio = 0.0d;
        }
      }

      nd = attrs.getNamedItem("segment");
      int segment = 0;
      if(nd != null) {
        try {
          segment = Integer.parseInt(nd.getNodeValue());
        } catch (NumberFormatException e) {
          segment = 0;
        }
      }

      nd = attrs.getNamedItem("invertingSign");
      boolean invertSign = false;
      if(nd != null) {
        invertSign = Boolean.valueOf(nd.getNodeValue()).booleanValue();
      }

      return new RotatedSliderEdgeLabelModel.Parameter(segment, ratio, invertSign);
    }

    /**
     * Performs the actual parsing and populates the <code>context</code> with the appropriate
     * result when a <code>RotatedSliderEdgeLabelModel</code> is encountered.
     * This method is called from within {@link #parseLabel(ElementContext)}
     * when a start element with the local name <code>RotatedSliderEdgeLabelModel</code> and
     * this class' URI is encountered.
     * <p>
     * The default implementation parses the mandatory attributes for this geometry model
     * from suitable XML attributes.
     * </p>
     * The attributes are:
     * <dl>
     * <dt><code>mode</code></dt>
     * <dd>Indicates where labels are generally placed in relation to the edge.</dd>
     * <dt><code>angle</code></dt>
     * <dd><code>double</code> value specifying the label rotation.</dd>
     * <dt><code>autoRotationEnabled</code></dt>
     * <dd><code>boolean</code> value indicating if the label is automatically rotated
     * to be parallel to its underlying edge segment.</dd>
     * <dt><code>autoFlippingEnabled</code></dt>
     * <dd><code>boolean</code> value indicating whether the label model should apply
     * corrective rotations to let labels maintain readable orientation.</dd>
     * </dl>
     * @param node  DOM node associated with this element encountered in the GraphML fragment.
     * @return a <code>RotatedSliderEdgeLabelModel</code> instance
     * @see RotatedSliderEdgeLabelModel
     */
    protected Object parseModel(final Node node, final DeserializationContext context)
    {
      NamedNodeMap attrs = node.getAttributes();

      Node nd = attrs.getNamedItem("mode");
      // Mode is read first because the model takes it in its constructor. A missing or unknown
      // mode gives 0, which is center_slider.
      byte mode = 0;
      if(nd != null) {
        mode = parseSliderMode(nd.getNodeValue());
      }

      RotatedSliderEdgeLabelModel model = new RotatedSliderEdgeLabelModel(mode);

      nd = attrs.getNamedItem("distance");
      double distance = 0.0d;
      if(nd != null) {
        try {
          distance = Double.parseDouble(nd.getNodeValue());
        } catch (NumberFormatException e) {
          distance = 0.0d;
        }
      }
      model.setDistance(distance);

      nd = attrs.getNamedItem("autoRotationEnabled");
      boolean autoRotationEnabled = false;
      if(nd != null) {
        autoRotationEnabled = Boolean.valueOf(nd.getNodeValue()).booleanValue();
      }
      model.setAutoRotationEnabled(autoRotationEnabled);

      nd = attrs.getNamedItem("autoFlippingEnabled");
      boolean autoFlippingEnabled = false;
      if(nd != null) {
        autoFlippingEnabled = Boolean.valueOf(nd.getNodeValue()).booleanValue();
      }
      model.setAutoFlippingEnabled(autoFlippingEnabled);

      nd = attrs.getNamedItem("angle");
      double angle = 0.0d;
      if(nd != null) {
        try {
          angle = Double.parseDouble(nd.getNodeValue());
        } catch (NumberFormatException e) {
          angle = 0.0d;
        }
      }
      model.setAngle(angle);

      nd = attrs.getNamedItem("distanceRelativeToEdge");
      boolean distanceRelativeToEdge = false;
      if(nd != null) {
        distanceRelativeToEdge = Boolean.valueOf(nd.getNodeValue()).booleanValue();
      }
      // Every setter is called, even with a default value, so the model always reflects this
      // element and not its constructor defaults.
      model.setDistanceRelativeToEdge(distanceRelativeToEdge);

      return model;
    }

    private static byte parseSliderMode(String value)
    {
      final String text = value.toLowerCase();
      if("center_slider".equals(text)) {
        return 0;
      }
      if("side_slider".equals(text)) {
        return 1;
      }
      if("single_side_slider".equals(text)) {
        return 2;
      }

      try {
        // The original text is parsed here, which is the same as the lowered text for digits.
        // Values beyond a byte fall back to mode 0.
        return Byte.parseByte(value);
      } catch (NumberFormatException e) {
        //fall-through
      }

      //use default mode
      return 0;
    }

    /**
     * {@inheritDoc}
     * The default implementation defers the call to either {@link
     * #parseModelParameter(Node, DeserializationContext)} or {@link
     * #parseModel(Node, DeserializationContext)} for elements
     * in the GraphML namespace.
     */
    public void handle(DeserializationEvent event) throws DeserializationException { parseLabel(event); }

    public void parseLabel(ElementContext context) throws DeserializationException
    {
      Node node = context.getNode();
      if(node.getNodeType() == Node.ELEMENT_NODE && "http://www.yworks.com/xml/graphml".equals(node.getNamespaceURI())) {
        String name = node.getLocalName();
        if("RotatedSliderEdgeLabelModel".equals(name)) {
          context.setResult(parseModel(node, context.getContext()));
        }
        if("RotatedSliderEdgeLabelModelParameter".equals(name)) {
          context.setResult(parseModelParameter(node, context.getContext()));
        }
      }
    }
  }

  /**
   * Handler implementation that parses edge labels using the geometry model class
   * <code>RotatedDiscreteEdgeLabelModel</code>.
   */
  public static class RotatedDiscreteEdgeLabelHandler implements DeserializationHandler
  {

    /**
     * Performs the actual parsing and populates the <code>context</code> with the appropriate
     * result when a <code>RotatedDiscreteEdgeLabelModelParameter</code> is encountered.
     * This method is called from within {@link #parseLabel(ElementContext)}
     * when a start element with the local name <code>RotatedDiscreteEdgeLabelModelParameter</code> and
     * this class' URI is encountered.
     * <p>
     * The default implementation parses the mandatory parameter for this geometry model
     * from suitable XML attributes. The attributes are optional.
     * </p>
     * The attributes are:
     * <dl>
     * <dt><code>position</code></dt><dd><code>int</code> value identifying the position of the label
     * relative to the source or the target of the edge.
     * <br>
     * The constant integer values for this purpose are:<br/><code>&nbsp;</code>
     * <dl>
     * <dt><code>shead</code></dt><dd>position 1</dd>
     * <dt><code>head</code></dt><dd>position 2</dd>
     * <dt><code>thead</code></dt><dd>position 4</dd>
     * <dt><code>stail</code></dt><dd>position 8</dd>
     * <dt><code>tail</code></dt><dd>position 16</dd>
     * <dt><code>ttail</code></dt><dd>position 32</dd>
     * <dt><code>scenter</code></dt><dd>position 64</dd>
     * <dt><code>center</code></dt><dd>position 128</dd>
     * <dt><code>tcenter</code></dt><dd>position 256</dd>
     * </dl>
     * </dd>
     * </dl>
     *
     * @param node  DOM node associated with this element encountered in the GraphML fragment.
     * @return a <code>RotatedDiscreteEdgeLabelModel.Parameter</code> instance
     * @see RotatedDiscreteEdgeLabelModel.Parameter
     */
    protected Object parseModelParameter(final Node node, final DeserializationContext context)
    {
      NamedNodeMap attrs = node.getAttributes();

      Node nd = attrs.getNamedItem("position");
      // A missing position defaults to 128, the center position. Unknown names also return 128
      // from parsePosition.
      int position = 128;
      if(nd != null) {
        position = parsePosition(nd.getNodeValue());
      }
      return new RotatedDiscreteEdgeLabelModel.Parameter(position);
    }

    private static int parsePosition(String value)
    {
      final String pos = value.toLowerCase();
      if("shead".equals(pos)) {
        return 1;
      }
      if("head".equals(pos)) {
        return 2;
      }
      if("thead".equals(pos)) {
        return 4;
      }
      if("stail".equals(pos)) {
        return 8;
      }
      if("tail".equals(pos)) {
        return 16;
      }
      if("ttail".equals(pos)) {
        return 32;
      }
      if("scenter".equals(pos)) {
        return 64;
      }
      if("center".equals(pos)) {
        return 128;
      }
      if("tcenter".equals(pos)) {
        return 256;
      }

      try {
        // Integers are accepted as they are, without checking that they match one of the named
        // single-bit positions.
        return Integer.parseInt(value);
      } catch (NumberFormatException e) {
        //fall-through
      }

      return 128;
    }

    /**
     * Performs the actual parsing and populates the <code>context</code> with the appropriate
     * result when a <code>RotatedDiscreteEdgeLabelModel</code> is encountered.
     * This method is called from within {@link #parseLabel(ElementContext)}
     * when a start element with the local name <code>RotatedDiscreteEdgeLabelModel</code> and
     * this class' URI is encountered.
     * <p>
     * The default implementation parses the mandatory attributes for this geometry model
     * from suitable XML attributes.
     * </p>
     * The attributes are:
     * <dl>
     * <dt><code>candidateMask</code></dt>
     * <dd><code>int</code> bit mask defining which positions are desired label positions.</dd>
     * <dt><code>angle</code></dt>
     * <dd><code>double</code> value specifying the label rotation.</dd>
     * <dt><code>autoRotationEnabled</code></dt>
     * <dd><code>boolean</code> value indicating if the label is automatically rotated
     * to be parallel to the underlying edge segment.</dd>
     * <dt><code>autoFlippingEnabled</code></dt>
     * <dd><code>boolean</code> value indicating whether the label model should apply
     * corrective rotations to let labels maintain readable orientation.</dd>
     * <dt><code>distance</code></dt>
     * <dd><code>double</code> value specifying the distance between label and underlying edge
     *  segment axis.</dd>
     * <dt><code>positionRelativeToSegment</code></dt>
     * <dd><code>boolean</code> value indicating whether the label positions are with respect
     * to the underlying segment or with respect to the whole edge, i.e. first or last segment.</dd>
     * </dl>
     * @param node  DOM node associated with this element encountered in the GraphML fragment.
     * @return a <code>RotatedDiscreteEdgeLabelModel</code> instance
     * @see RotatedDiscreteEdgeLabelModel
     */
    protected Object parseModel(final Node node, final DeserializationContext context)
    {
      NamedNodeMap attrs = node.getAttributes();

      Node nd = attrs.getNamedItem("candidateMask");
      // The default mask 63 is 1 + 2 + 4 + 8 + 16 + 32, meaning shead through ttail. It excludes
      // the three center positions 64, 128 and 256.
      int candidateMask = 63;
      if(nd != null) {
        try {
          candidateMask = Integer.parseInt(nd.getNodeValue());
        } catch (NumberFormatException e) {
          candidateMask = 63;
        }
      }

      // The mask is passed to the constructor, so it must be parsed before the model exists. The
      // remaining setters then override it in attribute order.
      RotatedDiscreteEdgeLabelModel model = new RotatedDiscreteEdgeLabelModel(candidateMask);

      nd = attrs.getNamedItem("autoRotationEnabled");
      boolean autoRotationEnabled = false;
      if(nd != null) {
        autoRotationEnabled = Boolean.valueOf(nd.getNodeValue()).booleanValue();
      }
      model.setAutoRotationEnabled(autoRotationEnabled);

      nd = attrs.getNamedItem("autoFlippingEnabled");
      boolean autoFlippingEnabled = false;
      if(nd != null) {
        autoFlippingEnabled = Boolean.valueOf(nd.getNodeValue()).booleanValue();
      }
      model.setAutoFlippingEnabled(autoFlippingEnabled);

      nd = attrs.getNamedItem("angle");
      double angle = 0.0d;
      if(nd != null) {
        try {
          angle = Double.parseDouble(nd.getNodeValue());
        } catch (NumberFormatException e) {
          angle = 0.0d;
        }
      }
      model.setAngle(angle);

      nd = attrs.getNamedItem("distance");
      // The default distance is 2, both when the attribute is absent and when it cannot be parsed.
      double distance = 2.0d;
      if(nd != null) {
        try {
          distance = Double.parseDouble(nd.getNodeValue());
        } catch (NumberFormatException e) {
          distance = 2.0d;
        }
      }
      model.setDistance(distance);

      nd = attrs.getNamedItem("positionRelativeToSegment");
      boolean positionRelativeToSegment = false;
      if(nd != null) {
        positionRelativeToSegment = Boolean.valueOf(nd.getNodeValue()).booleanValue();
      }
      model.setPositionRelativeToSegment(positionRelativeToSegment);

      return model;
    }

    /**
     * {@inheritDoc}
     * The default implementation defers the call to either {@link
     * #parseModelParameter(Node, DeserializationContext)} or {@link
     * #parseModel(Node, DeserializationContext)} for elements
     * in the GraphML namespace.
     */
    public void handle(DeserializationEvent event) throws DeserializationException { parseLabel(event); }

    public void parseLabel(ElementContext context) throws DeserializationException
    {
      Node node = context.getNode();
      if(node.getNodeType() == Node.ELEMENT_NODE && "http://www.yworks.com/xml/graphml".equals(node.getNamespaceURI())) {
        String name = node.getLocalName();
        if("RotatedDiscreteEdgeLabelModel".equals(name)) {
          context.setResult(parseModel(node, context.getContext()));
        }
        // At most one branch matches. Other local names in the namespace leave the result unset.
        if("RotatedDiscreteEdgeLabelModelParameter".equals(name)) {
          context.setResult(parseModelParameter(node, context.getContext()));
        }
      }
    }
  }
}
