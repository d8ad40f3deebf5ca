/*
 * Extends the base GraphML IO handler so that graph views are read and written with their
 * realizers, labels, ports, folder and group state, and shared resources. The constructor fills
 * two realizer serializer lists and registers fixed value handlers. The overridden register hooks
 * then add lookups, parse handlers, writers, codecs, configuration hooks and listeners for each
 * read or write. On output, objects registered with a ResourceRegistry are written once under a
 * Resources element with numeric ids. On input, ResourcesReader collects those elements into a
 * ResourceMap, which deserializes each one lazily when it is first resolved by id.
 */
package graphml.edgelabel;

import graphml.io.NameEncoder;
import graphml.io.AttributeScope;
import graphml.io.Base64Codec;
import graphml.io.GraphMLIOHandler;
import graphml.io.ClassNameMapper;
import graphml.io.input.Category;
import graphml.io.input.ChildDeserializationContext;
import graphml.io.input.DataHandler;
import graphml.io.input.DeserializationContext;
import graphml.io.input.DeserializationEvent;
import graphml.io.input.DeserializationException;
import graphml.io.input.DeserializationHandler;
import graphml.io.input.ElementEvent;
import graphml.io.input.ElementHandler;
import graphml.io.input.ObjectParser;
import graphml.io.input.ParseEvent;
import graphml.io.input.ParseEventListener;
import graphml.io.input.ParseSetup;
import graphml.io.input.ReferenceResolver;
import graphml.io.output.ElementWriterContext;
import graphml.io.output.GraphMLWriter;
import graphml.io.output.ImageSerializationException;
import graphml.io.output.KeyDescriptor;
import graphml.io.output.ObjectSerializer;
import graphml.io.output.ObjectType;
import graphml.io.output.ObjectWriterHandler;
import graphml.io.output.ScopedSerializerRegistry;
import graphml.io.output.ScopedSerializers;
import graphml.io.output.SerializationContext;
import graphml.io.output.SerializationException;
import graphml.io.output.WriteListener;
import graphml.io.output.WriterEvent;
import graphml.io.output.WriterSetup;
import app.base.Digraph;
import app.base.Edge;
import app.base.Node2;
import app.dragdrop.EdgeLabel;
import app.dragdrop.EdgeRealizerConfigs;
import app.dragdrop.GraphView;
import app.dragdrop.Label;
import app.dragdrop.NodeLabel;
import app.dragdrop.NodeRealizerConfigs;
import app.dragdrop.NodePort;
import app.dragdrop.ShapeCodecs;
import app.dragdrop.StyleCodecs;
import app.dragdrop.ValueCodecs;
import app.dragdrop.NodeComponent;
import app.dragdrop.hierarchy.HierarchyManager;
import app.dragdrop.support.SelectionSerializers;
import app.util.Log;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Input and output both go through the same two serializer lists, so adding or removing a realizer
 * serializer changes reading and writing together. Most override hooks check for GraphView before
 * adding view-specific handlers, so a plain Digraph only gets the resource handling and the value
 * codecs.
 */
public class GraphMLIoSetup extends GraphMLIOHandler {
   /**
    * Kept newest first, because addRealizerSerializer inserts at index zero; both the read and the
    * write handlers stop at the first entry that accepts the node or realizer.
    */
   private List nodeRealizerSerializers = new LinkedList();
   private List edgeRealizerSerializers = new LinkedList();
   /**
    * These static Class fields are filled lazily by the "field == null ? (field = X.class) :
    * field" pattern at each use; every later use returns the same Class object, which serves as
    * the key for a lookup or hook.
    */
   static Class hierarchyWriterClass;
   static Class resourceRegistryClass;
   static Class nameMapperClass;
   static Class nodeRealizerClass;
   static Class edgeRealizerClass;
   static Class resourceMapClass;
   static Class nodeConfigHandlerClass;
   static Class edgeConfigHandlerClass;
   static Class portConfigHandlerClass;
   static Class edgeLabelConfigHandlerClass;
   static Class nodeLabelConfigHandlerClass;
   static Class edgePortResolverClass;
   static Class creationPropertiesClass;

   /**
    * A new ResourceRegistry is installed on each call, so its id counter starts at zero again and
    * resource ids are numbered per write.
    */
   protected void registerWriterObjects(Digraph graph, WriterSetup setup) {
      super.registerWriterObjects(graph, setup);
      // Returns null unless the graph is a GraphView with a HierarchyManager; in that case no
      // hierarchy writer lookup is added.
      graphml.io.output.HierarchyWriter hierarchyWriter = this.createFolderGraphWriter(graph, setup);
      if(hierarchyWriter != null) {
         setup.addLookup(hierarchyWriterClass == null?(hierarchyWriterClass = graphml.io.output.HierarchyWriter.class):hierarchyWriterClass, hierarchyWriter);
      }
      // createResourcesWriters checks for this lookup, so without it no Resources element is
      // written.
      setup.addLookup(resourceRegistryClass == null?(resourceRegistryClass = ResourceCollector.class):resourceRegistryClass, new ResourceRegistry());
      setup.addLookup(nameMapperClass == null?(nameMapperClass = ClassNameMapper.class):nameMapperClass, new IdNameMapper());
   }

   /**
    * The writer is built from the hierarchy manager and the graph together; a non-view graph, or a
    * view without a hierarchy, gives null.
    */
   protected graphml.io.output.HierarchyWriter createFolderGraphWriter(Digraph graph, WriterSetup setup) {
      if(graph instanceof GraphView) {
         HierarchyManager hierarchyManager = HierarchyManager.of(graph);
         if(hierarchyManager != null) {
            return new FolderGraphSerializer(hierarchyManager, graph);
         }
      }
      return null;
   }

   /**
    * The serializer lists are filled before the handlers that read them are registered; the
    * handlers only read the lists while a document is parsed or written.
    */
   public GraphMLIoSetup() {
      this.registerRealizerSerializers();
      this.registerOutputHandlers();
      this.registerInputHandlers();
   }

   /**
    * The label, edge, node and port handlers apply only to a GraphView; the resources handler is
    * added for every graph so that Resource elements can still be found.
    */
   protected void registerParseObjects(Digraph graph, ParseSetup setup) {
      super.registerParseObjects(graph, setup);
      if(graph instanceof GraphView) {
         setup.addParseHandler(this.createLabelParseHandler());
         setup.addParseHandler(this.createEdgeGraphicsParseHandler());
         setup.addParseHandler(this.createNodeGraphicsParseHandler());
         setup.addParseHandler(this.createPortParseHandler());
      }
      setup.addParseHandler(this.createResourcesParseHandler());
   }

   /**
    * A new configurator is created for each event. Every check also requires that the event is not
    * yet handled, so graphics takes priority over geometry, and geometry over user data; an event
    * that an earlier handler already claimed is left alone.
    */
   protected ElementHandler createPortParseHandler() {
      return new ElementHandler() {
         public void handle(ElementEvent event) {
            PortGraphicsConfigurator graphicsConfigurator = new PortGraphicsConfigurator();
            if(!event.isHandled() && graphicsConfigurator.matches(event.getElement())) {
               event.setHandler(graphicsConfigurator);
            }
            PortGeometryConfigurator geometryConfigurator = new PortGeometryConfigurator();
            if(!event.isHandled() && geometryConfigurator.matches(event.getElement())) {
               event.setHandler(geometryConfigurator);
            }
            PortUserDataParser userDataParser = new PortUserDataParser();
            if(!event.isHandled() && userDataParser.matches(event.getElement())) {
               event.setHandler(userDataParser);
            }
         }
      };
   }

   /**
    * The element must be in graph scope and also pass the parser's attribute test before the label
    * parser is attached.
    */
   protected ElementHandler createLabelParseHandler() {
      return new ElementHandler() {
         public void handle(ElementEvent event) {
            Element element = event.getElement();
            NodeLabelDataParser parser = new NodeLabelDataParser();
            if(!event.isHandled() && GraphMLIOHandler.matchesScope(element, AttributeScope.GRAPH) && parser.matchesAttributes(element.getAttributes())) {
               event.setHandler(parser);
            }
         }
      };
   }

