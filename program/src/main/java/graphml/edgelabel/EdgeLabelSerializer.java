/*
 * Writes edge labels to GraphML as one EdgeLabel element, and provides nested serializers for
 * preferred-placement descriptors and three edge label model types. serialize checks the object
 * type and opens the element. serializeLabel then writes attributes looked up from shared tables
 * keyed by the label's byte codes, followed by the label text. After that come the nested
 * LabelModel and ModelParameter elements for custom models, and finally the preferred placement.
 * Nested objects go back through context.writeObject, and each nested serializer claims only the
 * types it recognises by setting the context as handled.
 */
package graphml.edgelabel;

import app.graph.LabelSideConstraints;
import app.dragdrop.RotatedDiscreteEdgeLabelModel;
import app.dragdrop.RotatedSliderEdgeLabelModel;
import app.io.common.EdgeLabelTables;
import graphml.io.output.ElementWriterContext;
import graphml.io.output.GraphMLWriter;
import graphml.io.output.ObjectSerializer;
import graphml.io.output.SerializationContext;
import graphml.io.output.SerializationException;
import app.dragdrop.EdgeLabel;
import app.dragdrop.SmartEdgeLabelModel;

import java.util.Map;

/**
 * GraphML serializer for {@link app.dragdrop.EdgeLabel} instances.
 * This class can be subclassed to implement serialzation
 * of {@link app.dragdrop.EdgeLabel} instances with user
 * specific data.
 */
public class EdgeLabelSerializer implements ObjectSerializer {

  /**
   * Shared table that maps a boxed Byte model position code to its GraphML name;
   * lookupModelPosition casts each value to String, so the table must hold Strings.
   */
  final static Map  modelPositions = EdgeLabelTables.modelPositions;
  
  /**
   * Shared table that maps a boxed Byte model type code to its GraphML model name; the custom code
   * 127 never reaches it because lookupModelName answers that case first.
   */
  final static Map  modelNames = EdgeLabelTables.modelNames;
  
  /**
   * Shared table that maps a boxed Byte placement code to a value whose toString becomes the
   * preferredPlacement attribute.
   */
  final static Map  preferredPlacements = EdgeLabelTables.preferredPlacements;
  
  /**
   * Names for the placement and side flags; ANYWHERE stands for a zero placement or side, and
   * CENTER, LEFT and RIGHT are also reused by the smart model's encodePosition.
   */
  final static String ANYWHERE = "anywhere";
  final static String SOURCE = "source";
  final static String TARGET = "target";
  final static String CENTER = "center";

  final static String ON_EDGE = "on_edge";
  final static String LEFT = "left";
  final static String RIGHT = "right";

  /**
   * Names for the three side reference flags that encodeSideReference combines.
   */
  final static String RELATIVE_TO_EDGE_FLOW = "relative_to_edge_flow";
  final static String ABSOLUTE_LEFT_IN_NORTH = "absolute_left_in_north";
  final static String ABSOLUTE_RIGHT_IN_NORTH = "absolute_right_in_north";

  /**
   * Angle reference names; RELATIVE_TO_EDGE_FLOW_ANGLE has the same text as RELATIVE_TO_EDGE_FLOW
   * but belongs to a different attribute.
   */
  final static String ABSOLUTE = "absolute";
  final static String RELATIVE_TO_EDGE_FLOW_ANGLE = "relative_to_edge_flow";

  /**
   * Rotation names for angleRotationOnRightSide.
   */
  final static String CO = "co";
  final static String COUNTER = "counter";

  /**
   * Offset names for angleOffsetOnRightSide, written as the strings "0" and "180".
   */
  final static String ZERO = "0";
  final static String ANGLE_180 = "180";

  
  

