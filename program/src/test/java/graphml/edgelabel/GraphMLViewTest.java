package graphml.edgelabel;

import app.base.BendList;
import app.base.Edge;
import app.base.Node2;
import app.dragdrop.DefaultNodeComponent;
import app.dragdrop.GraphView;
import app.dragdrop.NodeComponent;
import app.dragdrop.NodeLabel;
import app.dragdrop.NodePort;
import app.dragdrop.NodeRealizerConfigs;
import app.dragdrop.PortGeometry;
import app.dragdrop.hierarchy.HierarchyManager;
import app.dragdrop.hierarchy.IconGroupNodeComponent;
import app.editor.select.Way;
import app.geom.Point2D2;
import app.graph.LabelSideConstraints;
import org.junit.jupiter.api.Test;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Graph views written to GraphML through GraphMLIoSetup and read back. */
class GraphMLViewTest {

    /**
     * The hierarchy manager is made on the view before reading. The group test later fetches it
     * with getHierarchyManager.
     */
    private static GraphView read(String document) throws Exception {
        GraphView view = new GraphView();
        new HierarchyManager(view);
        new GraphMLIoSetup().read(view, new ByteArrayInputStream(document.getBytes(StandardCharsets.UTF_8)));
        return view;
    }

    /**
     * Nodes are found by label text, so labels must be unique. Node order after reading is not
     * relied on.
     */
    private static Map<String, Node2> byLabel(GraphView view) {
        Map<String, Node2> result = new HashMap<>();
        for (Node2 n : view.getNodeArray()) result.put(view.getNodeRealizer(n).getLabelText(), n);
        return result;
    }

    private static List<Double> box(NodeComponent c) {
        return Arrays.asList(c.getX(), c.getY(), c.getWidth(), c.getHeight());
    }

    @Test
    void viewWithRealizersLabelsBendsPortAndGroupReadBackEqual() throws Exception {
        GraphView g = new GraphView();
        HierarchyManager hierarchy = new HierarchyManager(g);
        Node2 group = g.createNodeWithRealizer(new IconGroupNodeComponent());
        hierarchy.markGroup(group, false);
        // The frame reads back as these literals, negative origin included.
        g.getNodeRealizer(group).setFrame(-20, -30, 120, 90);
        g.getNodeRealizer(group).setLabelText("Group");
        Node2 a = g.createLabeledNodeWithSize(0, 0, 40, 20, "A"), b = g.createLabeledNodeWithSize(200, 100, 40, 20, "B");
        hierarchy.setParentNode(a, group);
        g.getNodeRealizer(a).setFillColor(Color.red);
        // Checked again after reading.
        g.getNodeRealizer(a).getLabel().setAutoSizePolicy((byte) 1);
        ((DefaultNodeComponent) g.getNodeRealizer(b)).setShapeType(DefaultNodeComponent.ELLIPSE);
        Edge e = g.createEdge(a, b);
        g.setEdgeName(e, "calls");
        g.getEdgeRealizer(e).getLabel().setPreferredPlacement(
                LabelSideConstraints.fromFlags((byte) (LabelSideConstraints.AT_SOURCE | LabelSideConstraints.LEFT)));
        g.setBends(e, new BendList(List.of(new Point2D2(30, 115))));
        NodePort port = new NodePort(new PortGeometry(20, 0, 6, 6));
        g.getNodeRealizer(b).addPort(port);
        // The port is the edge's target end, so after reading NodePort.getTargetPort finds it on
        // B.
        port.setTargetRealizer(g.getEdgeRealizer(e));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new GraphMLIoSetup().write(g, out);
        // Bytes written as UTF-8 are decoded the same way before reading them back.
        GraphView r = read(out.toString("UTF-8"));

        assertEquals(3, r.nodeCount());
        assertEquals(1, r.edgeCount());
        Map<String, Node2> nodes = byLabel(r);
        Node2 group2 = nodes.get("Group"), a2 = nodes.get("A"), b2 = nodes.get("B");
        assertEquals(IconGroupNodeComponent.class, r.getNodeRealizer(group2).getClass());
        assertEquals(List.of(-20.0, -30.0, 120.0, 90.0), box(r.getNodeRealizer(group2)));
        assertEquals(box(g.getNodeRealizer(a)), box(r.getNodeRealizer(a2)));
        assertEquals(box(g.getNodeRealizer(b)), box(r.getNodeRealizer(b2)));
        assertEquals(Color.red, r.getNodeRealizer(a2).getFillColor());
        assertEquals(DefaultNodeComponent.ELLIPSE, ((DefaultNodeComponent) r.getNodeRealizer(b2)).getShapeType());
        assertEquals(g.getNodeRealizer(a).getLabel().getBox().getCenter(), r.getNodeRealizer(a2).getLabel().getBox().getCenter());
        assertEquals(1, r.getNodeRealizer(a2).getLabel().getAutoSizePolicy());

        // the group structure comes back from the nested graph
        HierarchyManager hierarchy2 = r.getHierarchyManager();
        assertTrue(hierarchy2.isGroupNode(group2));
        assertSame(group2, hierarchy2.getParentNode(a2));
        // B was never put into the group, so it has no parent after reading.
        assertEquals(null, hierarchy2.getParentNode(b2));

        Edge e2 = r.firstEdge();
        assertSame(a2, e2.source());
        assertSame(b2, e2.target());
        // the edge ends at B's port, whose geometry comes back
        NodePort port2 = NodePort.getTargetPort(r.getEdgeRealizer(e2));
        assertSame(r.getNodeRealizer(b2), port2.getOwner());
        assertEquals(20, port2.getGeometry().getOffsetX());
        // The points include the bend at (30, 115), so this compares the bend list too.
        assertEquals(Arrays.asList(g.getEdgeRealizer(e).getPoints()), Arrays.asList(r.getEdgeRealizer(e2).getPoints()));
        assertEquals("calls", r.getEdgeRealizer(e2).getLabelText());
        assertEquals(g.getEdgeRealizer(e).getLabel().getPreferredPlacement(), r.getEdgeRealizer(e2).getLabel().getPreferredPlacement());
        assertEquals(g.getEdgeRealizer(e).getLabel().getBox().getCenter(), r.getEdgeRealizer(e2).getLabel().getBox().getCenter());
    }