   /**
    * A new reader is made per element; it is attached only when no other handler has claimed the
    * event and its own matches test passes.
    */
   protected ElementHandler createEdgeGraphicsParseHandler() {
      return new ElementHandler() {
         public void handle(ElementEvent event) {
            Element element = event.getElement();
            EdgeGraphicsReader edgeGraphicsReader = new EdgeGraphicsReader();
            if(!event.isHandled() && edgeGraphicsReader.matches(element)) {
               event.setHandler(edgeGraphicsReader);
            }
         }
      };
   }

   /**
    * Same pattern as the edge graphics handler, but for node graphics elements.
    */
   protected ElementHandler createNodeGraphicsParseHandler() {
      return new ElementHandler() {
         public void handle(ElementEvent event) {
            Element element = event.getElement();
            NodeGraphicsReader nodeGraphicsReader = new NodeGraphicsReader();
            if(!event.isHandled() && nodeGraphicsReader.matches(element)) {
               event.setHandler(nodeGraphicsReader);
            }
         }
      };
   }

   /**
    * Attaches a ResourcesReader to the key element that carries the resources type, so the
    * Resource children are indexed before anything looks them up.
    */
   protected ElementHandler createResourcesParseHandler() {
      return new ElementHandler() {
         public void handle(ElementEvent event) {
            Element element = event.getElement();
            ResourcesReader resourcesReader = new ResourcesReader();
            if(!event.isHandled() && resourcesReader.matches(element)) {
               event.setHandler(resourcesReader);
            }
         }
      };
   }

   /**
    * The node, edge and port writers are registered only for a GraphView; the resources writer is
    * always offered and then decides for itself, inside register, whether it is needed.
    */
   protected void registerWriters(Digraph graph, WriterSetup setup) {
      super.registerWriters(graph, setup);
      if(graph instanceof GraphView) {
         setup.addSerializers(this.createNodeWriters());
         setup.addSerializers(this.createEdgeWriters());
         setup.addSerializers(this.createPortWriters());
      }
      setup.addSerializers(this.createResourcesWriters());
   }

   protected ScopedSerializers createResourcesWriters() {
      return new ScopedSerializers() {
         public void register(ScopedSerializerRegistry registry) {
            // Registers only when registerWriterObjects has put a ResourceCollector lookup into
            // the context; otherwise no resources key or element is produced.
            if(registry.getContext().lookup(GraphMLIoSetup.resourceRegistryClass == null?(GraphMLIoSetup.resourceRegistryClass = ResourceCollector.class):GraphMLIoSetup.resourceRegistryClass) != null) {
               registry.register(new ResourcesWriter(), AttributeScope.GRAPHML);
            }
         }
      };
   }

   /**
    * All three writers share the port scope, so each port gets graphics, geometry and user data
    * entries.
    */
   protected ScopedSerializers createPortWriters() {
      return new ScopedSerializers() {
         public void register(ScopedSerializerRegistry registry) {
            registry.register(new PortGraphicsWriter(), AttributeScope.PORT);
            registry.register(new PortGeometryWriter(), AttributeScope.PORT);
            registry.register(new PortUserDataWriter(), AttributeScope.PORT);
         }
      };
   }

   protected ScopedSerializers createEdgeWriters() {
      return new ScopedSerializers() {
         public void register(ScopedSerializerRegistry registry) {
            registry.register(new EdgeGraphicsSerializer(), AttributeScope.EDGE);
         }
      };
   }

   protected ScopedSerializers createNodeWriters() {
      return new ScopedSerializers() {
         public void register(ScopedSerializerRegistry registry) {
            registry.register(new NodeMarkerWriter(), AttributeScope.NODE);
         }
      };
   }

   /**
    * The same eleven objects are registered here as serializers and in registerValueReaders as
    * deserializers, so every value type written here has a matching reader.
    */
   protected void registerValueWriters(Digraph graph, WriterSetup setup) {
      super.registerValueWriters(graph, setup);
      setup.addSerializer(new GeometrySerializer());
      setup.addSerializer(new AwtSerializers.ColorSerializer());
      setup.addSerializer(new AwtSerializers.TransformAttributeSerializer());
      setup.addSerializer(new GraphMLDataHandlers.StringDataHandler());
      setup.addSerializer(new GraphMLDataHandlers.IntDataHandler());
      setup.addSerializer(new GraphMLDataHandlers.PointDataHandler());
      setup.addSerializer(new GraphMLDataHandlers.RectDataHandler());
      setup.addSerializer(new GraphMLDataHandlers.NodeDataHandler());
      setup.addSerializer(new GraphMLDataHandlers.EdgeDataHandler());
      setup.addSerializer(new GraphMLDataHandlers.GroupDataHandler());
      setup.addSerializer(new GraphMLDataHandlers.LabelDataHandler());
   }

   /**
    * Must stay in step with registerValueWriters: a type added there without a reader here can be
    * written but not read back.
    */
   protected void registerValueReaders(Digraph graph, ParseSetup setup) {
      super.registerValueReaders(graph, setup);
      setup.addDeserializer(new GeometrySerializer());
      setup.addDeserializer(new AwtSerializers.ColorSerializer());
      setup.addDeserializer(new AwtSerializers.TransformAttributeSerializer());
      setup.addDeserializer(new GraphMLDataHandlers.StringDataHandler());
      setup.addDeserializer(new GraphMLDataHandlers.IntDataHandler());
      setup.addDeserializer(new GraphMLDataHandlers.PointDataHandler());
      setup.addDeserializer(new GraphMLDataHandlers.RectDataHandler());
      setup.addDeserializer(new GraphMLDataHandlers.NodeDataHandler());
      setup.addDeserializer(new GraphMLDataHandlers.EdgeDataHandler());
      setup.addDeserializer(new GraphMLDataHandlers.GroupDataHandler());
      setup.addDeserializer(new GraphMLDataHandlers.LabelDataHandler());
   }