  /**
   * Writes GraphML for an {@link app.dragdrop.EdgeLabel EdgeLabel} instance.
   */
  public void serialize(SerializationContext context) throws SerializationException {
   // Any other object type leaves the context unhandled, so another registered serializer can try
   // it.
   Object o = context.getObject();
   if (o instanceof EdgeLabel) {
      EdgeLabel el = (EdgeLabel)o;
      // The element uses the GraphML extension namespace that every element in this file also
      // uses.
      context.getWriter().startElement("EdgeLabel", "http://www.yworks.com/xml/graphml");
      serializeLabel(el, context.getWriter(), context.getElementContext());
      context.getWriter().endElement();
      context.setHandled(true);
    }
  }


  /**
   * Writes GraphML for all information associated with the given
   * label model that have not been consumed in the GraphML label model representation.
   */
  protected void serializeLabel(EdgeLabel label, GraphMLWriter writer, ElementWriterContext context)
    throws SerializationException
  {
    // A null name means the type code is missing from the table, and the modelName attribute is
    // then left out.
    String modelName = lookupModelName(label, context);
    if (modelName != null) {
      writer.writeAttribute("modelName", modelName);
    }

    // 127 marks a custom label model
    if (127 != label.getModelType()) {
      // Custom models skip the position attribute because their placement is written as a
      // ModelParameter child instead.
      String modelPosition = lookupModelPosition(label, context);
      if (modelPosition != null) {
        writer.writeAttribute("modelPosition", modelPosition);
      }
    }
        
    // A placement code with no table entry produces no preferredPlacement attribute.
    Object o = lookupPreferredPlacement(label, context);
    if (o != null) {
      writer.writeAttribute("preferredPlacement", o.toString());
    }
    // Distance and ratio are always written, whatever the model type.
    writer.writeAttribute("distance", label.getDistance());
    writer.writeAttribute("ratio", label.getRatio());
            
    AttributeValues.writeLabelAttributes(writer, label, context);
    
    // Text is written only when it is non-empty; a null or empty text instead produces
    // hasText="false".
    String text = label.getText();
    if (text != null && text.length() > 0) {
      writer.writeText(text);
      if (ControlFlags.flowFlag != 0) {
        writer.writeAttribute("hasText", false);
      }
    } else {
      writer.writeAttribute("hasText", false);
    }
    
    // The custom model children are written first, then the preferred placement content, all
    // inside the open EdgeLabel element.
    serializeCustomModel(label, writer, context);
    serializeLabelContent(label, writer, context);
}


  /**
   * Writes GraphML for all information associated with the given
   * label model.
   */
  protected void serializeCustomModel(EdgeLabel label, GraphMLWriter writer, ElementWriterContext context)
    throws SerializationException
  {
    // Only custom models (code 127) get these two wrapper elements. The model object and the
    // parameter object inside them are each handed to whichever registered serializer claims their
    // type.
    if (127 == label.getModelType()) {
      writer.startElement("LabelModel", "http://www.yworks.com/xml/graphml");
      context.writeObject(label.getLabelModel());
      writer.endElement();

      writer.startElement("ModelParameter", "http://www.yworks.com/xml/graphml");
      context.writeObject(label.getModelParameter());
      writer.endElement();
    }
  }


  /**
   * Writes the content of the given label: its preferred placement descriptor, which
   * EdgeLabelHandler.applyPreferredPlacement reads back.
   */
  protected void serializeLabelContent(EdgeLabel label, GraphMLWriter writer, ElementWriterContext context)
    throws SerializationException
  {
    // The placement object is dispatched through the context rather than written here, so the
    // serializer registered for its type produces the markup.
    context.writeObject(label.getPreferredPlacement());
  }
  
  
  /**
   * Determines the GraphML representation for the preferred placement of
   * the given {@link app.dragdrop.EdgeLabel EdgeLabel} instance.
   */
  protected Object lookupPreferredPlacement(EdgeLabel label, ElementWriterContext context) {
    // The code is boxed as a Byte because the table is keyed by Byte; a Byte key matches by value,
    // so a fresh instance still finds the entry.
    return preferredPlacements.get(new Byte(label.getPlacementCode()));
  }

  
  /**
   * Determines the GraphML model name of the given {@link app.dragdrop.EdgeLabel EdgeLabel} instance.
   */
  protected String lookupModelName(EdgeLabel label, ElementWriterContext context) {
    // Custom models return the fixed name "custom" without consulting the table.
    if (127 == label.getModelType()) {
      return "custom";
    }
    Object o = modelNames.get(new Byte(label.getModelType()));
    return (String)o;
  }

