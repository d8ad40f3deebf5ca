package graphml.io.input;

import app.base.Digraph;
import app.base.Edge;
import app.base.Node2;
import graphml.io.Listeners;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * Reads a GraphML document into a graph. Each key element is put to the element handlers, which
 * add the handlers that read its data; then the graphs are read: all nodes of a graph element
 * before its edges, so an edge may name a node that comes later. Nested graphs are read into the
 * same graph; a node of a nested graph gets the node that holds it as its creation property PARENT_NODE. Listeners hear of each element (see {@link ParseEventHandler}).
 */
public class GraphMLParser implements ParseSetup {
    /**
     * Child elements in this namespace, or in none, are read; elements of any other namespace are
     * skipped.
     */
    static final String GRAPHML_NS = "http://graphml.graphdrawing.org/xmlns";

    /** The creation property (see {@link CreationProperties}) that holds the node in whose nested graph a node is read. */
    public static final String PARENT_NODE = "graphml.io.input.ParentNode";

    /**
     * Parser properties are the last fallback of DeserializationContext.lookup, after every
     * context's own entries.
     */
    final Map<Object, Object> properties = new HashMap<>();
    final List<Deserializer> handlers = new ArrayList<>();
    private final List<InputHandlerProvider> providers = new ArrayList<>();
    final Listeners<ParseEventHandler> listeners = new Listeners<>();
    /**
     * Ports by node and by port name. They are kept for the whole parse so that an edge end can
     * name a port of a node read earlier, in any graph.
     */
    private final Map<Node2, Map<String, Object>> ports = new HashMap<>();

    public void putProperty(Object key, Object value) { properties.put(key, value); }

    public void setProperty(Object key, Object value) { putProperty(key, value); }

    public void addHook(Object key, Object value) { putProperty(key, value); }

    /** Deserialization handlers are asked in order of addition. */
    public void addDeserializationHandler(Deserializer handler) { handlers.add(handler); }

    /**
     * The cast holds because DeserializationContext only makes DeserializationEvent, which is a
     * ReadRequest.
     */
    public void addDeserializer(ValueReader reader) { addDeserializationHandler(event -> reader.read((ReadRequest) event)); }

    /** Element handlers are asked in order of addition. */
    public void addInputHandlerProvider(InputHandlerProvider handler) { providers.add(handler); }

    public void addParseHandler(ElementHandler handler) { addInputHandlerProvider(handler); }

    public Listeners<ParseEventHandler> getListeners() { return listeners; }

    /** The text that a node holds. */
    public static String getText(Node node) { return node.getTextContent(); }

    /**
     * Falls back to the node name when the DOM was built without namespace awareness, where
     * getLocalName is null.
     */
    static String local(Node node) { return node.getLocalName() != null ? node.getLocalName() : node.getNodeName(); }

    public void parse(InputStream in, Digraph graph, GraphElementFactory factory) throws DeserializationException {
        Document document;
        try {
            DocumentBuilderFactory builders = DocumentBuilderFactory.newInstance();
            builders.setNamespaceAware(true);
            // A DOCTYPE fails the parse outright, so no DTD or external entity is loaded. A
            // builder that lacks either feature throws ParserConfigurationException, which is
            // reported as an unreadable document.
            builders.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            builders.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder builder = builders.newDocumentBuilder();
            // DefaultHandler ignores warnings and recoverable errors and throws fatal ones, so the
            // builder does not print them itself.
            builder.setErrorHandler(new DefaultHandler());
            document = builder.parse(in);
        } catch (SAXException e) {
            throw new DeserializationException("Malformed XML: " + e.getMessage(), e);
        } catch (IOException | ParserConfigurationException e) {
            throw new DeserializationException("Cannot read the document: " + e.getMessage(), e);
        }
        parse(document, graph, factory);
    }