   /**
    * The fixed label, style, shape and selection handlers come first. Then come two fallback
    * realizer handlers, and last two handlers that walk the configurable serializer lists.
    */
   private void registerInputHandlers() {
      super.addDeserializationHandler((DeserializationHandler) new ValueCodecs.Codec());
      super.addDeserializationHandler(new NodeLabelReader());
      super.addDeserializationHandler(new NodeLabelReader.SmartNodeLabelModelReader());
      super.addDeserializationHandler(new EdgeLabelHandler());
      super.addDeserializationHandler(new EdgeLabelHandler.SmartEdgeLabelHandler());
      super.addDeserializationHandler(new EdgeLabelHandler.PreferredPlacementHandler());
      super.addDeserializationHandler(new EdgeLabelHandler.RotatedSliderEdgeLabelHandler());
      super.addDeserializationHandler(new EdgeLabelHandler.RotatedDiscreteEdgeLabelHandler());
      super.addDeserializationHandler(new SelectionSerializers.Reader());
      super.addDeserializationHandler((DeserializationHandler) new StyleCodecs.Codec());
      super.addDeserializationHandler((DeserializationHandler) new ShapeCodecs.Codec());
      // Fallback for node realizers: it uses the shared FallbackNodeRealizerSerializer instead of
      // the list.
      super.addDeserializationHandler(new DeserializationHandler() {
         public void handle(DeserializationEvent event) throws DeserializationException {
            DeserializationContext context = event.getContext();
            Node node = event.getNode();
            ChildDeserializationContext childContext = new ChildDeserializationContext(context);
            NodeRealizerSerializer serializer = FallbackNodeRealizerSerializer.getInstance();
            // The && binds tighter than ||, so the fallback runs when either the requested type is
            // exactly NodeComponent with unknown realizers ignored, or the fallback's own canParse
            // accepts the node. For example, a NodeComponent request with the ignore property off
            // still uses the fallback if canParse is true.
            if(event.getType() == (GraphMLIoSetup.nodeRealizerClass == null?(GraphMLIoSetup.nodeRealizerClass = NodeComponent.class):GraphMLIoSetup.nodeRealizerClass)
                  && AttributeValues.isEnabled(context, "y.io.graphml.input.DeserializationProperties.IGNORE_UNKNOWN_REALIZERS")
                  || serializer.canParse(node, childContext)) {
               NodeComponent realizer = serializer.createRealizer(node, childContext);
               Object object = context.getObject();
               Digraph graph = context.getGraph();
               // The new realizer is attached to the node before parse fills it; the attachment is
               // skipped when the skip flag is set, the context object is not a Node2, or the
               // graph is not a GraphView.
               if(!AttributeValues.isEnabled(childContext, ControlFlags.SKIP_REALIZER_ASSIGNMENT) && object instanceof Node2 && graph instanceof GraphView) {
                  Node2 graphNode = (Node2) object;
                  ((GraphView) graph).setNodeRealizer(graphNode, realizer);
               }
               serializer.parse(realizer, node, childContext);
               event.setResult(realizer);
            }
         }
      });
      // Edge counterpart of the node fallback above, with EdgeComponent as the matched type and
      // setEdgeRealizer for the attachment.
      super.addDeserializationHandler(new DeserializationHandler() {
         public void handle(DeserializationEvent event) throws DeserializationException {
            DeserializationContext context = event.getContext();
            Node node = event.getNode();
            ChildDeserializationContext childContext = new ChildDeserializationContext(context);
            EdgeRealizerSerializer serializer = FallbackEdgeRealizerSerializer.getInstance();
            // As in the node case, this reads as (type is EdgeComponent and ignore-unknown
            // enabled) or canParse.
            if(event.getType() == (GraphMLIoSetup.edgeRealizerClass == null?(GraphMLIoSetup.edgeRealizerClass = app.dragdrop.EdgeComponent.class):GraphMLIoSetup.edgeRealizerClass)
                  && AttributeValues.isEnabled(context, "y.io.graphml.input.DeserializationProperties.IGNORE_UNKNOWN_REALIZERS")
                  || serializer.canParse(node, childContext)) {
               app.dragdrop.EdgeComponent realizer = serializer.createRealizer(node, childContext);
               Object object = context.getObject();
               Digraph graph = context.getGraph();
               // Only an Edge in a GraphView gets the realizer attached, and only when the skip
               // flag is not set in the child context.
               if(!AttributeValues.isEnabled(childContext, ControlFlags.SKIP_REALIZER_ASSIGNMENT) && object instanceof Edge && graph instanceof GraphView) {
                  Edge edge = (Edge) object;
                  ((GraphView) graph).setEdgeRealizer(edge, realizer);
               }
               serializer.parse(realizer, node, childContext);
               event.setResult(realizer);
            }
         }
      });
      // Walks the node serializer list in order; the first one whose canParse accepts the node
      // creates, attaches and parses the realizer. The break stops the search, so at most one
      // serializer handles each node.
      super.addDeserializationHandler(new DeserializationHandler() {
         public void handle(DeserializationEvent event) throws DeserializationException {
            DeserializationContext context = event.getContext();
            Node node = event.getNode();
            ChildDeserializationContext childContext = new ChildDeserializationContext(context);
            // Goes through the accessor to the live field, so serializers added or removed after
            // construction take effect on later reads.
            for (NodeRealizerSerializer serializer : (List<NodeRealizerSerializer>) GraphMLIoSetup.getNodeRealizerSerializers(GraphMLIoSetup.this)) {
               if(!serializer.canParse(node, childContext)) {
                  continue;
               }
               // If no serializer in the list accepts the node, the loop ends without a result and
               // the event is left unresolved.
               NodeComponent realizer = serializer.createRealizer(node, childContext);
               Object object = context.getObject();
               Digraph graph = context.getGraph();
               if(!AttributeValues.isEnabled(childContext, ControlFlags.SKIP_REALIZER_ASSIGNMENT) && object instanceof Node2 && graph instanceof GraphView) {
                  Node2 graphNode = (Node2) object;
                  ((GraphView) graph).setNodeRealizer(graphNode, realizer);
               }
               serializer.parse(realizer, node, childContext);
               event.setResult(realizer);
               break;
            }
         }
      });
      // Edge version of the list walk: the first EdgeRealizerSerializer whose canParse is true
      // produces the result.
      super.addDeserializationHandler(new DeserializationHandler() {
         public void handle(DeserializationEvent event) throws DeserializationException {
            DeserializationContext context = event.getContext();
            Node node = event.getNode();
            ChildDeserializationContext childContext = new ChildDeserializationContext(context);
            for (EdgeRealizerSerializer serializer : (List<EdgeRealizerSerializer>) GraphMLIoSetup.getEdgeRealizerSerializers(GraphMLIoSetup.this)) {
               if(!serializer.canParse(node, childContext)) {
                  continue;
               }
               app.dragdrop.EdgeComponent realizer = serializer.createRealizer(node, childContext);
               Object object = context.getObject();
               Digraph graph = context.getGraph();
               if(!AttributeValues.isEnabled(childContext, ControlFlags.SKIP_REALIZER_ASSIGNMENT) && object instanceof Edge && graph instanceof GraphView) {
                  Edge edge = (Edge) object;
                  ((GraphView) graph).setEdgeRealizer(edge, realizer);
               }
               serializer.parse(realizer, node, childContext);
               event.setResult(realizer);
               // Ends the search after the first match, so a later, older serializer never sees an
               // element that a newer one has already parsed.
               break;
            }
         }
      });
   }