  /**
   * Determines the GraphML model position of the given {@link app.dragdrop.EdgeLabel EdgeLabel} instance.
   */
  protected String lookupModelPosition(EdgeLabel label, ElementWriterContext context) {
    // Returns null when the position code has no entry, which the caller treats as no attribute.
    Object o = modelPositions.get(new Byte(label.getModelPosition()));
    return (String)o;
  }


  /**
   * Writes GraphML XML data for {@link app.graph.LabelSideConstraints LabelSideConstraint}
   * instances.
   */
  public static class PreferredPlacementSerializer
    implements ObjectSerializer {

    /**
     * Joins several flag names that are set together, as in "source|center".
     */
    private static final String SEPARATOR = "|";
    
    /**
     * Called by GraphML I/O context when {@link app.graph.LabelSideConstraints
     * LabelSideConstraint} instances are found while writing objects.
     */
    public void serialize(SerializationContext context)
      throws SerializationException
    {
      Object o = context.getObject();
      // Claims only LabelSideConstraints objects; everything else passes through unhandled.
      if (o instanceof  LabelSideConstraints) {
        serializePlacementDescriptor(
          (LabelSideConstraints)o,
          context.getWriter(),
          context.getElementContext());
        context.setHandled(true);
      }
    }
    
    protected void serializePlacementDescriptor(LabelSideConstraints lsc,
        GraphMLWriter writer,
        ElementWriterContext context)
    {
      // Every descriptor field is written as an attribute, except frozen, which appears only when
      // true.
      writer.startElement("PreferredPlacementDescriptor", "http://www.yworks.com/xml/graphml");
      writer.writeAttribute("placement", encodePlacement(lsc.getPlacement()));
      writer.writeAttribute("side", encodeSide(lsc.getSide()));
      writer.writeAttribute("sideReference", encodeSideReference(lsc.getSideReference()));
      writer.writeAttribute("angle", lsc.getAngle());
      writer.writeAttribute("angleReference", encodeAngleReference(lsc.getAngleReference()));
      writer.writeAttribute("angleRotationOnRightSide", encodeRotationOnRightSide(lsc.getAngleRotationOnRightSide()));
      writer.writeAttribute("angleOffsetOnRightSide", encodeOffsetOnRightSide(lsc.getAngleOffsetOnRightSide()));
      writer.writeAttribute("distance", lsc.getDistance());
      if (lsc.isFrozen()) {
        writer.writeAttribute("frozen", true);
      }
      writer.endElement();
    }

    /**
     * A zero placement becomes "anywhere". Otherwise the bits 1, 2 and 4 are named; for example, 5
     * (1|4) gives "source|center" when the mask loop runs over all masks.
     */
    private static String encodePlacement(byte placement) {
      if (placement == 0) {
        return ANYWHERE;
      } else {
        final byte[] masks = new byte[]{
          1,
          2,
          4,
        };
        final String[] names = new String[]{
          SOURCE,
          TARGET,
          CENTER
        };
        return maskToString(placement, masks, names);
      }
    }

    /**
     * A zero side becomes "anywhere". Otherwise the bits 8, 16 and 32 are named; for example, 24
     * (8|16) gives "on_edge|left".
     */
    private static String encodeSide(byte side) {
      if (side == 0) {
        return ANYWHERE;
      } else {
        final byte[] masks = new byte[]{
          8,
          16,
          32,
        };
        final String[] names = new String[]{
          ON_EDGE,
          LEFT,
          RIGHT
        };
        return maskToString(side, masks, names);
      }
    }

    /**
     * Unlike placement and side, there is no zero case here, so a zero reference encodes as an
     * empty string.
     */
    private static String encodeSideReference(byte sideReference) {
      final byte[] masks = new byte[]{
        1,
        2,
        4,
      };
      final String[] names = new String[]{
        RELATIVE_TO_EDGE_FLOW,
        ABSOLUTE_LEFT_IN_NORTH,
        ABSOLUTE_RIGHT_IN_NORTH
      };
      return maskToString(sideReference, masks, names);
    }

    /**
     * Bits 1 and 2 map to absolute and relative; a value of 3 yields
     * "absolute|relative_to_edge_flow".
     */
    private static String encodeAngleReference(byte angleReference) {
      final byte[] masks = new byte[]{
        1,
        2,
      };
      final String[] names = new String[]{
        ABSOLUTE,
        RELATIVE_TO_EDGE_FLOW_ANGLE
      };
      return maskToString(angleReference, masks, names);
    }
    
    /**
     * Bit 1 is "co" and bit 2 is "counter"; any bits outside these two masks are ignored.
     */
    private static String encodeRotationOnRightSide(byte rotation) {
      final byte[] masks = new byte[]{
        1,
        2,
      };
      final String[] names = new String[]{
        CO,
        COUNTER
      };
      return maskToString(rotation, masks, names);
    }
    
    /**
     * Bit 1 maps to "0" and bit 2 maps to "180"; a zero offset yields an empty string.
     */
    private static String encodeOffsetOnRightSide(byte offset) {
      final byte[] masks = new byte[]{
        1,
        2,
      };
      final String[] names = new String[]{
        ZERO,
        ANGLE_180
      };
      return maskToString(offset, masks, names);
    }
    
    /**
     * Walks the masks in order and appends the name for each mask whose bits are all set in value,
     * with separators placed only between names. Bits not covered by any mask are dropped; for
     * example, 64 against the masks 1, 2 and 4 gives "". While ControlFlags.flowFlag is zero,
     * every mask is tested.
     */
    private static String maskToString(byte value, byte[] masks, String[] names) {
      String sep = "";
      StringBuffer sb = new StringBuffer();
      for (int i = 0, n = masks.length; i < n; ++i) {
        byte m = masks[i];
        // The byte is widened to int before the AND, and because every mask is a small positive
        // single bit, the test amounts to "this bit is set".
        if ((value & m) == m) {
          sb.append(sep).append(names[i]);
          sep = SEPARATOR;
        }
        if (ControlFlags.flowFlag != 0) {
          break;
        }
      }
      return sb.toString();
    }
  }