    @Test
    void tableNodeWithColumnLabelReadBackThroughTheTableSerializer() throws Exception {
        GraphView g = new GraphView();
        Way table = new Way();
        g.createNodeWithRealizer(table);
        // The result is dropped. The asserts expect two columns afterwards, with second at index
        // 1.
        table.getShape().getLastColumn();
        Way.StartPoint second = table.getShape().getLastColumn();
        second.setWidth(120);
        table.getShape().getLastRow();
        table.setLocation(10, 20);
        NodeLabel label = table.createLabel();
        label.setText("Second");
        label.setLabelModel(new Way.ColumnLabelModel(2), Way.ColumnLabelModel.createParameter(second, true, 0.5));
        table.addLabel(label);

        GraphMLIoSetup handler = new GraphMLIoSetup();
        // The table realizer needs its serializer on the handler, and the same handler is used to
        // write and to read.
        handler.addRealizerSerializer(new TableNodeRealizerSerializer());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        handler.write(g, out);
        GraphView r = new GraphView();
        handler.read(r, new ByteArrayInputStream(out.toByteArray()));

        Way table2 = (Way) r.getNodeRealizer(r.firstNode());
        assertEquals(box(table), box(table2));
        List<?> columns = table2.getShape().getColumns();
        assertEquals(2, columns.size());
        assertEquals(120, ((Way.StartPoint) columns.get(1)).getWidth());
        assertEquals(1, table2.getShape().getRows().size());
        NodeLabel label2 = (NodeLabel) table2.getLabel(0);
        assertEquals("Second", label2.getText());
        // The label must point at the column object of the read table, not at an equal copy.
        assertSame(columns.get(1), Way.ColumnLabelModel.getColumn(label2));
        assertEquals(label.getBox().getCenter(), label2.getBox().getCenter());
    }

    @Test
    void unknownConfigurationOfGenericNodeStandsForTheDefaultOne() throws Exception {
        GraphView r = read("<graphml xmlns='http://graphml.graphdrawing.org/xmlns' xmlns:y='http://www.yworks.com/xml/graphml'>"
                + "<key id='d0' for='node' yfiles.type='nodegraphics'/><graph id='G' edgedefault='directed'>"
                + "<node id='n0'><data key='d0'><y:GenericNode configuration='NoSuchLook'><y:Geometry x='1' y='2' width='30' height='40'/>"
                + "</y:GenericNode></data></node></graph></graphml>");
        NodeRealizerConfigs c = (NodeRealizerConfigs) r.getNodeRealizer(r.firstNode());
        // An unknown configuration name is kept as given, and after reading the builder lists it
        // too.
        assertEquals("NoSuchLook", c.getConfiguration());
        assertTrue(NodeRealizerConfigs.getBuilder().getNames().contains("NoSuchLook"));
        assertEquals(List.of(1.0, 2.0, 30.0, 40.0), box(c));
    }

    @Test
    void unknownRealizerElementReadsAsDefaultRealizerWithItsBox() throws Exception {
        GraphView r = read("<graphml xmlns='http://graphml.graphdrawing.org/xmlns' xmlns:y='http://www.yworks.com/xml/graphml'>"
                + "<key id='d0' for='node' yfiles.type='nodegraphics'/><graph id='G' edgedefault='directed'>"
                + "<node id='n0'><data key='d0'><y:StrangeNode><y:Geometry x='5' y='6' width='70' height='30'/>"
                + "<y:Fill color='#00FF00'/></y:StrangeNode></data></node></graph></graphml>");
        NodeComponent c = r.getNodeRealizer(r.firstNode());
        // An unknown realizer element falls back to the view's default realizer class, yet its
        // geometry and fill are still read.
        assertEquals(r.getDefaultNodeRealizer().getClass(), c.getClass());
        assertEquals(List.of(5.0, 6.0, 70.0, 30.0), box(c));
        assertEquals(Color.green, c.getFillColor());
    }
}