   /**
    * The order mirrors registerInputHandlers: fixed codecs, then the fallback realizer writers,
    * then the list-based ones.
    */
   private void registerOutputHandlers() {
      super.addSerializationHandler((ObjectSerializer) new ValueCodecs.Codec());
      super.addSerializationHandler(new NodeLabelWriter());
      super.addSerializationHandler(new NodeLabelWriter.SmartNodeLabelModelWriter());
      super.addSerializationHandler(new EdgeLabelSerializer());
      super.addSerializationHandler(new EdgeLabelSerializer.SmartEdgeLabelModelSerializer());
      super.addSerializationHandler(new EdgeLabelSerializer.PreferredPlacementSerializer());
      super.addSerializationHandler(new EdgeLabelSerializer.RotatedSliderEdgeLabelModelSerializer());
      super.addSerializationHandler(new EdgeLabelSerializer.RotatedDiscreteEdgeLabelModelSerializer());
      super.addSerializationHandler(new SelectionSerializers.Writer());
      super.addSerializationHandler((ObjectSerializer) new StyleCodecs.Codec());
      super.addSerializationHandler((ObjectSerializer) new ShapeCodecs.Codec());
      // Writes a node realizer with the fallback serializer, as one prefixed element made of
      // attributes and content. The context is marked handled only when canWrite is true.
      super.addSerializationHandler(new ObjectSerializer() {
         public void serialize(SerializationContext serializationContext) throws SerializationException {
            ElementWriterContext context = serializationContext.getWriterContext();
            Object object = serializationContext.getObject();
            if(object instanceof NodeComponent) {
               NodeComponent realizer = (NodeComponent) object;
               GraphMLWriter writer = context.getWriter();
               NodeRealizerSerializer serializer = FallbackNodeRealizerSerializer.getInstance();
               // When the fallback declines, nothing is written and the object stays unhandled, so
               // other handlers still get a chance at it.
               if(serializer.canWrite(realizer, context)) {
                  writer.writePrefixedStartElement(serializer.getElementName(), serializer.getNamespacePrefix(), serializer.getNamespaceURI());
                  serializer.writeAttributes(realizer, writer, context);
                  serializer.writeContent(realizer, writer, context);
                  writer.writeEndElement();
                  serializationContext.setHandled(true);
               }
            }
         }
      });
      // Edge counterpart of the fallback node writer.
      super.addSerializationHandler(new ObjectSerializer() {
         public void serialize(SerializationContext serializationContext) throws SerializationException {
            ElementWriterContext context = serializationContext.getWriterContext();
            Object object = serializationContext.getObject();
            if(object instanceof app.dragdrop.EdgeComponent) {
               app.dragdrop.EdgeComponent realizer = (app.dragdrop.EdgeComponent) object;
               GraphMLWriter writer = context.getWriter();
               EdgeRealizerSerializer serializer = FallbackEdgeRealizerSerializer.getInstance();
               if(serializer.canWrite(realizer, context)) {
                  writer.writePrefixedStartElement(serializer.getElementName(), serializer.getNamespacePrefix(), serializer.getNamespaceURI());
                  serializer.writeAttributes(realizer, writer, context);
                  serializer.writeContent(realizer, writer, context);
                  writer.writeEndElement();
                  serializationContext.setHandled(true);
               }
            }
         }
      });
      // Writes a node realizer with the first list serializer whose canWrite returns true; the
      // list is newest first.
      super.addSerializationHandler(new ObjectSerializer() {
         public void serialize(SerializationContext serializationContext) throws SerializationException {
            ElementWriterContext context = serializationContext.getWriterContext();
            Object object = serializationContext.getObject();
            if(object instanceof NodeComponent) {
               NodeComponent realizer = (NodeComponent) object;
               GraphMLWriter writer = context.getWriter();
               Iterator iterator = GraphMLIoSetup.getNodeRealizerSerializers(GraphMLIoSetup.this).iterator();
               NodeRealizerSerializer serializer;
               // The do-while advances until canWrite succeeds; an empty list, or no accepting
               // serializer, returns before any element is started, so no partial output is left
               // behind.
               do {
                  if(!iterator.hasNext()) {
                     return;
                  }
                  serializer = (NodeRealizerSerializer) iterator.next();
               } while(!serializer.canWrite(realizer, context));
               // The element name and namespace both come from the chosen serializer, so each
               // serializer controls its own tag.
               writer.writePrefixedStartElement(serializer.getElementName(), serializer.getNamespacePrefix(), serializer.getNamespaceURI());
               serializer.writeAttributes(realizer, writer, context);
               serializer.writeContent(realizer, writer, context);
               writer.writeEndElement();
               serializationContext.setHandled(true);
            }
         }
      });
      // Same search over the edge serializer list; an unhandled edge realizer produces no output
      // here.
      super.addSerializationHandler(new ObjectSerializer() {
         public void serialize(SerializationContext serializationContext) throws SerializationException {
            ElementWriterContext context = serializationContext.getWriterContext();
            Object object = serializationContext.getObject();
            if(object instanceof app.dragdrop.EdgeComponent) {
               app.dragdrop.EdgeComponent realizer = (app.dragdrop.EdgeComponent) object;
               GraphMLWriter writer = context.getWriter();
               Iterator iterator = GraphMLIoSetup.getEdgeRealizerSerializers(GraphMLIoSetup.this).iterator();
               EdgeRealizerSerializer serializer;
               do {
                  if(!iterator.hasNext()) {
                     return;
                  }
                  serializer = (EdgeRealizerSerializer) iterator.next();
               } while(!serializer.canWrite(realizer, context));
               writer.writePrefixedStartElement(serializer.getElementName(), serializer.getNamespacePrefix(), serializer.getNamespaceURI());
               serializer.writeAttributes(realizer, writer, context);
               serializer.writeContent(realizer, writer, context);
               writer.writeEndElement();
               serializationContext.setHandled(true);
            }
         }
      });
   }

   /**
    * Installs lookup hooks used while reading: a ResourceMap for resolving resource ids,
    * configuration fallbacks for node, edge, port and label elements, and the name mapper.
    */
   protected void registerConfigurationHandlers(Digraph graph, ParseSetup setup) {
      super.registerConfigurationHandlers(graph, setup);
      // A new ResourceMap per setup; ResourcesReader fills it and resolve reads from it, so both
      // must reach the same instance through this key.
      setup.addHook(resourceMapClass == null?(resourceMapClass = ResourceResolver.class):resourceMapClass, new ResourceMap());
      // For a "configuration" attribute that names an unregistered node configuration, the default
      // is registered under that name and assigned to the realizer. DOM getAttribute yields an
      // empty string when the attribute is absent, and the length check skips that case.
      setup.addHook(nodeConfigHandlerClass == null?(nodeConfigHandlerClass = graphml.edgelabel.GenericNodeSerializer.ConfigurationHandler.class):nodeConfigHandlerClass, new graphml.edgelabel.GenericNodeSerializer.ConfigurationHandler() {
         public void configure(Node node, NodeRealizerConfigs realizer, DeserializationContext context) {
            if(node.getNodeType() == Node.ELEMENT_NODE) {
               String configurationName = ((Element)node).getAttribute("configuration");
               if(configurationName.length() > 0) {
                  NodeRealizerConfigs.Builder builder = NodeRealizerConfigs.getBuilder();
                  // A name that is already registered needs no action here; only an unknown name
                  // is aliased to the default. The name stays registered for every later element
                  // that uses it.
                  if(!builder.getNames().contains(configurationName)) {
                     Log.info((Object) new StringBuffer().append("Configuration ").append(configurationName).append(" not found, substituting default configuration").toString());
                     builder.register(configurationName, builder.getDefault());
                     realizer.setConfiguration(configurationName);
                  }
               }
            }
         }
      });
      // Same substitution for edge realizer configurations, using the edge builder.
      setup.addHook(edgeConfigHandlerClass == null?(edgeConfigHandlerClass = graphml.edgelabel.GenericEdgeSerializer.ConfigurationHandler.class):edgeConfigHandlerClass, new graphml.edgelabel.GenericEdgeSerializer.ConfigurationHandler() {
         public void configure(Node node, EdgeRealizerConfigs realizer, DeserializationContext context) {
            if(node.getNodeType() == Node.ELEMENT_NODE) {
               String configurationName = ((Element)node).getAttribute("configuration");
               if(configurationName.length() > 0) {
                  EdgeRealizerConfigs.Builder builder = EdgeRealizerConfigs.getBuilder();
                  if(!builder.getNames().contains(configurationName)) {
                     Log.info((Object) new StringBuffer().append("Configuration ").append(configurationName).append(" not found, substituting default configuration").toString());
                     builder.register(configurationName, builder.getDefault());
                     realizer.setConfiguration(configurationName);
                  }
               }
            }
         }
      });
      // Same substitution for port configurations: an unknown name is registered with the port
      // builder's default and then set on the port.
      setup.addHook(portConfigHandlerClass == null?(portConfigHandlerClass = PortGraphicsConfigurator.FallbackGraphicsConfigurator.class):portConfigHandlerClass, new PortGraphicsConfigurator.FallbackGraphicsConfigurator() {
         public void configure(NodePort port, Node node, DeserializationContext context) {
            if(node.getNodeType() == Node.ELEMENT_NODE) {
               String configurationName = ((Element)node).getAttribute("configuration");
               if(configurationName.length() > 0) {
                  NodePort.ConfigBuilder builder = NodePort.getBuilder();
                  if(!builder.getNames().contains(configurationName)) {
                     Log.info((Object) new StringBuffer().append("Configuration ").append(configurationName).append(" not found, substituting default configuration").toString());
                     builder.register(configurationName, builder.getDefault());
                     port.setConfiguration(configurationName);
                  }
               }
            }
         }
      });
      // Edge label variant: an unknown configuration name is aliased to the edge label builder's
      // default before being set on the label.
      setup.addHook(edgeLabelConfigHandlerClass == null?(edgeLabelConfigHandlerClass = EdgeLabelHandler.LabelApplier.class):edgeLabelConfigHandlerClass, new EdgeLabelHandler.LabelApplier() {
         public void apply(EdgeLabel label, Node node, DeserializationContext context) {
            if(node.getNodeType() == Node.ELEMENT_NODE) {
               String configurationName = ((Element)node).getAttribute("configuration");
               if(configurationName.length() > 0) {
                  Label.Builder builder = EdgeLabel.getBuilder();
                  if(!builder.getNames().contains(configurationName)) {
                     Log.info((Object) new StringBuffer().append("Configuration ").append(configurationName).append(" not found, substituting default configuration").toString());
                     builder.register(configurationName, builder.getDefault());
                     label.setConfiguration(configurationName);
                  }
               }
            }
         }
      });
      // Node label variant, using NodeLabel's builder; edge and node labels keep separate
      // configuration registries.
      setup.addHook(nodeLabelConfigHandlerClass == null?(nodeLabelConfigHandlerClass = NodeLabelReader.LabelContentConfigurer.class):nodeLabelConfigHandlerClass, new NodeLabelReader.LabelContentConfigurer() {
         public void configure(NodeLabel label, Node node, DeserializationContext context) {
            if(node.getNodeType() == Node.ELEMENT_NODE) {
               String configurationName = ((Element)node).getAttribute("configuration");
               if(configurationName.length() > 0) {
                  Label.Builder builder = NodeLabel.getBuilder();
                  if(!builder.getNames().contains(configurationName)) {
                     Log.info((Object) new StringBuffer().append("Configuration ").append(configurationName).append(" not found, substituting default configuration").toString());
                     builder.register(configurationName, builder.getDefault());
                     label.setConfiguration(configurationName);
                  }
               }
            }
         }
      });
      // The same IdNameMapper type used on output is hooked in for input, so encoded names read
      // back to the originals.
      setup.addHook(nameMapperClass == null?(nameMapperClass = ClassNameMapper.class):nameMapperClass, new IdNameMapper());
   }