  /**
   * Writes GraphML XML data for {@link app.dragdrop.SmartEdgeLabelModel SmartEdgeLabelModel}
   * instances.
   */
  public static class SmartEdgeLabelModelSerializer
    implements ObjectSerializer {

    
    /**
     * Called by GraphML I/O context when {@link app.dragdrop.SmartEdgeLabelModel 
     * SmartEdgeLabelModel} instances are found while writing objects.
     */
    public void serialize(SerializationContext context)
      throws SerializationException
    {
      // One serializer handles both the model and its Parameter type, with a separate type check
      // for each.
      Object o = context.getObject();
      if (o instanceof SmartEdgeLabelModel) {
        serializeSmartModel((SmartEdgeLabelModel)o, 
                            context.getWriter(), 
                            context.getElementContext());
        context.setHandled(true);
        if (ControlFlags.flowFlag == 0) {
          return;
        }
      }
      if (o instanceof  SmartEdgeLabelModel.Parameter) {
        serializeSmartParameter((SmartEdgeLabelModel.Parameter)o, 
                                context.getWriter(), 
                                context.getElementContext());
        context.setHandled(true);
      }
    }
    
    protected void serializeSmartParameter(SmartEdgeLabelModel.Parameter smp,
                                           GraphMLWriter writer, 
                                           ElementWriterContext context)
    {
      // The parameter's position byte is turned into a name by encodePosition; all other fields
      // are written as their raw values.
      writer.startElement("SmartEdgeLabelModelParameter", "http://www.yworks.com/xml/graphml");
      writer.writeAttribute("segment", smp.getSegment());
      writer.writeAttribute("ratio", smp.getRatio());
      writer.writeAttribute("distance", smp.getDistance());
      writer.writeAttribute("distanceToCenter", smp.isDistanceToCenter());
      writer.writeAttribute("position", encodePosition(smp.getPosition()));
      writer.writeAttribute("angle", smp.getAngle());
      writer.endElement();
    }
    
    protected void serializeSmartModel(SmartEdgeLabelModel sem, 
                                       GraphMLWriter writer, 
                                       ElementWriterContext context)
    {
      // autoRotationEnabled is always written, while autoFlippingEnabled appears only when true.
      writer.startElement("SmartEdgeLabelModel", "http://www.yworks.com/xml/graphml");
      writer.writeAttribute("defaultAngle", sem.getDefaultAngle());
      writer.writeAttribute("defaultDistance", sem.getDefaultDistance());
      writer.writeAttribute("autoRotationEnabled", sem.isAutoRotationEnabled());
      if (sem.isAutoFlippingEnabled()) {
        writer.writeAttribute("autoFlippingEnabled", true);
      }
      writer.endElement();
    }

    /**
     * Maps 0, 1 and 2 to "center", "right" and "left". Any other value is written as its decimal
     * text; for example, 5 becomes "5".
     */
    private static String encodePosition(byte position) {
      switch (position) {
        case 0:
          return CENTER;
        case 1:
          return RIGHT;
        case 2:
          return LEFT;
      }
      return Byte.toString(position);
    }
  }