    public void parse(Document document, Digraph graph, GraphElementFactory factory) throws DeserializationException {
        Element root = document.getDocumentElement();
        // Only the local name is checked, so a root named graphml in any namespace passes.
        if (!"graphml".equals(local(root))) {
            throw new DeserializationException("Not a GraphML document: the root element is <" + root.getNodeName() + ">");
        }
        // Ports of an earlier parse with this parser are dropped before the new document is read.
        ports.clear();
        DeserializationContext context = new DeserializationContext(this, graph);
        // With the graph at the bottom of the path, data at document level has the graph as its
        // object.
        context.path.add(graph);
        ParseEvent event = new ParseEvent(context, root);
        listeners.fire(ParseEventHandler::onDocumentParsing, event);
        listeners.fire(ParseEventHandler::onGraphMLParsing, event);
        Map<String, List<InputHandler>> keys = new HashMap<>();
        Map<String, Node2> nodes = new HashMap<>();
        // Children are read in document order, so a key must come before any data that uses it;
        // otherwise readData fails.
        for (Element child : children(root, null)) {
            switch (local(child)) {
                case "key": readKey(context, child, keys); break;
                case "graph": readGraph(context, child, keys, nodes, factory, null); break;
                case "data": readData(context, child, keys); break;
                default:
            }
        }
        listeners.fire(ParseEventHandler::onGraphMLParsed, event);
        listeners.fire(ParseEventHandler::onDocumentParsed, event);
        // Key handlers finish after both end events, in no set order across keys. A required
        // ElementReader without data fails the parse here.
        for (List<InputHandler> keyHandlers : keys.values()) {
            for (InputHandler handler : keyHandlers) {
                handler.finish(context);
            }
        }
    }