   /**
    * Marks folder nodes with a folder-type attribute of "folder" and group nodes with "group"; the
    * readers below turn these back into creation properties.
    */
   protected void registerFolderWriters(Digraph graph, WriterSetup setup) {
      super.registerFolderWriters(graph, setup);
      setup.getListeners().add(new WriteListener() {
         public void onElementWritten(WriterEvent event) {
            // Looked up per written element; graphs without a hierarchy get no folder-type
            // attributes.
            HierarchyManager hierarchyManager = HierarchyManager.of(event.getContext().getGraph());
            if(hierarchyManager != null) {
               Object object = event.getContext().getObject();
               if(object instanceof Node2) {
                  Node2 graphNode = (Node2)object;
                  if(hierarchyManager.isFolderNode(graphNode)) {
                     event.getContext().getWriter().writeAttribute("yfiles.foldertype", "folder");
                     // With ControlFlags.mode at zero, a folder node returns here, so it never
                     // also gets the "group" value.
                     if(ControlFlags.mode == 0) {
                        return;
                     }
                  }
                  if(hierarchyManager.isGroupNode(graphNode)) {
                     event.getContext().getWriter().writeAttribute("yfiles.foldertype", "group");
                  }
               }
            }
         }
      });
      // Registers the EdgePortResolver so the output side can find the ports attached at edge
      // ends.
      setup.addLookup(edgePortResolverClass == null?(edgePortResolverClass = app.io.graphml.output.PortProvider.class):edgePortResolverClass, new EdgePortResolver());
   }

   /**
    * Adds a parse listener that restores folder and group flags, attaches parsed ports to their
    * node realizers, and binds ports to edge ends.
    */
   protected void registerFolderReaders(Digraph graph, ParseSetup setup) {
      super.registerFolderReaders(graph, setup);
      setup.getListeners().add(new ParseEventListener() {
         public void onElementStart(ParseEvent event) {
            // Without creation properties in the context there is nowhere to record the flags, so
            // the element is ignored.
            graphml.io.input.CreationProperties properties = (graphml.io.input.CreationProperties)event.getContext().lookup(GraphMLIoSetup.creationPropertiesClass == null?(GraphMLIoSetup.creationPropertiesClass = graphml.io.input.CreationProperties.class):GraphMLIoSetup.creationPropertiesClass);
            if(properties != null) {
               String folderType = event.getElement().getAttribute("yfiles.foldertype");
               // Inverse of the writer's folder-type attribute; a missing attribute gives an empty
               // string, which matches neither value.
               if("folder".equals(folderType)) {
                  properties.put("y.io.graphml.input.CreationPropertyKeys.IS_FOLDER_NODE", Boolean.TRUE);
                  if(ControlFlags.mode == 0) {
                     return;
                  }
               }
               if("group".equals(folderType)) {
                  properties.put("y.io.graphml.input.CreationPropertyKeys.IS_GROUP_NODE", Boolean.TRUE);
               }
            }
         }

         // After a node is parsed, each collected port that has no owner yet is added to the
         // node's realizer; ports that already have an owner are skipped.
         public void onNodeEnd(ParseEvent event) {
            int mode = ControlFlags.mode;
            DeserializationContext context = event.getContext();
            if(context.getGraph() instanceof GraphView) {
               graphml.io.input.CreationProperties properties = (graphml.io.input.CreationProperties)context.lookup(GraphMLIoSetup.creationPropertiesClass == null?(GraphMLIoSetup.creationPropertiesClass = graphml.io.input.CreationProperties.class):GraphMLIoSetup.creationPropertiesClass);
               if(properties != null) {
                  Object object = properties.get("y.io.graphml.input.CreationPropertyKeys.NODE_PORTS");
                  if(object instanceof Collection) {
                     Collection ports = (Collection)object;
                     // The realizer is fetched per port from the view, so the node's realizer must
                     // already be assigned by the time its end event fires.
                     if(!ports.isEmpty()) {
                        GraphView graphView = (GraphView)context.getGraph();
                        Node2 graphNode = (Node2)context.getObject();
                        for (NodePort port : (Collection<NodePort>) ports) {
                           if(port.getOwner() == null) {
                              graphView.getNodeRealizer(graphNode).addPort(port);
                              if(mode != 0) {
                                 return;
                              }
                           }
                        }
                        // Returns after all ports are handled; a missing, non-collection or empty
                        // NODE_PORTS value leaves the node unchanged.
                        return;
                     }
                  }
               }
            }
         }

         // Binds the parsed source and target ports to the edge. Normal edges, and inter-edges
         // whose real end node is the edge's own end, use the edge realizer directly; other
         // inter-edges store the port in the hierarchy's edge data, keyed by the real end node.
         public void onEdgeEnd(ParseEvent event) {
            int mode = ControlFlags.mode;
            DeserializationContext context = event.getContext();
            if(context.getGraph() instanceof GraphView) {
               graphml.io.input.CreationProperties properties = (graphml.io.input.CreationProperties)context.lookup(GraphMLIoSetup.creationPropertiesClass == null?(GraphMLIoSetup.creationPropertiesClass = graphml.io.input.CreationProperties.class):GraphMLIoSetup.creationPropertiesClass);
               if(properties != null) {
                  GraphView graphView = (GraphView)context.getGraph();
                  Edge edge = (Edge)context.getObject();
                  HierarchyManager hierarchyManager = graphView.getHierarchyManager();
                  Object sourcePort = properties.get("y.io.graphml.input.CreationPropertyKeys.SOURCE_PORT");
                  sourcePortBlock: {
                     if(sourcePort instanceof NodePort) {
                        // With no hierarchy manager the first test is true, so the map branch
                        // below, which needs the manager, is only reached for inter-edges whose
                        // real source differs from the graph source.
                        if(hierarchyManager == null || !hierarchyManager.isInterEdge(edge) || hierarchyManager.getSourceOf(edge) == edge.getSource()) {
                           ((NodePort)sourcePort).setSourceRealizer(graphView.getEdgeRealizer(edge));
                           if(mode == 0) {
                              break sourcePortBlock;
                           }
                        }
                        // inter-edges keep their ports per real end node in the edge data
                        Map portsByNode = (Map)hierarchyManager.getEdgeData(edge).get("HierarchyManager.InterEdgeData.SOURCE_PORT");
                        // The per-edge map is created on first use and stored back into the edge
                        // data, so a later port for another real node lands in the same map.
                        if(portsByNode == null) {
                           portsByNode = new HashMap();
                           hierarchyManager.getEdgeData(edge).put("HierarchyManager.InterEdgeData.SOURCE_PORT", portsByNode);
                        }
                        // Keyed by the hierarchy's real source node; a second port for the same
                        // node replaces the first.
                        portsByNode.put(hierarchyManager.getSourceOf(edge), sourcePort);
                     }
                  }
                  // Same rule for the target end, using getTargetOf and the TARGET_PORT edge data
                  // key.
                  Object targetPort = properties.get("y.io.graphml.input.CreationPropertyKeys.TARGET_PORT");
                  if(targetPort instanceof NodePort) {
                     if(hierarchyManager == null || !hierarchyManager.isInterEdge(edge) || hierarchyManager.getTargetOf(edge) == edge.getTarget()) {
                        ((NodePort)targetPort).setTargetRealizer(graphView.getEdgeRealizer(edge));
                        if(mode == 0) {
                           return;
                        }
                     }
                     // Target-side map, created lazily just like the source map and keyed by the
                     // real target node.
                     Map portsByNode = (Map)hierarchyManager.getEdgeData(edge).get("HierarchyManager.InterEdgeData.TARGET_PORT");
                     if(portsByNode == null) {
                        portsByNode = new HashMap();
                        hierarchyManager.getEdgeData(edge).put("HierarchyManager.InterEdgeData.TARGET_PORT", portsByNode);
                     }
                     portsByNode.put(hierarchyManager.getTargetOf(edge), targetPort);
                  }
               }
            }
         }
      });
   }