  /**
 * Writes GraphML XML data for {@link app.dragdrop.RotatedSliderEdgeLabelModel RotatedSliderEdgeLabelModel}
 * instances.
 */
public static class RotatedSliderEdgeLabelModelSerializer
  implements ObjectSerializer {

  /**
   * Called by GraphML I/O context when {@link app.dragdrop.RotatedSliderEdgeLabelModel
   * RotatedSliderEdgeLabelModel} instances are found while writing objects.
   */
  public void serialize(SerializationContext context)
      throws SerializationException
  {
    // Like the smart serializer, this one handles both the slider model and its Parameter type.
    Object o = context.getObject();
    if (o instanceof RotatedSliderEdgeLabelModel) {
      serializeSliderModel((RotatedSliderEdgeLabelModel)o,
                           context.getWriter(),
                           context.getElementContext());
      context.setHandled(true);
      if (ControlFlags.flowFlag == 0) {
        return;
      }
    }
    if (o instanceof  RotatedSliderEdgeLabelModel.Parameter) {
      serializeSliderParameter((RotatedSliderEdgeLabelModel.Parameter)o,
                               context.getWriter(),
                               context.getElementContext());
      context.setHandled(true);
    }
  }

  protected void serializeSliderParameter(RotatedSliderEdgeLabelModel.Parameter slp,
                                         GraphMLWriter writer,
                                         ElementWriterContext context)
  {
    writer.startElement("RotatedSliderEdgeLabelModelParameter", "http://www.yworks.com/xml/graphml");
    writer.writeAttribute("ratio", slp.getRatio());
    writer.writeAttribute("segment", slp.getSegment());
    writer.writeAttribute("invertingSign", slp.isInvertingSign());
    writer.endElement();
  }

  protected void serializeSliderModel(RotatedSliderEdgeLabelModel slm,
                                     GraphMLWriter writer,
                                     ElementWriterContext context)
  {
    // The mode byte is turned into a name by encodeMode; the other fields are written as their raw
    // values, with autoFlippingEnabled written only when true.
    writer.startElement("RotatedSliderEdgeLabelModel", "http://www.yworks.com/xml/graphml");
    writer.writeAttribute("angle", slm.getAngle());
    writer.writeAttribute("autoRotationEnabled", slm.isAutoRotationEnabled());
    if (slm.isAutoFlippingEnabled()) {
      writer.writeAttribute("autoFlippingEnabled", true);
    }
    writer.writeAttribute("distance", slm.getDistance());
    writer.writeAttribute("distanceRelativeToEdge", slm.getDistanceRelativeToEdge());
    writer.writeAttribute("mode", encodeMode(slm.getMode()));
    writer.endElement();
  }

  /**
   * Modes 0, 1 and 2 get names; any other mode is written as a number, so -1 becomes "-1".
   */
  private static String encodeMode(byte mode) {
    switch (mode) {
      case 0:
        return "center_slider";
      case 1:
        return "side_slider";
      case 2:
        return "single_side_slider";
    }
    return Byte.toString(mode);
  }
}

