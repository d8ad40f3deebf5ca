package graphml.io;

import app.base.Digraph;
import app.base.Edge;
import app.base.Node2;
import app.base.ValueMap;
import graphml.io.input.DeserializationEvent;
import graphml.io.input.DeserializationException;
import graphml.io.input.DeserializationHandler;
import graphml.io.output.ObjectSerializer;
import graphml.io.output.SerializationContext;
import graphml.io.output.SerializationException;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

import java.awt.Point;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Graphs written to GraphML and read back through GraphMLIOHandler. */
class GraphMLIOHandlerTest {

    private static Digraph read(GraphMLIOHandler handler, String document) throws DeserializationException {
        Digraph graph = new Digraph();
        handler.read(graph, new ByteArrayInputStream(document.getBytes(StandardCharsets.UTF_8)));
        return graph;
    }

    @Test
    void graphWithNodeAndEdgeDataWrittenAndReadBackEqual() throws Exception {
        Digraph graph = new Digraph();
        Node2 a = graph.createNode(), b = graph.createNode(), c = graph.createNode();
        Edge ab = graph.createEdge(a, b), bc = graph.createEdge(b, c), ca = graph.createEdge(c, a);
        ValueMap names = new ValueMap(), counts = new ValueMap(), weights = new ValueMap(), flags = new ValueMap();
        names.set(a, "<main> & \"run\"");
        names.set(b, "");
        names.set(c, "java.lang.Thread.run");
        counts.setInt(a, 7);
        counts.setInt(b, -3);
        weights.setDouble(ab, 1.5);
        weights.setDouble(bc, -0.25);
        weights.setDouble(ca, 1e-9);
        flags.setBool(bc, true);
        graph.addDataProvider("flags", flags);
        GraphMLIOHandler writer = new GraphMLIOHandler();
        writer.addDataMapping("name", names, AttributeScope.NODE, AttributeType.STRING);
        writer.addDataMapping("count", counts, AttributeScope.NODE, AttributeType.INT);
        writer.addDataMapping("weight", weights, AttributeScope.EDGE, AttributeType.DOUBLE);
        writer.addDataMapping("flags", AttributeScope.EDGE, AttributeType.BOOLEAN);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writer.write(graph, out);

        Digraph copy = new Digraph();
        copy.createNode();
        ValueMap names2 = new ValueMap(), counts2 = new ValueMap(), weights2 = new ValueMap(), flags2 = new ValueMap();
        copy.addDataProvider("flags", flags2);
        GraphMLIOHandler reader = new GraphMLIOHandler();
        reader.addDataParser("name", names2, AttributeScope.NODE, AttributeType.STRING);
        reader.addDataParser("count", counts2, AttributeType.INT);
        reader.addDataParser("weight", weights2, AttributeScope.EDGE, AttributeType.DOUBLE);
        reader.addDataParser("flags", (Object) "flags", AttributeScope.EDGE, AttributeType.BOOLEAN);
        reader.read(copy, new ByteArrayInputStream(out.toByteArray()));

        // the node that was there is gone: the handler clears the graph before it reads
        assertEquals(3, copy.nodeCount());
        Node2[] nodes = copy.getNodeArray();
        Edge[] edges = copy.getEdgeArray();
        assertEquals(3, edges.length);
        for (Node2 node : graph.getNodeArray()) {
            Node2 read = nodes[node.index()];
            assertEquals(names.get(node), names2.get(read));
            assertEquals(counts.getInt(node), counts2.getInt(read));
        }
        for (Edge edge : graph.getEdgeArray()) {
            Edge read = edges[edge.index()];
            assertEquals(edge.source().index(), read.source().index());
            assertEquals(edge.target().index(), read.target().index());
            assertEquals(weights.getDouble(edge), weights2.getDouble(read));
            assertEquals(flags.getBool(edge), flags2.getBool(read));
        }
    }

    @Test
    void longValuesBeyondTheIntRangeAreWrittenAndReadBack() throws Exception {
        Digraph graph = new Digraph();
        Node2 a = graph.createNode();
        ValueMap sizes = new ValueMap();
        sizes.set(a, 5_000_000_000L);
        GraphMLIOHandler writer = new GraphMLIOHandler();
        writer.addDataMapping("size", sizes, AttributeScope.NODE, AttributeType.LONG);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writer.write(graph, out);

        ValueMap sizes2 = new ValueMap();
        GraphMLIOHandler reader = new GraphMLIOHandler();
        reader.addDataParser("size", sizes2, AttributeScope.NODE, AttributeType.LONG);
        Digraph copy = read(reader, out.toString(StandardCharsets.UTF_8));
        assertEquals(5_000_000_000L, sizes2.get(copy.getNodeArray()[0]));
    }