    /** The child elements of the GraphML namespace (or of none) with the local name, any for null. */
    private static List<Element> children(Element parent, String name) {
        List<Element> result = new ArrayList<>();
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
            String ns = child.getNamespaceURI();
            if (child.getNodeType() == Node.ELEMENT_NODE && (ns == null || GRAPHML_NS.equals(ns))
                    && (name == null || name.equals(local(child)))) {
                result.add((Element) child);
            }
        }
        return result;
    }

    private static String required(Element element, String attribute) throws DeserializationException {
        String value = element.getAttribute(attribute);
        // getAttribute gives an empty string for a missing attribute, so a missing and an empty
        // attribute both fail.
        if (value.isEmpty()) {
            throw new DeserializationException("<" + local(element) + "> without " + attribute);
        }
        return value;
    }

    private void readKey(DeserializationContext context, Element key, Map<String, List<InputHandler>> keys)
            throws DeserializationException {
        String id = required(key, "id");
        ParseEvent event = new ParseEvent(context, key);
        listeners.fire(ParseEventHandler::onKeyParsing, event);
        ElementEvent query = new ElementEvent(context, key);
        for (InputHandlerProvider provider : new ArrayList<>(providers)) {
            provider.provideHandlers(query);
        }
        // A second key with the same id replaces the handlers of the first, and those are then
        // never finished.
        keys.put(id, query.handlers);
        listeners.fire(ParseEventHandler::onKeyParsed, event);
    }

    private void readGraph(DeserializationContext context, Element graph, Map<String, List<InputHandler>> keys,
            Map<String, Node2> nodes, GraphElementFactory factory, Node2 parent) throws DeserializationException {
        ParseEvent event = new ParseEvent(context, graph);
        listeners.fire(ParseEventHandler::onGraphParsing, event);
        // The graph's own data is read before its nodes. For a nested graph the node has already
        // left the path, so this data goes to the graph object as well.
        for (Element data : children(graph, "data")) {
            readData(context, data, keys);
        }
        for (Element element : children(graph, "node")) {
            String id = required(element, "id");
            // The id map spans nested graphs, so ids must be unique across the document. A
            // duplicate fails before any event or object is made for it.
            if (nodes.containsKey(id)) {
                throw new DeserializationException("Duplicate node id " + id);
            }
            ParseEvent nodeEvent = start(context, element, ParseEventHandler::onNodeParsing, parent);
            Node2 node = factory.createNode(context, element);
            nodes.put(id, node);
            readElement(context, node, keys, nodeEvent, ParseEventHandler::onNodeParsed, factory);
            // A nested graph is read right after its node, before the rest of the enclosing graph,
            // so its edges see only the nodes read so far. Example: if graph G has nodes a and b
            // and a holds graph H, an edge in H may name a but not b.
            for (Element nested : children(element, "graph")) {
                readGraph(context, nested, keys, nodes, factory, node);
            }
        }
        for (Element element : children(graph, "edge")) {
            // Both ends are resolved before any event, so an edge to an unknown node fails without
            // onEdgeParsing.
            Node2 source = node(nodes, element, "source");
            Node2 target = node(nodes, element, "target");
            ParseEvent edgeEvent = start(context, element, ParseEventHandler::onEdgeParsing, null);
            // These are the fresh properties that start just put. onEdgeParsing listeners ran
            // before the ports are added to them.
            CreationProperties properties = (CreationProperties) context.lookup(CreationProperties.class);
            putPort(properties, CreationProperties.SOURCE_PORT, source, element.getAttribute("sourceport"));
            putPort(properties, CreationProperties.TARGET_PORT, target, element.getAttribute("targetport"));
            Edge edge = factory.createEdge(context, element, source, target);
            readElement(context, edge, keys, edgeEvent, ParseEventHandler::onEdgeParsed, null);
        }
        listeners.fire(ParseEventHandler::onGraphParsed, event);
    }

    private static Node2 node(Map<String, Node2> nodes, Element edge, String end) throws DeserializationException {
        String id = required(edge, end);
        Node2 node = nodes.get(id);
        if (node == null) {
            throw new DeserializationException("Edge " + edge.getAttribute("id") + " has an unknown " + end + " node " + id);
        }
        return node;
    }

    /** Fresh creation properties for the object of the element, then the start event. */
    private ParseEvent start(DeserializationContext context, Element element,
            Listeners.Call<ParseEventHandler, ParseEventInfo, DeserializationException> call, Node2 parent) throws DeserializationException {
        // New properties for each element keep the values of one element from reaching the next.
        CreationProperties properties = new CreationProperties();
        if (parent != null) {
            properties.put(PARENT_NODE, parent);
        }
        context.put(CreationProperties.class, properties);
        ParseEvent event = new ParseEvent(context, element);
        listeners.fire(call, event);
        return event;
    }

    /** The port of the node under the name, if the document gave the edge end one. */
    private void putPort(CreationProperties properties, String key, Node2 node, String name) {
        Map<String, Object> nodePorts = ports.get(node);
        // An empty name means the edge has no port attribute. A name for which the node has no
        // port is ignored, as is a node with no ports at all.
        if (!name.isEmpty() && nodePorts != null && nodePorts.get(name) != null) {
            properties.put(key, nodePorts.get(name));
        }
    }

    /** Reads the element's data, then (for a node, with a factory) its ports, then fires the end event. */
    private void readElement(DeserializationContext context, Object item, Map<String, List<InputHandler>> keys, ParseEvent event,
            Listeners.Call<ParseEventHandler, ParseEventInfo, DeserializationException> end, GraphElementFactory factory) throws DeserializationException {
        context.path.add(item);
        for (Element data : children(event.getElement(), "data")) {
            readData(context, data, keys);
        }
        if (factory != null) {
            readPorts(context, (Node2) item, event.getElement(), keys, factory);
        }
        listeners.fire(end, event);
        // The pop and the reset come after the end event, so its listeners still see the item and
        // its creation properties.
        context.path.remove(context.path.size() - 1);
        // This is a null entry, not a removal: lookup stops at it and no longer falls back to a
        // parser property under CreationProperties.class.
        context.put(CreationProperties.class, null);
    }

    /**
     * The port elements of a node: each port the factory makes is the object of its data, and goes
     * to the node's creation property NODE_PORTS; edges name it by its name.
     */
    private void readPorts(DeserializationContext context, Node2 node, Element element, Map<String, List<InputHandler>> keys, GraphElementFactory factory)
            throws DeserializationException {
        CreationProperties properties = (CreationProperties) context.lookup(CreationProperties.class);
        for (Element portElement : children(element, "port")) {
            Object port = factory.createPort(context, portElement, node);
            if (port == null) {
                continue;
            }
            // A port the factory skips needs no name. Two ports with the same name both go into
            // NODE_PORTS, but edges reach only the later one.
            ports.computeIfAbsent(node, k -> new HashMap<>()).put(required(portElement, "name"), port);
            ((java.util.Collection<Object>) properties.computeIfAbsent(CreationProperties.NODE_PORTS, k -> new ArrayList<>())).add(port);
            ParseEvent event = new ParseEvent(context, portElement);
            // The port is the object of its data and events; the node becomes the object again
            // after the pop.
            context.path.add(port);
            listeners.fire(ParseEventHandler::onPortParsing, event);
            for (Element data : children(portElement, "data")) {
                readData(context, data, keys);
            }
            listeners.fire(ParseEventHandler::onPortParsed, event);
            context.path.remove(context.path.size() - 1);
        }
    }

    private void readData(DeserializationContext context, Element data, Map<String, List<InputHandler>> keys)
            throws DeserializationException {
        String key = required(data, "key");
        // A key declared later in the document is not in the map yet.
        List<InputHandler> keyHandlers = keys.get(key);
        if (keyHandlers == null) {
            throw new DeserializationException("Data for the undeclared key " + key);
        }
        ParseEvent event = new ParseEvent(context, data);
        listeners.fire(ParseEventHandler::onDataParsing, event);
        // Handlers read in the order their providers added them. A key with no handlers still
        // fires both events, and its data goes nowhere.
        for (InputHandler handler : keyHandlers) {
            handler.read(context, data);
        }
        listeners.fire(ParseEventHandler::onDataParsed, event);
    }
}