   /**
    * Chooses the parser by graph kind: hierarchy-aware for a view with a HierarchyManager, a
    * fallback parser for a plain view, and the base parser for any other graph.
    */
   protected ObjectParser createObjectParser(ParseSetup setup, Digraph graph) {
      if(graph instanceof GraphView) {
         if(HierarchyManager.of(graph) != null) {
            return new HierarchyNodeParser();
         }
         return new FallbackGraphObjectParser();
      }
      return super.createObjectParser(setup, graph);
   }

   /**
    * Each call inserts at the head of its list, so entries lower in this method are tried first;
    * PolyLineEdgeSerializer, as the last registration, is checked before GenericEdgeSerializer.
    */
   protected void registerRealizerSerializers() {
      this.addRealizerSerializer(new BendStyleSerializer());
      this.addRealizerSerializer(new GenericGroupNodeSerializer());
      this.addRealizerSerializer(new GroupNodeSerializer());
      this.addRealizerSerializer(new graphml.edgelabel.GenericNodeSerializer());
      this.addRealizerSerializer(new EdgeStyleSerializer());
      this.addRealizerSerializer(new NodeStyleSerializer());
      this.addRealizerSerializer(new GraphStyleSerializer());
      this.addRealizerSerializer(new LineStyleSerializer());
      this.addRealizerSerializer(new ShapeNodeSerializer());
      this.addRealizerSerializer(new ImageNodeSerializer());
      this.addRealizerSerializer(new SplineEdgeSerializer());
      this.addRealizerSerializer(new ArcEdgeSerializer());
      this.addRealizerSerializer(new graphml.edgelabel.GenericEdgeSerializer());
      this.addRealizerSerializer(new PolyLineEdgeSerializer());
   }

   /**
    * ImageWriterHandler reads this property as well: when it is true, image encoding errors are
    * logged instead of thrown.
    */
   protected void registerWriteProperties(Digraph graph, WriterSetup setup) {
      super.registerWriteProperties(graph, setup);
      setup.setProperty("y.io.graphml.output.SerializationProperties.IGNORE_UNKNOWN_REALIZERS", Boolean.TRUE);
   }

   /**
    * IGNORE_UNKNOWN_REALIZERS lets the fallback realizer handlers accept any request for a
    * realizer type, and IGNORE_RESOURCE_ERRORS makes EmbeddedImageReader return null instead of
    * throwing on unreadable images.
    */
   protected void registerParseProperties(Digraph graph, ParseSetup setup) {
      super.registerParseProperties(graph, setup);
      setup.setProperty("y.io.graphml.input.DeserializationProperties.IGNORE_UNKNOWN_REALIZERS", Boolean.TRUE);
      setup.setProperty("y.io.graphml.input.DeserializationProperties.IGNORE_RESOURCE_ERRORS", Boolean.TRUE);
      setup.setProperty("y.io.graphml.graph2d.PostprocessorInputHandler.IGNORE_POSTPROCESSOR_ERRORS", Boolean.TRUE);
   }

   /**
    * Null is rejected with IllegalArgumentException. Adding the same serializer twice leaves two
    * entries, both ahead of the older ones.
    */
   public void addRealizerSerializer(NodeRealizerSerializer serializer) {
      if(serializer == null) {
         throw new IllegalArgumentException("serializer may not be null");
      }
      this.nodeRealizerSerializers.add(0, serializer);
   }

   /**
    * Edge overload with the same head insertion and null check.
    */
   public void addRealizerSerializer(EdgeRealizerSerializer serializer) {
      if(serializer == null) {
         throw new IllegalArgumentException("serializer may not be null");
      }
      this.edgeRealizerSerializers.add(0, serializer);
   }

   /**
    * List.remove(Object) drops only the first equal entry, and does nothing if the serializer is
    * absent.
    */
   public void removeRealizerSerializer(NodeRealizerSerializer serializer) {
      this.nodeRealizerSerializers.remove(serializer);
   }

   public void removeRealizerSerializer(EdgeRealizerSerializer serializer) {
      this.edgeRealizerSerializers.remove(serializer);
   }

   /**
    * Turns a missing class into an error, NoClassDefFoundError with the same message, so callers
    * need not handle the checked exception.
    */
   static Class loadClass(String name) {
      try {
         return Class.forName(name);
      } catch (ClassNotFoundException exception) {
         throw new NoClassDefFoundError(exception.getMessage());
      }
   }

   /**
    * Returns the live list, not a copy; the anonymous handlers use it to reach the outer
    * instance's field.
    */
   static List getNodeRealizerSerializers(GraphMLIoSetup handler) {
      return handler.nodeRealizerSerializers;
   }

   static List getEdgeRealizerSerializers(GraphMLIoSetup handler) {
      return handler.edgeRealizerSerializers;
   }

   /**
    * Maps class names through NameEncoder in both directions, so a name written with mapForWrite
    * comes back through mapForRead.
    */
   private static class IdNameMapper implements ClassNameMapper {
      private IdNameMapper() {
      }

      public String mapForWrite(String name, ElementWriterContext context) {
         return NameEncoder.encodeName(name);
      }

      public String mapForRead(String name, DeserializationContext context) {
         return NameEncoder.decodeName(name);
      }
   }

   /**
    * Shared singleton that decodes a Base64 text node into an image; it caches the screen
    * configuration between calls to make display-compatible copies.
    */
   static final class EmbeddedImageReader implements DeserializationHandler {
      private static final EmbeddedImageReader instance = new EmbeddedImageReader();
      private GraphicsEnvironment graphicsEnvironment;
      private GraphicsConfiguration graphicsConfiguration;

      private EmbeddedImageReader() {
      }

      public static EmbeddedImageReader getInstance() {
         return instance;
      }

