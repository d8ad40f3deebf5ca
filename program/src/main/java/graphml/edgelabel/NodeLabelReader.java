/*
 * Builds NodeLabel objects from NodeLabel elements in the graphml namespace; the nested
 * SmartNodeLabelModelReader builds smart label models and their parameters. In handle, the element
 * is filtered first, createLabel then makes a label attached to the owning node's realizer when
 * one is available, and readLabel fills it. readLabel reads generic attributes, then model name
 * and position, then the layout offset, and finally the border distance. Model names are mapped
 * through the shared LabelModelCodes table and positions through a local table. A custom model and
 * its parameter are deserialized by the context from child elements.
 */
package graphml.edgelabel;

import app.dragdrop.GraphView;
import app.dragdrop.Label;
import app.dragdrop.NodeComponent;
import app.dragdrop.NodeLabel;
import app.dragdrop.ServiceRegistry;
import app.dragdrop.SmartNodeLabelModel;
import app.dragdrop.hierarchy.HierarchyComponent;
import app.dragdrop.hierarchy.HierarchyRenderer;
import app.dragdrop.hierarchy.StyledComponent;
import app.geom.Point2;
import app.graph.EdgeLabelModel;
import app.io.common.LabelModelCodes;
import graphml.io.input.DeserializationContext;
import graphml.io.input.DeserializationEvent;
import graphml.io.input.DeserializationException;
import graphml.io.input.DeserializationHandler;
import app.io.graphml.core.XmlUtils;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class NodeLabelReader implements DeserializationHandler {

  /**
   * Hook that is looked up from the deserialization context by its class. When one is registered,
   * it receives each label-content data node that AttributeValues passes to the dispatcher.
   */
  public static interface LabelContentConfigurer {
    public void configure(NodeLabel label, Node labelElement, DeserializationContext context);
  }

  /**
   * Maps the modelPosition attribute string to the byte given to setPosition. A string that is not
   * in the table yields null, and the position is left unchanged.
   */
  static final Map modelPositionCodes = new HashMap();
  static {
    modelPositionCodes.put("n", new Byte((byte) 108));
    modelPositionCodes.put("nw", new Byte((byte) 104));
    modelPositionCodes.put("ne", new Byte((byte) 105));
    modelPositionCodes.put("w", new Byte((byte) 111));
    modelPositionCodes.put("e", new Byte((byte) 110));
    modelPositionCodes.put("sw", new Byte((byte) 107));
    modelPositionCodes.put("s", new Byte((byte) 109));
    modelPositionCodes.put("se", new Byte((byte) 106));
    modelPositionCodes.put("c", new Byte((byte) 100));
    modelPositionCodes.put("t", new Byte((byte) 102));
    modelPositionCodes.put("tl", new Byte((byte) 117));
    modelPositionCodes.put("tr", new Byte((byte) 118));
    modelPositionCodes.put("r", new Byte((byte) 116));
    modelPositionCodes.put("l", new Byte((byte) 115));
    modelPositionCodes.put("bl", new Byte((byte) 119));
    modelPositionCodes.put("b", new Byte((byte) 101));
    modelPositionCodes.put("br", new Byte((byte) 120));
    modelPositionCodes.put("anywhere", new Byte((byte) 114));
    modelPositionCodes.put("dynamic", new Byte((byte) 112));
  }

  /**
   * Shared table from modelName strings to model bytes. Only Byte values from it are applied.
   */
  static final Map modelNameCodes = LabelModelCodes.modelCodes;


  /**
   * readModelAttributes must run before applyLabelLayout, because the layout step checks the model
   * type that the name lookup may just have set. borderDistance is parsed without a catch, so a
   * non-numeric value throws NumberFormatException to the caller.
   */
  protected void readLabel(DeserializationContext context, Node labelElement,
    NodeLabel label) throws DeserializationException
  {
    AttributeValues.readAttributes(labelElement, label, new LabelContentDispatcher(), context);

    readModelAttributes(context, labelElement, label);
    applyLabelLayout(context, labelElement, label);

    Node borderDistanceNode = labelElement.getAttributes().getNamedItem("borderDistance");
    if (borderDistanceNode != null) {
      label.setDistance(Double.parseDouble(borderDistanceNode.getNodeValue()));
    }
  }

  /**
   * Returning false reports that the data node was not consumed, which is what happens when no
   * LabelContentConfigurer is registered.
   */
  private static final class LabelContentDispatcher implements AttributeValues.NodeExtensionHandler {
    public boolean handle(Label node, Node data, DeserializationContext context) {
      // The cast relies on readLabel, which always passes a NodeLabel to AttributeValues.
      NodeLabel label = (NodeLabel) node;
      LabelContentConfigurer configurer = (LabelContentConfigurer) context.lookup(LabelContentConfigurer.class);
      if (configurer != null) {
        configurer.configure(label, data, context);
        return true;
      } else {
        return false;
      }
    }
  }

  /**
   * Runs only for model type 4 on a label that has an owner. The offset is read relative to the
   * owner's width and height, and the label's current model turns it into a parameter. A null
   * offset leaves the parameter unchanged.
   */
  private void applyLabelLayout(DeserializationContext context, Node labelElement,
    NodeLabel label)
  {
    if (label.getModelType() == 4) {
      NodeComponent nr = label.getOwner();
      if (nr != null) {
        double rw = nr.getWidth();
        double rh = nr.getHeight();
        Point2 offs = AttributeValues.readOffset(labelElement, rw, rh);
        if (offs != null) {
          label.setModelParameter(label.getLabelModel().createModelParameter(offs, nr));
        }
      }
    }
  }

  /**
   * Nothing happens without a modelName attribute, even if modelPosition is present, because the
   * position is read only inside that branch. For "custom", the LabelModel and ModelParameter
   * children are deserialized. If the model is missing or is not an EdgeLabelModel, the method
   * returns with model and position untouched.
   */
  protected void readModelAttributes(DeserializationContext context, Node labelElement,
    NodeLabel label) throws DeserializationException
  {
    NamedNodeMap nnm = labelElement.getAttributes();
    Node modelNameNode = nnm.getNamedItem("modelName");
    if (modelNameNode != null) {
      String modelName = modelNameNode.getNodeValue();
      if ("custom".equals(modelName)) {
        Object labelModel = null;
        Node modelElement = XmlUtils.getChildElement(
                labelElement,
                "LabelModel",
                "http://www.yworks.com/xml/graphml"
            );
        if(modelElement != null) {
          labelModel = context.deserialize(
            XmlUtils.getFirstChildElement(modelElement));
          }

        Object modelParameter = null;
        Node paramModelElement = XmlUtils.getChildElement(
                labelElement,
                "ModelParameter",
                "http://www.yworks.com/xml/graphml"
            );
        if(paramModelElement != null) {
          modelParameter = context.deserialize(
            XmlUtils.getFirstChildElement(paramModelElement));
          }

        if (!(labelModel instanceof EdgeLabelModel)) {
          return;
        }
        label.setLabelModel((EdgeLabelModel) labelModel, modelParameter);
        // Once the custom model is set, the method returns when ControlFlags.flowState is zero.
        // Otherwise it goes on to the name-code lookup below.
        if (ControlFlags.flowState == 0) {
          return;
        }
      }
      // Example: an unknown modelName leaves the model type unchanged, but a known modelPosition
      // is still applied.
      Object value = modelNameCodes.get(modelName);
      if (value instanceof Byte) {
        label.setModel(((Byte)value).byteValue());
      }
      Node modelPositionNode = nnm.getNamedItem("modelPosition");
      if (modelPositionNode != null) {
        value = modelPositionCodes.get(modelPositionNode.getNodeValue());
        if (value instanceof Byte) {
          label.setPosition(((Byte)value).byteValue());
        }
      }
    }
  }

  /**
   * The label is attached to the realizer found under ControlFlags.realizerKey only when the
   * context object is a Node2 and the graph is a GraphView. In every other case a detached label
   * is returned.
   */
  protected NodeLabel createLabel(DeserializationContext context, Node labelElement) {
    Object parent = context.getObject();
    app.base.Digraph graph = context.getGraph();
    if (parent instanceof app.base.Node2 && graph instanceof GraphView) {
      Object userData = context.lookup(ControlFlags.realizerKey);
      if (userData instanceof NodeComponent) {
        NodeComponent nr = (NodeComponent) userData;
        NodeLabel label = nr.createLabel();
        if (isSpecialLabelModel(nr)) {
          // labelCount is checked before addLabel, so zero means this is the first label. Only
          // that first label on such a realizer gets distance 0; later ones keep the default from
          // createLabel.
          if (nr.labelCount() == 0) {
            label.setDistance(0.0);
          }
        }
        nr.addLabel(label);
        return label;
      }
    }
    return new NodeLabel();
  }

  /**
   * True for a HierarchyComponent. Also true for a StyledComponent whose style has a
   * HierarchyRenderer registered as its renderer.
   */
  private boolean isSpecialLabelModel(NodeComponent nr) {
    if ((nr instanceof HierarchyComponent)) {
      return true;
    } else if ((nr instanceof StyledComponent)) {
      StyledComponent nlr = (StyledComponent) nr;
      Object geom = ServiceRegistry.getDefault().lookup(nlr.getStyle(), ServiceRegistry.Renderer.class);
      return geom instanceof HierarchyRenderer;
    } else {
      return false;
    }
  }

  /**
   * Returns without setting a result for non-element nodes, for local names other than NodeLabel,
   * and for other namespaces.
   */
  public void handle(DeserializationEvent din) throws DeserializationException {
    Node labelElement = din.getXmlNode();
    if (labelElement.getNodeType() != Node.ELEMENT_NODE || !"NodeLabel".equals(labelElement.getLocalName())) {
      return;
    }
    if (!"http://www.yworks.com/xml/graphml".equals(labelElement.getNamespaceURI())) {
      return;
    }
    NodeLabel label = createLabel(din.getContext(), labelElement);
    readLabel(din.getContext(), labelElement, label);
    din.setResult(label);
  }

  /**
   * Handles elements in the graphml namespace only. A SmartNodeLabelModel element gives a model,
   * after which the method returns when ControlFlags.flowState is zero. A
   * SmartNodeLabelModelParameter element gives a parameter.
   */
  public static class SmartNodeLabelModelReader implements DeserializationHandler {
    public void handle(DeserializationEvent din) throws DeserializationException {
      Node labelModelElement = din.getXmlNode();
      if (labelModelElement.getNodeType() != Node.ELEMENT_NODE || !"http://www.yworks.com/xml/graphml".equals(labelModelElement.getNamespaceURI())) {
        return;
      }
      String localName = labelModelElement.getLocalName();
      if ("SmartNodeLabelModel".equals(localName)) {
        din.setResult(createSmartNodeLabelModel(labelModelElement, din.getContext()));
        if (ControlFlags.flowState == 0) {
          return;
        }
      }
      if ("SmartNodeLabelModelParameter".equals(localName)) {
        din.setResult(createSmartNodeLabelModelParameter(labelModelElement, din.getContext()));
      }
    }

    /**
     * All eight attributes are optional. A missing or unparsable value falls back to 0, except
     * upY, which falls back to -1. So an element with no attributes yields ModelParameter(0, 0, 0,
     * 0, 0, 0, 0, -1).
     */
    protected Object createSmartNodeLabelModelParameter(Node labelModelElement, DeserializationContext din) {
      NamedNodeMap nnm = labelModelElement.getAttributes();
      double nx = 0.0d;
      Node nrxNode = nnm.getNamedItem("nodeRatioX");
      if (nrxNode != null) {
        String nrx = nrxNode.getNodeValue();
        try {
          nx = Double.parseDouble(nrx);
        } catch (NumberFormatException nfe) {
          // ignore, fall back to default
          nx = 0;
        }
      }
      double ny = 0.0d;
      Node nryNode = nnm.getNamedItem("nodeRatioY");
      if (nryNode != null) {
        String nry = nryNode.getNodeValue();
        try {
          ny = Double.parseDouble(nry);
        } catch (NumberFormatException nfe) {
          // ignore, fall back to default
          ny = 0;
        }
      }
      double lx = 0.0d;
      Node lrxNode = nnm.getNamedItem("labelRatioX");
      if (lrxNode != null) {
        String lrx = lrxNode.getNodeValue();
        try {
          lx = Double.parseDouble(lrx);
        } catch (NumberFormatException nfe) {
          // ignore, fall back to default
          lx = 0;
        }
      }
      double ly = 0.0d;
      Node lryNode = nnm.getNamedItem("labelRatioY");
      if (lryNode != null) {
        String lry = lryNode.getNodeValue();
        try {
          ly = Double.parseDouble(lry);
        } catch (NumberFormatException nfe) {
          // ignore, fall back to default
          ly = 0;
        }
      }
      double ox = 0.0d;
      Node oxNode = nnm.getNamedItem("offsetX");
      if (oxNode != null) {
        String ofx = oxNode.getNodeValue();
        try {
          ox = Double.parseDouble(ofx);
        } catch (NumberFormatException nfe) {
          // ignore, fall back to default
          ox = 0;
        }
      }
      double oy = 0.0d;
      Node oyNode = nnm.getNamedItem("offsetY");
      if (oyNode != null) {
        String ofy = oyNode.getNodeValue();
        try {
          oy = Double.parseDouble(ofy);
        } catch (NumberFormatException nfe) {
          // ignore, fall back to default
          oy = 0;
        }
      }
      double ux = 0.0d;
      Node uxNode = nnm.getNamedItem("upX");
      if (uxNode != null) {
        String ufx = uxNode.getNodeValue();
        try {
          ux = Double.parseDouble(ufx);
        } catch (NumberFormatException nfe) {
          // ignore, fall back to default
          ux = 0;
        }
      }
      // Unlike the other seven values, upY defaults to -1, both when the attribute is absent and
      // when it fails to parse.
      double uy = -1.0d;
      Node uyNode = nnm.getNamedItem("upY");
      if (uyNode != null) {
        String ufy = uyNode.getNodeValue();
        try {
          uy = Double.parseDouble(ufy);
        } catch (NumberFormatException nfe) {
          // ignore, fall back to default
          uy = -1;
        }
      }
      return new SmartNodeLabelModel.ModelParameter(nx, ny, lx, ly, ox, oy, ux, uy);
    }

    /**
     * Example: distance="abc" or a missing distance attribute both yield SmartNodeLabelModel(0).
     */
    protected Object createSmartNodeLabelModel(Node labelModelElement, DeserializationContext din) {
      NamedNodeMap attributes = labelModelElement.getAttributes();
      double d = 0.0d;
      Node distanceNode = attributes.getNamedItem("distance");
      if (distanceNode != null) {
        String ds = distanceNode.getNodeValue();
        try {
          d = Double.parseDouble(ds);
        } catch (NumberFormatException nfe) {
          // ignore, fallback to default
          d = 0;
        }

      }
      return new SmartNodeLabelModel(d);
    }
  }
}