    @Test
    void complexValuesGoThroughTheGivenSerializerAndDeserializer() throws Exception {
        Digraph graph = new Digraph();
        Node2 a = graph.createNode(), b = graph.createNode();
        ValueMap points = new ValueMap();
        points.set(a, new Point(3, -4));
        points.set(b, "text");
        GraphMLIOHandler writer = new GraphMLIOHandler();
        writer.addDataMapping("position", points, AttributeScope.NODE, (ObjectSerializer) context -> {
            if (context.getObject() instanceof Point) {
                Point p = (Point) context.getObject();
                context.getWriter().startElement("Point", "urn:test").attribute("x", p.x).attribute("y", p.y).endElement();
                context.setHandled(true);
            }
        });
        StringWriter out = new StringWriter();
        // the writer has no serializer for a String, so the value that is not a Point fails the write
        assertThrows(SerializationException.class, () -> writer.write(graph, out));
        points.set(b, null);
        out.getBuffer().setLength(0);
        writer.write(graph, out);

        ValueMap read = new ValueMap();
        Digraph copy = read(reader(read), out.toString());
        assertEquals(new Point(3, -4), read.get(copy.getNodeArray()[0]));
        assertNull(read.get(copy.getNodeArray()[1]));
    }

    private static GraphMLIOHandler reader(ValueMap target) {
        GraphMLIOHandler reader = new GraphMLIOHandler();
        reader.addDataParser("position", target, AttributeScope.NODE, (DeserializationHandler) (DeserializationEvent event) -> {
            Element point = (Element) event.getNode();
            if ("urn:test".equals(point.getNamespaceURI()) && "Point".equals(point.getLocalName())) {
                event.setResult(new Point(Integer.parseInt(point.getAttribute("x")), Integer.parseInt(point.getAttribute("y"))));
            }
        });
        return reader;
    }

    @Test
    void keysAreMatchedByNameScopeAndTypeAndTheirDefaultsFillTheGaps() throws Exception {
        String document = "<graphml xmlns='http://graphml.graphdrawing.org/xmlns'>"
                + "<key id='k0' for='node' attr.name='rank' attr.type='int'><default>5</default></key>"
                + "<key id='k1' for='edge' attr.name='rank' attr.type='int'/>"
                + "<key id='k2' attr.name='weight' attr.type='double'/>"
                + "<graph edgedefault='directed'><node id='x'><data key='k0'>1</data></node><node id='y'/>"
                + "<edge source='y' target='x'><data key='k1'>9</data><data key='k2'>0.5</data></edge></graph></graphml>";
        ValueMap ranks = new ValueMap(), weights = new ValueMap(), asLong = new ValueMap();
        GraphMLIOHandler handler = new GraphMLIOHandler();
        handler.addDataParser("rank", ranks, AttributeScope.NODE, AttributeType.INT);
        handler.addDataParser("rank", asLong, AttributeScope.EDGE, AttributeType.LONG);
        handler.addDataParser("weight", weights, AttributeScope.GRAPHML, AttributeType.DOUBLE);
        ParseMapping edgeRanks = handler.createParseMapping("rank", AttributeScope.EDGE, AttributeType.INT);
        Digraph graph = read(handler, document);
        Node2[] nodes = graph.getNodeArray();
        Edge edge = graph.firstEdge();
        assertEquals(1, ranks.get(nodes[0]));
        assertEquals(5, ranks.get(nodes[1]));
        assertNull(ranks.get(edge));
        // the edge key is an int key, so the long parser does not take it
        assertNull(asLong.get(edge));
        // a mapping made by name, scope and type holds the values read for it
        assertEquals(9, edgeRanks.get(edge));
        assertNull(edgeRanks.get(nodes[0]));
        // a key without 'for' is for all elements; the GRAPHML scope takes it
        assertEquals(0.5, weights.get(edge));
        assertEquals(nodes[1], edge.source());
    }

    @Test
    void malformedDocumentsAreReported() {
        GraphMLIOHandler handler = new GraphMLIOHandler();
        handler.addDataParser("rank", new ValueMap(), AttributeScope.NODE, AttributeType.INT);
        String head = "<graphml xmlns='http://graphml.graphdrawing.org/xmlns'><key id='r' for='node' attr.name='rank' attr.type='int'/><graph>";
        assertTrue(assertThrows(DeserializationException.class, () -> read(handler, head + "<node id='a'></graph>"))
                .getMessage().startsWith("Malformed XML"));
        assertTrue(assertThrows(DeserializationException.class, () -> read(handler, "<graph/>"))
                .getMessage().startsWith("Not a GraphML document"));
        assertEquals("Edge  has an unknown target node b", assertThrows(DeserializationException.class,
                () -> read(handler, head + "<node id='a'/><edge source='a' target='b'/></graph></graphml>")).getMessage());
        assertEquals("Duplicate node id a", assertThrows(DeserializationException.class,
                () -> read(handler, head + "<node id='a'/><node id='a'/></graph></graphml>")).getMessage());
        assertEquals("Data for the undeclared key q", assertThrows(DeserializationException.class,
                () -> read(handler, head + "<node id='a'><data key='q'>1</data></node></graph></graphml>")).getMessage());
        assertEquals("Invalid child content for value type int", assertThrows(DeserializationException.class,
                () -> read(handler, head + "<node id='a'><data key='r'><i/></data></node></graph></graphml>")).getMessage());
        assertThrows(NumberFormatException.class,
                () -> read(handler, head + "<node id='a'><data key='r'>x</data></node></graph></graphml>"));
    }
}