      /**
       * Null input gives null. Otherwise the node text is Base64-decoded and read with ImageIO; a
       * headless environment returns the decoded image as is, and a failure to build the optimized
       * copy is logged and also falls back to the decoded image.
       */
      protected Object readEmbeddedImage(Node node, DeserializationContext context) throws DeserializationException {
         if(node == null) {
            return null;
         }
         byte[] bytes = Base64Codec.decode(node.getNodeValue());
         ByteArrayInputStream inputStream = null;
         Image image;
         try {
            inputStream = new ByteArrayInputStream(bytes);
            BufferedImage rawImage = ImageIO.read(inputStream);
            if(GraphicsEnvironment.isHeadless()) {
               return rawImage;
            }
            try {
               image = this.createOptimizedImage(rawImage.getWidth(null), rawImage.getHeight(null), rawImage);
            } catch (Exception exception) {
               Log.info((Object) new StringBuffer().append("Creating optimized image failed, returning raw image IO image: ").append(exception.getMessage()).toString());
               return rawImage;
            }
         } catch (IOException exception) {
            String message = new StringBuffer().append("Cannot load image from embedded location: ").append(exception.getMessage()).toString();
            if(AttributeValues.isEnabled(context, "y.io.graphml.input.DeserializationProperties.IGNORE_RESOURCE_ERRORS")) {
               Log.info((Object) new StringBuffer().append(message).append(", ignoring").toString());
               return null;
            }
            throw new DeserializationException(message, exception);
         } finally {
            if(inputStream != null) {
               try {
                  inputStream.close();
               } catch (IOException ignored) {
               }
            }
         }
         return image;
      }

      /**
       * The cached configuration is refreshed when the local environment object changes or nothing
       * is cached yet, so repeated calls reuse the default screen configuration.
       */
      protected Image createOptimizedImage(int width, int height, BufferedImage image) {
         GraphicsEnvironment localGraphicsEnvironment = GraphicsEnvironment.getLocalGraphicsEnvironment();
         if(this.graphicsEnvironment != localGraphicsEnvironment || this.graphicsConfiguration == null) {
            this.graphicsEnvironment = localGraphicsEnvironment;
            this.graphicsConfiguration = this.graphicsEnvironment.getDefaultScreenDevice().getDefaultConfiguration();
         }

         // The compatible image keeps the source's transparency mode, so a translucent PNG stays
         // translucent after conversion.
         BufferedImage compatibleImage = this.graphicsConfiguration.createCompatibleImage(width, height, image.getColorModel().getTransparency());
         Graphics2D graphics = (Graphics2D)compatibleImage.getGraphics();

         try {
            // Clearing to white with alpha zero leaves the areas the source does not cover fully
            // transparent, not opaque.
            graphics.setBackground(new Color(255, 255, 255, 0));
            graphics.clearRect(0, 0, width, height);
            graphics.drawImage(image, 0, 0, null);
         } finally {
            graphics.dispose();
         }

         return compatibleImage;
      }

      /**
       * Only text nodes carry the Base64 payload; for any other node type no result is set.
       */
      public void handle(DeserializationEvent event) throws DeserializationException {
         Node node = event.getNode();
         if(node.getNodeType() == Node.TEXT_NODE) {
            event.setResult(this.readEmbeddedImage(node, event.getContext()));
         }
      }
   }

   /**
    * Shared singleton that writes any AWT Image as Base64-encoded PNG text.
    */
   static final class ImageWriterHandler implements ObjectSerializer {
      private static final ImageWriterHandler instance = new ImageWriterHandler();

      private ImageWriterHandler() {
      }

      public static ImageWriterHandler getInstance() {
         return instance;
      }

      /**
       * The image is first drawn into a TYPE_INT_ARGB buffer of the same size, so any Image the
       * writer gets has a known pixel layout with alpha; the PNG bytes are then Base64-encoded and
       * written as element text.
       */
      protected void writePngData(Image image, GraphMLWriter writer, ElementWriterContext context) throws ImageSerializationException {
         String encoded = null;
         ImageWriter imageWriter = ImageIO.getImageWritersBySuffix("png").next();
         if(imageWriter != null) {
            BufferedImage bufferedImage = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_ARGB);
            Graphics graphics = bufferedImage.createGraphics();
            graphics.drawImage(image, 0, 0, null);
            graphics.dispose();
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            ImageOutputStream imageOutputStream = null;

            try {
               imageOutputStream = ImageIO.createImageOutputStream(byteArrayOutputStream);
               imageWriter.setOutput(imageOutputStream);
               imageWriter.write(bufferedImage);
               encoded = Base64Codec.encode(byteArrayOutputStream.toByteArray());
            } catch (IOException exception) {
               if(!AttributeValues.isEnabled(context, "y.io.graphml.output.SerializationProperties.IGNORE_UNKNOWN_REALIZERS")) {
                  throw new ImageSerializationException("Error serializing image content", exception);
               }

               Log.info((Object) new StringBuffer().append("Unable to encode image resource: ").append(exception.getMessage()).toString());
               encoded = null;
            } finally {
               if(imageOutputStream != null) {
                  try {
                     imageOutputStream.close();
                  } catch (IOException ignored) {
                  }
               }
            }
         }

         // When encoding was skipped or failed, the element is left empty.
         if(encoded != null) {
            writer.writeText(encoded);
         }
      }

