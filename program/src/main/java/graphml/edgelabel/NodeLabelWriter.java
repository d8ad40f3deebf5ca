/*
 * Writes NodeLabel objects as NodeLabel elements in the graphml namespace, in the layout that
 * NodeLabelReader reads back. The attributes come first: model name, model position, auto-size
 * policy, border distance and the generic AttributeValues attributes. Then come the label text
 * and, for custom models, LabelModel and ModelParameter child elements written through the element
 * context. The nested SmartNodeLabelModelWriter writes the smart model and its parameter as
 * elements made only of attributes. Each serializer marks the context handled only for types it
 * recognises.
 */
package graphml.edgelabel;

import app.dragdrop.NodeLabel;
import app.dragdrop.SmartNodeLabelModel;
import app.io.common.LabelCodeNames;
import graphml.io.output.ElementWriterContext;
import graphml.io.output.GraphMLWriter;
import graphml.io.output.ObjectSerializer;
import graphml.io.output.SerializationContext;
import graphml.io.output.SerializationException;

import java.util.Map;

public class NodeLabelWriter implements ObjectSerializer {

  /**
   * Any item that is not a NodeLabel is left unhandled, so no element is written for it.
   */
  public void serialize(SerializationContext context) throws SerializationException {
    Object object = context.getItem();
    if (object instanceof NodeLabel) {
      NodeLabel label = (NodeLabel) object;
      context.getWriter().writeStartElement("NodeLabel", "http://www.yworks.com/xml/graphml");
      writeNodeLabel(label, context.getWriter(), context.getContext());
      context.getWriter().writeEndElement();
      context.setHandled(true);
    }
  }

  protected void writeNodeLabel(NodeLabel label, GraphMLWriter context, ElementWriterContext elementContext) throws SerializationException {
    String modelName = getModelName(label, elementContext);
    if (modelName != null) {
      context.writeAttribute("modelName", modelName);
    }
    // Model type 127 skips modelPosition, because writeModelParameters writes a ModelParameter
    // child for that type.
    if (127 != label.getModelType()) {
      String modelPosition = getModelPosition(label, elementContext);
      if (modelPosition != null) {
        context.writeAttribute("modelPosition", modelPosition);
      }
    }

    String auto = LabelCodeNames.autoSizePolicyName(label.getAutoSizePolicy());
    context.writeAttribute("autoSizePolicy", auto);
    // borderDistance is omitted when it equals 4.0. The reader calls setDistance only when the
    // attribute is present, so the label keeps whatever distance createLabel gave it.
    if (label.getDistance() != 4.0) {
      context.writeAttribute("borderDistance", label.getDistance());
    }
    AttributeValues.writeAttributes(context, label, elementContext);
    String text = label.getText();
    // hasText=false is written when the text is null or empty. After non-empty text it is written
    // only if ControlFlags.flowState is nonzero.
    if (text != null && text.length() > 0) {
      context.writeText(text);
      if (ControlFlags.flowState != 0) {
        context.writeAttribute("hasText", false);
      }
    } else {
      context.writeAttribute("hasText", false);
    }
    writeModelParameters(label, context, elementContext);
  }

  protected void writeModelParameters(NodeLabel label, GraphMLWriter context, ElementWriterContext elementContext)
  	throws SerializationException {

    // Only custom models (type 127) get the LabelModel and ModelParameter children, which
    // readModelAttributes looks for when modelName is "custom".
    if (127 == label.getModelType()) {
      context.writeStartElement("LabelModel", "http://www.yworks.com/xml/graphml");
      elementContext.writeObject(label.getLabelModel());
      context.writeEndElement();

      context.writeStartElement("ModelParameter", "http://www.yworks.com/xml/graphml");
      elementContext.writeObject(label.getModelParameter());
      context.writeEndElement();
    }
  }

  /**
   * Type 127 maps to "custom", which the reader handles separately. Any other type not in the
   * table yields null, and the modelName attribute is then omitted.
   */
  protected String getModelName(NodeLabel label, ElementWriterContext context) {
    if (127 == label.getModelType()) {
      return "custom";
    }
    return (String) modelNames.get(new Byte(label.getModelType()));
  }

  protected String getModelPosition(NodeLabel label, ElementWriterContext context) {
    return (String) modelPositionNames.get(new Byte(label.getPosition()));
  }

  static final Map modelPositionNames = LabelCodeNames.positionNames;

  static final Map modelNames = LabelCodeNames.modelNames;

  /**
   * Once a model has been written and the context marked handled, the method returns when
   * ControlFlags.flowState is zero.
   */
  public static class SmartNodeLabelModelWriter implements ObjectSerializer {
    public void serialize(SerializationContext context) throws SerializationException {
      Object object = context.getItem();

      if (object instanceof SmartNodeLabelModel) {
        writeSmartNodeLabelModel((SmartNodeLabelModel) object, context.getWriter(), context.getContext());
        context.setHandled(true);
        if (ControlFlags.flowState == 0) return;
      }
      if (object instanceof SmartNodeLabelModel.ModelParameter) {
        writeSmartNodeLabelModelParameter((SmartNodeLabelModel.ModelParameter)object, context.getWriter(), context.getContext());
        context.setHandled(true);
      }
    }

    /**
     * All eight values are written every time, so reading them back never depends on the reader's
     * defaults.
     */
    protected void writeSmartNodeLabelModelParameter(SmartNodeLabelModel.ModelParameter param, GraphMLWriter ew,
      ElementWriterContext eWriter) {
      ew.writeStartElement("SmartNodeLabelModelParameter", "http://www.yworks.com/xml/graphml");
      ew.writeAttribute("nodeRatioX", param.getNodeRatioX());
      ew.writeAttribute("nodeRatioY", param.getNodeRatioY());
      ew.writeAttribute("labelRatioX", param.getLabelRatioX());
      ew.writeAttribute("labelRatioY", param.getLabelRatioY());
      ew.writeAttribute("offsetX", param.getOffsetX());
      ew.writeAttribute("offsetY", param.getOffsetY());
      ew.writeAttribute("upX", param.getUpX());
      ew.writeAttribute("upY", param.getUpY());
      ew.writeEndElement();
    }

    protected void writeSmartNodeLabelModel(SmartNodeLabelModel model, GraphMLWriter ew,
      ElementWriterContext eWriter) {
      ew.writeStartElement("SmartNodeLabelModel", "http://www.yworks.com/xml/graphml");
      ew.writeAttribute("distance", model.getDistance());
      ew.writeEndElement();
    }
  }
}