  /**
 * Writes GraphML XML data for {@link app.dragdrop.RotatedDiscreteEdgeLabelModel RotatedDiscreteEdgeLabelModel}
 * instances.
 */
public static class RotatedDiscreteEdgeLabelModelSerializer
  implements ObjectSerializer {


  /**
   * Called by GraphML I/O context when {@link app.dragdrop.RotatedDiscreteEdgeLabelModel
   * RotatedDiscreteEdgeLabelModel} instances are found while writing objects.
   */
  public void serialize(SerializationContext context)
      throws SerializationException
  {
    // Handles both the discrete model and its Parameter type.
    Object o = context.getObject();
    if (o instanceof RotatedDiscreteEdgeLabelModel) {
      serializeDiscreteModel((RotatedDiscreteEdgeLabelModel)o,
                             context.getWriter(),
                             context.getElementContext());
      context.setHandled(true);
      if (ControlFlags.flowFlag == 0) {
        return;
      }
    }
    if (o instanceof  RotatedDiscreteEdgeLabelModel.Parameter) {
      serializeDiscreteParameter((RotatedDiscreteEdgeLabelModel.Parameter)o,
                                 context.getWriter(),
                                 context.getElementContext());
      context.setHandled(true);
    }
  }

  protected void serializeDiscreteParameter(RotatedDiscreteEdgeLabelModel.Parameter dlp,
                                           GraphMLWriter writer,
                                           ElementWriterContext context)
  {
    // The parameter carries only a position, which encodePosition names.
    writer.startElement("RotatedDiscreteEdgeLabelModelParameter", "http://www.yworks.com/xml/graphml");
    writer.writeAttribute("position", encodePosition(dlp.getPosition()));
    writer.endElement();
  }

  /**
   * Only the nine single-bit values from 1 to 256 have names. A combined value such as 3 (1|2)
   * falls through and is written as "3". Being private to this nested class, this method does not
   * clash with the smart serializer's byte version.
   */
  private static String encodePosition(int position) {
    switch (position) {
      case 1:
        return "shead";
      case 2:
        return "head";
      case 4:
        return "thead";
      case 8:
        return "stail";
      case 16:
        return "tail";
      case 32:
        return "ttail";
      case 64:
        return "scenter";
      case 128:
        return "center";
      case 256:
        return "tcenter";
    }
    return Integer.toString(position);
  }

  protected void serializeDiscreteModel(RotatedDiscreteEdgeLabelModel dlm,
                                       GraphMLWriter writer,
                                       ElementWriterContext context)
  {
    // candidateMask is written as its raw number; only the parameter's position is converted to a
    // name.
    writer.startElement("RotatedDiscreteEdgeLabelModel", "http://www.yworks.com/xml/graphml");
    writer.writeAttribute("angle", dlm.getAngle());
    writer.writeAttribute("autoRotationEnabled", dlm.isAutoRotationEnabled());
    if (dlm.isAutoFlippingEnabled()) {
      writer.writeAttribute("autoFlippingEnabled", true);
    }
    writer.writeAttribute("candidateMask", dlm.getCandidateMask());
    writer.writeAttribute("distance", dlm.getDistance());
    writer.writeAttribute("positionRelativeToSegment", dlm.getPositionRelativeToSegment());
    writer.endElement();
  }
}
}