      /**
       * Any Image is marked handled after writePngData returns, even when an ignored error left
       * the text empty.
       */
      public void serialize(SerializationContext serializationContext) throws ImageSerializationException {
         Object object = serializationContext.getObject();
         if(object instanceof Image) {
            this.writePngData((Image)object, serializationContext.getWriter(), serializationContext.getWriterContext());
            serializationContext.setHandled(true);
         }
      }
   }

   /**
    * Recognizes the key element whose type attribute names resources and reads its Resource
    * children into the ResourceMap.
    */
   private static class ResourcesReader implements DataHandler {
      private ResourcesReader() {
      }

      /**
       * The attribute name is compared in lower case, so "YFILES.TYPE" also matches, but the value
       * must be exactly "resources". With mode zero every attribute is scanned, and the last
       * matching one wins.
       */
      public boolean matches(Element element) {
         int mode = ControlFlags.mode;
         NamedNodeMap attributes = element.getAttributes();
         String typeValue = null;
         int i = 0;
         boolean isType;
         while (i < attributes.getLength()) {
            Node attribute = attributes.item(i);
            isType = "yfiles.type".equals(attribute.getNodeName().toLowerCase());
            if(mode != 0) {
               return isType;
            }
            if(isType) {
               typeValue = attribute.getNodeValue();
            }
            i++;
            if(mode != 0) {
               break;
            }
         }
         if(typeValue != null && "resources".equals(typeValue)) {
            return true;
         }
         return false;
      }

      public Category getCategory() {
         return Category.RESOURCES;
      }

      /**
       * Finds the first Resources element among the children, then registers every Resource
       * element inside it under its "id" attribute; nothing happens when no ResourceResolver
       * lookup is present.
       */
      public void read(DeserializationContext context, Node node) {
         int mode = ControlFlags.mode;
         ResourceResolver resourceMap = (ResourceResolver) context.lookup(GraphMLIoSetup.resourceMapClass == null ? (GraphMLIoSetup.resourceMapClass = ResourceResolver.class) : GraphMLIoSetup.resourceMapClass);
         if(resourceMap != null) {
            Node resourcesNode = null;
            for (int i = 0; i < node.getChildNodes().getLength(); i++) {
               Node child = node.getChildNodes().item(i);
               if(mode != 0) {
                  return;
               }
               // Both the local name and the namespace must match, so a Resources element in
               // another namespace is ignored.
               if(child.getNodeType() == Node.ELEMENT_NODE && "Resources".equals(child.getLocalName()) && "http://www.yworks.com/xml/graphml".equals(child.getNamespaceURI())) {
                  resourcesNode = child;
                  break;
               }
            }
            if(resourcesNode != null) {
               NodeList childNodes = resourcesNode.getChildNodes();
               int i = 0;
               do {
                  if(i >= childNodes.getLength()) {
                     return;
                  }
                  Node child = childNodes.item(i);
                  if(child.getNodeType() == Node.ELEMENT_NODE && "Resource".equals(child.getLocalName()) && "http://www.yworks.com/xml/graphml".equals(child.getNamespaceURI())) {
                     // Only the DOM node is stored; parsing waits until ResourceMap.resolve is
                     // called. A repeated id replaces the earlier entry.
                     resourceMap.addResource(child.getAttributes().getNamedItem("id").getNodeValue(), child);
                  }
                  i++;
               } while (mode == 0);
            }
         }
      }

      public void finish(DeserializationContext context) {
      }
   }

   /**
    * Writes the graphml-scoped resources key and the Resources element, filled from the
    * ResourceCollector lookup.
    */
   private static class ResourcesWriter implements ObjectWriterHandler {
      private ResourcesWriter() {
      }

      public ObjectType getObjectType() {
         return ObjectType.RESOURCES;
      }

      /**
       * These descriptors produce the type and scope that ResourcesReader.matches looks for when
       * the file is read back.
       */
      public Collection getKeyDescriptors() {
         Collection descriptors = new ArrayList();
         descriptors.add(new KeyDescriptor("yfiles.type", null, "resources"));
         descriptors.add(new KeyDescriptor("for", null, "graphml"));
         return descriptors;
      }

      public Collection getChildDescriptors() {
         return new ArrayList();
      }

      public boolean shouldWrite(ElementWriterContext context) {
         return false;
      }

      /**
       * The Resources element is always written, even when empty; it gets children only when a
       * ResourceCollector lookup is present.
       */
      public void writeObject(ElementWriterContext context) throws SerializationException {
         GraphMLWriter writer = context.getWriter();
         writer.writeStartElement("Resources", "http://www.yworks.com/xml/graphml");
         ResourceCollector resourceRegistry = (ResourceCollector)context.lookup(GraphMLIoSetup.resourceRegistryClass == null ? (GraphMLIoSetup.resourceRegistryClass = ResourceCollector.class) : GraphMLIoSetup.resourceRegistryClass);
         if(resourceRegistry != null) {
            resourceRegistry.writeResources(context, writer);
         }

         writer.writeEndElement();
      }

      public void afterWrite(ElementWriterContext context) {
      }
   }

   /**
    * Id-to-entry map filled by ResourcesReader and read by resolve during deserialization.
    */
   private static class ResourceMap implements ResourceResolver {
      private HashMap resources = new HashMap();

      private ResourceMap() {
      }

      // resources are parsed lazily on first lookup and cached afterwards
      public Object resolve(String resourceId, DeserializationHandler handler, Class type, DeserializationContext context) throws DeserializationException {
         // An unknown id gives null and creates no entry, so a Resource registered later can still
         // be found.
         ResourceEntry resourceEntry = (ResourceEntry)this.resources.get(resourceId);
         if(resourceEntry == null) {
            return null;
         }
         // An entry is parsed only once; after done is set, later calls return the cached value,
         // which may be null.
         if(!ResourceEntry.isDone(resourceEntry)) {
            Node node = ReferenceResolver.resolve(ResourceEntry.getNode(resourceEntry));
            // An unresolvable reference stores null but leaves done false, so the next call tries
            // to resolve it again.
            if(node == null) {
               ResourceEntry.setValue(resourceEntry, null);
               return null;
            }
            // With a handler, only the event's result is stored; if the handler sets no result,
            // the value stays null yet the entry is still marked done below.
            if(handler != null) {
               DeserializationEvent event = new DeserializationEvent(this, context, node, type);
               handler.handle(event);
               if(event.hasResult()) {
                  ResourceEntry.setValue(resourceEntry, event.getResult());
                  if(ControlFlags.mode != 0) {
                     ResourceEntry.setValue(resourceEntry, context.deserialize(context, node, type));
                  }
               }
            } else {
               ResourceEntry.setValue(resourceEntry, context.deserialize(context, node, type));
            }
            ResourceEntry.setDone(resourceEntry, true);
         }

         return ResourceEntry.getValue(resourceEntry);
      }

      /**
       * A fresh entry starts not done, so re-adding an id discards any value cached for it.
       */
      public void addResource(String id, Node node) {
         ResourceEntry resourceEntry = new ResourceEntry();
         ResourceEntry.setNode(resourceEntry, node);
         this.resources.put(id, resourceEntry);
      }

      /**
       * Holds a resource's DOM node, its deserialized value, and whether deserialization has
       * happened; the setters return the value they store.
       */
      private static class ResourceEntry {
         private Object value;
         private Node node;
         private boolean done;

         private ResourceEntry() {
         }

         static boolean isDone(ResourceEntry entry) {
            return entry.done;
         }

         static Node getNode(ResourceEntry entry) {
            return entry.node;
         }

         static Object setValue(ResourceEntry entry, Object value) {
            entry.value = value;
            return value;
         }

         static boolean setDone(ResourceEntry entry, boolean done) {
            entry.done = done;
            return done;
         }

         static Object getValue(ResourceEntry entry) {
            return entry.value;
         }

         static Node setNode(ResourceEntry entry, Node node) {
            entry.node = node;
            return node;
         }
      }
   }

   /**
    * Gives each distinct object a string id, numbered "1", "2" and so on in registration order,
    * and keeps the records in that order for writeResources.
    */
   private static class ResourceRegistry implements ResourceCollector {
      private int counter;
      private HashMap resourceIds = new HashMap();
      private List entries = new LinkedList();

      private ResourceRegistry() {
      }

      public ResourceRecordView register(Object object, ObjectSerializer handler) {
         return this.register(object, handler, null);
      }

      /**
       * An object that is already registered returns its existing record, and the new handler and
       * type are ignored. For example: A gets "1", B gets "2", and A again still gets "1".
       * Equality follows the object's equals and hashCode, as HashMap keys do.
       */
      public ResourceRecordView register(Object object, ObjectSerializer handler, String type) {
         if(this.isRegistered(object)) {
            return (ResourceRecordView)this.resourceIds.get(object);
         }
         this.counter++;
         String id = String.valueOf(this.counter);
         ResourceRecord resourceRecord = new ResourceRecord(id, type, handler, object);
         this.resourceIds.put(object, resourceRecord);
         this.entries.add(resourceRecord);
         return resourceRecord;
      }

      /**
       * Returns the live list, so records added later also appear through the returned collection.
       */
      public Collection getEntries() {
         return this.entries;
      }

      public boolean isRegistered(Object object) {
         return this.resourceIds.containsKey(object);
      }

      // writing a resource may register further resources, so the list is copied again from the next unwritten index
      public void writeResources(ElementWriterContext context, GraphMLWriter writer) throws SerializationException {
         int mode = ControlFlags.mode;
         int i = 0;
         entryLoop: while (i < this.entries.size()) {
            Iterator entryIterator = new LinkedList(this.entries).listIterator(i);
            do {
               if(!entryIterator.hasNext()) {
                  continue entryLoop;
               }
               ResourceRecordView record = (ResourceRecordView)entryIterator.next();
               ObjectSerializer handler = record.getHandler();
               writer.writeStartElement("Resource", "http://www.yworks.com/xml/graphml");
               writer.writeAttribute("id", record.getId());
               String type = record.getType();
               if(mode != 0) {
                  return;
               }
               // The type attribute is written only for a non-empty type; a record registered
               // without a type gets only its id.
               if(type != null && type.length() > 0) {
                  writer.writeAttribute("type", type);
               }
               // A record's own handler writes its content; without one, the context's general
               // object writing is used.
               if(handler != null) {
                  handler.serialize(new SerializationContext(this, context, record.getObject()));
                  if(mode != 0) {
                     context.writeObject(record.getObject());
                  }
               } else {
                  context.writeObject(record.getObject());
               }
               writer.writeEndElement();
               i++;
            } while (mode == 0);
            break;
         }
      }

      /**
       * Fixed record built once per registered object; register returns it through the
       * ResourceRecordView view.
       */
      private static class ResourceRecord implements ResourceRecordView {
         private String id;
         private ObjectSerializer handler;
         private String type;
         private Object object;

         public String getType() {
            return this.type;
         }

         public ResourceRecord(String id, String type, ObjectSerializer handler, Object object) {
            this.object = object;
            this.id = id;
            this.handler = handler;
            this.type = type;
         }

         public String getId() {
            return this.id;
         }

         public ObjectSerializer getHandler() {
            return this.handler;
         }

         public Object getObject() {
            return this.object;
         }
      }
   }
}
