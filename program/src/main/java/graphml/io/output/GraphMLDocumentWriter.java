package graphml.io.output;

import app.base.Digraph;
import app.base.Edge;
import app.base.Node2;
import graphml.io.AttributeScope;
import graphml.io.Listeners;
import app.io.graphml.output.PortProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Writes a graph as a GraphML document. The key writers come from the providers (addKeyWriterProvider), each key
 * gets the id "d" and its number; nodes and edges are written with the ids "n" and "e" and their
 * index (a node in the nested graph of its group node when a {@link HierarchyWriter} is looked up; a node's ports,
 * named "p" and their number, and the ports of an edge's ends when a {@link PortProvider} is). Properties it reads: HeaderComment (a comment before the root), GraphMLRootPrefix and
 * ToplevelNamespaces (namespace to prefix, declared on the root), WriteSchemaLocations and
 * SchemaLocations (namespace to location, written as xsi:schemaLocation). Listeners hear of each
 * element (see {@link WriteEventHandler}).
 */
public class GraphMLDocumentWriter implements WriterSetup {
    static final String GRAPHML_NS = "http://graphml.graphdrawing.org/xmlns";
    private static final String XSI_NS = "http://www.w3.org/2001/XMLSchema-instance";

    /**
     * Also the root of every lookup: ElementWriterContext falls back to this map, so addLookup and
     * setProperty share it.
     */
    final Map<Object, Object> properties = new java.util.HashMap<>();
    private final List<KeyWriterProvider> providers = new ArrayList<>();
    final List<Serializer> serializers = new ArrayList<>();
    private final Listeners<WriteEventHandler> listeners = new Listeners<>();
    private PortProvider portProvider;
    /**
     * Keyed by identity, so two equal but distinct ports keep separate names; edges find their
     * port names here.
     */
    private final Map<Object, String> portNames = new java.util.IdentityHashMap<>();

    public GraphMLDocumentWriter() {
    }

    public void putProperty(Object key, Object value) { properties.put(key, value); }

    public void setProperty(Object key, Object value) { putProperty(key, value); }

    public void addLookup(Object key, Object value) { putProperty(key, value); }

    /** Providers are asked in order of addition. */
    public void addKeyWriterProvider(KeyWriterProvider provider) { providers.add(provider); }

    public void addSerializers(ScopedSerializers writers) { addKeyWriterProvider(writers); }

    /** Serializers are asked in order of addition. */
    public void addSerializationHandler(Serializer serializer) { serializers.add(serializer); }

    public void addSerializer(ObjectSerializer serializer) { addSerializationHandler(serializer); }

    public Listeners<WriteEventHandler> getListeners() { return listeners; }

    public void write(Digraph graph, XmlOutput output) throws SerializationException {
        // Only a GraphMLWriter output works; any other XmlOutput fails this cast.
        GraphMLWriter writer = (GraphMLWriter) output;
        ElementWriterContext context = new ElementWriterContext(this, graph, writer);
        // The graph stays the first path entry for the whole write, so graph-scope data has the
        // graph as its object.
        context.path.add(graph);
        ScopedSerializerRegistry keys = new ScopedSerializerRegistry(context);
        // Provider order fixes key order and so the ids: the first key added becomes d0.
        for (KeyWriterProvider provider : new ArrayList<>(providers)) {
            provider.addKeyWriters(keys);
        }
        try {
            write(context, writer, keys);
        } catch (IndentingXmlWriter.Failure e) {
            throw new SerializationException("Cannot write XML: " + e.getMessage(), e.getCause());
        }
    }

    private void write(ElementWriterContext context, GraphMLWriter writer, ScopedSerializerRegistry keys)
            throws SerializationException {
        WriterEvent event = new WriterEvent(context);
        Object comment = properties.get("HeaderComment");
        if (comment != null) {
            writer.writeComment(comment.toString());
        }
        listeners.fire(WriteEventHandler::onDocumentWriting, event);
        Object rootPrefix = properties.get("GraphMLRootPrefix");
        // A missing prefix becomes "", which declares GraphML as the default namespace, so
        // graphml, key, graph, node and edge elements come out unprefixed.
        writer.writePrefixedStartElement("graphml", rootPrefix == null ? "" : rootPrefix.toString(), GRAPHML_NS);
        Map<?, ?> namespaces = (Map<?, ?>) properties.get("ToplevelNamespaces");
        if (namespaces != null) {
            for (Map.Entry<?, ?> entry : namespaces.entrySet()) {
                // The map runs namespace to prefix, hence value first, then key.
                writer.writeNamespace(String.valueOf(entry.getValue()), String.valueOf(entry.getKey()));
            }
        }
        Map<?, ?> locations = (Map<?, ?>) properties.get("SchemaLocations");
        // Only Boolean.TRUE counts; the string "true" does not. Pairs are joined as "ns1 loc1 ns2
        // loc2".
        if (Boolean.TRUE.equals(properties.get("WriteSchemaLocations")) && locations != null && !locations.isEmpty()) {
            StringBuilder value = new StringBuilder();
            for (Map.Entry<?, ?> entry : locations.entrySet()) {
                value.append(value.length() == 0 ? "" : " ").append(entry.getKey()).append(' ').append(entry.getValue());
            }
            writer.writeNamespace("xsi", XSI_NS).writeAttribute(XSI_NS, "schemaLocation", value);
        }
        listeners.fire(WriteEventHandler::onGraphMLWriting, event);
        // All keys come before the graph, as GraphML requires; index k here must match the "d" + k
        // that writeData uses.
        for (int k = 0; k < keys.writers.size(); k++) {
            writeKey(context, writer, "d" + k, keys.writers.get(k), keys.scopes.get(k), event);
        }
        Digraph graph = context.getGraph();
        writer.startElement("graph", GRAPHML_NS).attribute("id", "G").attribute("edgedefault", "directed");
        listeners.fire(WriteEventHandler::onGraphWriting, event);
        writeData(context, writer, keys, AttributeScope.GRAPH, event);
        // Looked up afresh for each write, and earlier names are dropped, so edges never pick up a
        // stale port name.
        portProvider = (PortProvider) context.lookup(PortProvider.class);
        portNames.clear();
        HierarchyWriter hierarchy = (HierarchyWriter) context.lookup(HierarchyWriter.class);
        // Insertion order keeps each group's children in node-array order; the null key holds the
        // top-level nodes.
        Map<Node2, List<Node2>> children = new java.util.LinkedHashMap<>();
        for (Node2 node : graph.getNodeArray()) {
            Node2 parent = hierarchy == null ? null : hierarchy.getParentNode(node);
            children.computeIfAbsent(parent, p -> new ArrayList<>()).add(node);
        }
        writeNodes(context, writer, keys, event, children, children.getOrDefault(null, new ArrayList<>()));
        // Edges follow all nodes, so every port already has a name; every edge goes into the top
        // graph, even between nested nodes.
        for (Edge edge : graph.getEdgeArray()) {
            context.path.add(edge);
            writer.startElement("edge", GRAPHML_NS).attribute("id", "e" + edge.index())
                    .attribute("source", "n" + edge.source().index()).attribute("target", "n" + edge.target().index());
            if (portProvider != null) {
                // A port not in portNames, or null, gives null and so no attribute.
                String sourcePort = portNames.get(portProvider.getSourcePort(edge, context));
                String targetPort = portNames.get(portProvider.getTargetPort(edge, context));
                if (sourcePort != null) writer.attribute("sourceport", sourcePort);
                if (targetPort != null) writer.attribute("targetport", targetPort);
            }
            listeners.fire(WriteEventHandler::onEdgeWriting, event);
            writeData(context, writer, keys, AttributeScope.EDGE, event);
            listeners.fire(WriteEventHandler::onEdgeWritten, event);
            writer.endElement();
            context.path.remove(edge);
        }
        listeners.fire(WriteEventHandler::onGraphWritten, event);
        // The graph is closed before graphml-scope data, so that data sits in the graphml element
        // after the graph.
        writer.endElement();
        writeData(context, writer, keys, AttributeScope.GRAPHML, event);
        listeners.fire(WriteEventHandler::onGraphMLWritten, event);
        writer.endElement();
        listeners.fire(WriteEventHandler::onDocumentWritten, event);
    }

    /** The nodes of one graph; a node with children holds a nested graph of them. */
    private void writeNodes(ElementWriterContext context, GraphMLWriter writer, ScopedSerializerRegistry keys, WriterEvent event,
            Map<Node2, List<Node2>> children, List<Node2> nodes) throws SerializationException {
        for (Node2 node : nodes) {
            // The path is graph then node while node data is written; the node is taken off before
            // its ports, so a port's path is graph then port.
            context.path.add(node);
            writer.startElement("node", GRAPHML_NS).attribute("id", "n" + node.index());
            listeners.fire(WriteEventHandler::onNodeWriting, event);
            writeData(context, writer, keys, AttributeScope.NODE, event);
            listeners.fire(WriteEventHandler::onNodeWritten, event);
            context.path.remove(node);
            writePorts(context, writer, keys, event, node);
            List<Node2> nested = children.get(node);
            if (nested != null) {
                // A group node with index 3 holds a nested graph with id "n3:"; the node's end tag
                // follows its ports and nested graph.
                writer.startElement("graph", GRAPHML_NS).attribute("id", "n" + node.index() + ":").attribute("edgedefault", "directed");
                writeNodes(context, writer, keys, event, children, nested);
                writer.endElement();
            }
            writer.endElement();
        }
    }

    /** The ports of the node, named "p" and their number; each is the object of its data. */
    private void writePorts(ElementWriterContext context, GraphMLWriter writer, ScopedSerializerRegistry keys, WriterEvent event,
            Node2 node) throws SerializationException {
        if (portProvider == null) {
            return;
        }
        // Numbering restarts at p0 for each node; an edge's port attribute is read together with
        // its source or target node.
        int k = 0;
        for (Object port : portProvider.getPorts(node, context)) {
            String name = "p" + k++;
            portNames.put(port, name);
            context.path.add(port);
            writer.startElement("port", GRAPHML_NS).attribute("name", name);
            listeners.fire(WriteEventHandler::onPortWriting, event);
            writeData(context, writer, keys, AttributeScope.PORT, event);
            listeners.fire(WriteEventHandler::onPortWritten, event);
            writer.endElement();
            context.path.remove(context.path.size() - 1);
        }
    }

    private void writeKey(ElementWriterContext context, GraphMLWriter writer, String id, ObjectWriterHandler key,
            AttributeScope scope, WriterEvent event) throws SerializationException {
        listeners.fire(WriteEventHandler::onKeyWriting, event);
        writer.startElement("key", GRAPHML_NS).attribute("id", id);
        Collection<?> descriptors = key.getKeyDescriptors();
        // A descriptor named "for" without namespace replaces the scope attribute, so the key
        // never gets "for" twice.
        boolean scoped = false;
        for (Object item : descriptors) {
            KeyDescriptor descriptor = (KeyDescriptor) item;
            scoped |= descriptor.namespace == null && "for".equals(descriptor.name);
        }
        if (!scoped && scope != null) {
            writer.attribute("for", scope.getName().toLowerCase(Locale.US));
        }
        for (Object item : descriptors) {
            KeyDescriptor descriptor = (KeyDescriptor) item;
            if (descriptor.namespace == null) {
                writer.attribute(descriptor.name, descriptor.value);
            } else {
                writer.writeAttribute(descriptor.namespace, descriptor.name, descriptor.value);
            }
        }
        key.writeKeyContent(context);
        writer.endElement();
        listeners.fire(WriteEventHandler::onKeyWritten, event);
    }

    /** The data of the context's object for the keys of the scope and of ALL (but at the graphml level). */
    private void writeData(ElementWriterContext context, GraphMLWriter writer, ScopedSerializerRegistry keys,
            AttributeScope scope, WriterEvent event) throws SerializationException {
        for (int k = 0; k < keys.writers.size(); k++) {
            AttributeScope keyScope = keys.scopes.get(k);
            // ALL keys apply to graph, node, edge and port data but not at the graphml level;
            // other keys only to their own scope.
            if (keyScope != scope && (keyScope != AttributeScope.ALL || scope == AttributeScope.GRAPHML)) {
                continue;
            }
            ObjectWriterHandler key = keys.writers.get(k);
            // RESOURCES keys always write their data element, even when shouldWrite is false.
            if (key.shouldWrite(context) || key.getObjectType() == ObjectType.RESOURCES) {
                listeners.fire(WriteEventHandler::onDataWriting, event);
                writer.startElement("data", GRAPHML_NS).attribute("key", "d" + k);
                key.writeObject(context);
                writer.endElement();
                listeners.fire(WriteEventHandler::onDataWritten, event);
            }
            key.afterWrite(context);
        }
    }
}
