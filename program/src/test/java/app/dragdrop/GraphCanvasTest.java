package app.dragdrop;

import app.base.Edge;
import app.base.Node2;
import app.base.NodeCursor;
import app.editor.PointerEvent;
import app.editor.select.SelectTool;
import app.editor.select.Way;
import app.geom.NodeLabelData;
import app.geom.Point2D2;
import org.junit.jupiter.api.Test;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JSlider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A graph on a canvas, as the user sees and handles it: painted at a zoom and view point, hit
 * tests, the mouse through the canvas's modes (resize, edit), the navigation component's zoom and
 * the clipboard. Runs headless: the canvas component gets a size and is painted into an image.
 */
class GraphCanvasTest {

    private final GraphView graph = new GraphView();
    private final GraphCanvas canvas = new GraphCanvas(graph);
    /**
     * a's box spans x 30..70 and y 40..60. b's spans 135..165 and 85..115. The drags below start
     * at these corners.
     */
    private final Node2 a = node(50, 50, 40, 20), b = node(150, 100, 30, 30);

    GraphCanvasTest() {
        // Without a size the component would paint nothing. At 200 by 150, center (100, 75) is the
        // middle of the view.
        canvas.getCanvasComponent().setSize(200, 150);
        graph.getNodeRealizer(a).setFillColor(Color.red);
        graph.getNodeRealizer(b).setFillColor(Color.blue);
    }

    private Node2 node(double cx, double cy, double w, double h) {
        Node2 n = graph.createNode();
        graph.setNodeSize(n, w, h);
        graph.setNodeCenter(n, cx, cy);
        return n;
    }

    private int pixel(BufferedImage img, double worldX, double worldY) {
        // The mask drops the alpha byte, so colors compare as plain RGB.
        return img.getRGB(canvas.toViewX(worldX), canvas.toViewY(worldY)) & 0xffffff;
    }

    private BufferedImage paint() {
        JComponent c = canvas.getCanvasComponent();
        BufferedImage img = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        c.paint(g);
        g.dispose();
        return img;
    }

    /** A mouse event on the canvas component at the view point of the world point (x, y). */
    private void mouse(int id, double x, double y, int modifiers) {
        JComponent c = canvas.getCanvasComponent();
        // Points are given in world coordinates and converted here, so the tests hold at any zoom.
        c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), modifiers, canvas.toViewX(x), canvas.toViewY(y),
                1, false, MouseEvent.BUTTON1));
    }

    private void drag(double fromX, double fromY, double toX, double toY) {
        mouse(MouseEvent.MOUSE_PRESSED, fromX, fromY, InputEvent.BUTTON1_DOWN_MASK);
        // One step halfway gives the modes a drag between press and release.
        mouse(MouseEvent.MOUSE_DRAGGED, (fromX + toX) / 2, (fromY + toY) / 2, InputEvent.BUTTON1_DOWN_MASK);
        mouse(MouseEvent.MOUSE_DRAGGED, toX, toY, InputEvent.BUTTON1_DOWN_MASK);
        mouse(MouseEvent.MOUSE_RELEASED, toX, toY, 0);
    }

    private void click(double x, double y) {
        mouse(MouseEvent.MOUSE_PRESSED, x, y, InputEvent.BUTTON1_DOWN_MASK);
        mouse(MouseEvent.MOUSE_RELEASED, x, y, 0);
    }

    private static <T extends Component> T find(Class<T> type, Component c, String tip) {
        // A null tip matches any component of the type. The search is depth first and returns the
        // first match.
        if (type.isInstance(c) && (tip == null || tip.equals(((JComponent) c).getToolTipText()))) return type.cast(c);
        for (Component child : c instanceof Container ? ((Container) c).getComponents() : new Component[0]) {
            T found = find(type, child, tip);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    void paintsTheNodesWhereTheZoomAndViewPointPutThem() {
        canvas.setZoom(1.2);
        canvas.setCenter(100, 75);
        BufferedImage img = paint();
        assertEquals(Color.red.getRGB() & 0xffffff, pixel(img, 50, 50));
        assertEquals(Color.blue.getRGB() & 0xffffff, pixel(img, 150, 100));
        assertEquals(0xffffff, pixel(img, 100, 40));
        // the view point is the world point at the upper left corner
        assertEquals(100 - 100 / 1.2, canvas.toWorldX(0), 1e-9);
        assertEquals(75 - 75 / 1.2, canvas.toWorldY(0), 1e-9);
    }

    @Test
    void hitTestAtANodeCentreGivesThatNodeTopmostFirst() {
        assertSame(a, canvas.getHitInfo(50, 50, 1, true).getHitNode());
        assertSame(b, canvas.getHitInfo(150, 100, 1, true).getHitNode());
        assertNull(canvas.getHitInfo(100, 140, 1, true).getHitNode());
        Node2 over = node(55, 50, 30, 30);
        // The node created last lies on top and wins where boxes overlap.
        assertSame(over, canvas.getHitInfo(50, 50, 1, true).getHitNode());
        Edge e = graph.createEdge(a, b);
        // (100, 75) is the midpoint of the straight edge from (50, 50) to (150, 100).
        assertSame(e, canvas.getHitInfo(100, 75, 1 << GraphElement.EDGE, true).getHitEdge());
    }

    @Test
    void resizeModeDragsTheLowerRightHandleOfASelectedNode() {
        ResizeNodesMode mode = new ResizeNodesMode();
        canvas.addViewMode(mode);
        graph.setSelected(a, true);
        // (70, 60) is a's lower right corner. Moving it by (20, 10) gives 60 by 30, and the upper
        // left stays at (30, 40).
        drag(70, 60, 90, 70);
        NodeComponent r = graph.getRealizer(a);
        assertEquals(60, r.getWidth(), 1e-9);
        assertEquals(30, r.getHeight(), 1e-9);
        assertEquals(30, r.getX(), 1e-9);
        assertEquals(40, r.getY(), 1e-9);
        assertFalse(mode.isEditing());
        // an unselected node keeps its size, and a second resize of the same node works too
        drag(160, 110, 180, 130);
        assertEquals(30, graph.getRealizer(b).getWidth(), 1e-9);
        // (30, 40) is a's upper left corner. Dragging it 10 left widens a to 70 and moves x to 20.
        drag(30, 40, 20, 40);
        assertEquals(70, r.getWidth(), 1e-9);
        assertEquals(20, r.getX(), 1e-9);
    }

    @Test
    void resizeModeStopsAtAMaximumSizeThatHasNoMinimum() {
        canvas.addViewMode(new ResizeNodesMode());
        NodeComponent r = graph.getRealizer(a);
        // No minimum, and a maximum of 50 by 25. The 60 by 30 the drag asks for is cut to that,
        // with the upper left kept.
        r.setSizeConstraints(new SizeConstraints(null, new NodeLabelData(50, 25)));
        graph.setSelected(a, true);
        drag(70, 60, 90, 70);
        assertEquals(50, r.getWidth(), 1e-9);
        assertEquals(25, r.getHeight(), 1e-9);
        assertEquals(30, r.getX(), 1e-9);
        assertEquals(40, r.getY(), 1e-9);
    }

    @Test
    void navigationComponentZoomsTheCanvas() {
        NavigationComponent nav = new NavigationComponent(canvas);
        find(JButton.class, nav, "Zoom In").doClick();
        // One step zooms by a factor of 1.1, and Zoom Out undoes it.
        assertEquals(1.1, canvas.getZoom(), 1e-9);
        find(JButton.class, nav, "Zoom Out").doClick();
        assertEquals(1.0, canvas.getZoom(), 1e-9);
        JSlider slider = find(JSlider.class, nav, null);
        slider.setValue(100);
        assertEquals(10, canvas.getZoom(), 1e-9);
        // a zoom set elsewhere moves the slider
        canvas.setZoom(0.5);
        // Both points fit a slider value of 100·log10(zoom): 100 at 10, and −30 at 0.5.
        assertEquals(-30, slider.getValue());
    }

    @Test
    void editModeSelectsMovesAndDrawsEdges() {
        canvas.addViewMode(new EditMode());
        click(50, 50);
        assertTrue(graph.isSelected(a));
        // The drag starts at a's center, so the center ends where the pointer does.
        drag(50, 50, 70, 60);
        assertEquals(new Point2D2(70, 60), graph.getCenter(a));
        // a drag from a node that is not selected draws an edge to the node it ends on
        drag(150, 100, 70, 60);
        assertEquals(1, graph.edgeCount());
        Edge e = graph.firstEdge();
        assertSame(b, e.source());
        assertSame(a, e.target());
        // a click on empty space clears the selection
        click(110, 20);
        assertFalse(graph.isSelected(a));
    }

    @Test
    void clipboardPastesTheSelectionAndSelectsWhatItPasted() {
        graph.createEdge(a, b);
        graph.setSelected(a, true);
        graph.setSelected(b, true);
        ClipboardActions clipboard = new ClipboardActions(canvas);
        assertTrue(clipboard.getCopyAction().isEnabled());
        clipboard.getCopyAction().actionPerformed(new ActionEvent(this, 0, "copy"));
        clipboard.getPasteAction().actionPerformed(new ActionEvent(this, 0, "paste"));
        // The two nodes and the edge between them are copied: 4 nodes and 2 edges.
        assertEquals(4, graph.nodeCount());
        assertEquals(2, graph.edgeCount());
        assertFalse(graph.isSelected(a));
        int selected = 0;
        for (NodeCursor nc = graph.selectedNodes(); nc.ok(); nc.next()) {
            selected++;
            assertNotEquals(a, nc.node());
            assertNotEquals(b, nc.node());
        }
        assertEquals(2, selected);
        // The pasted edge comes second in the edge array.
        assertTrue(graph.isEdgeSelected(graph.getEdgeArray()[1]));
        assertFalse(graph.isEdgeSelected(graph.firstEdge()));
        // pasted one grid step down and right of the copied nodes
        Node2 copyOfA = canvas.getHitInfo(75, 65, 1, true).getHitNode();
        assertTrue(copyOfA != null && copyOfA != a);
        assertEquals(new Point2D2(60, 60), graph.getCenter(copyOfA));
    }

    @Test
    void labelToolDragsANodeLabelToTheNearestPlaceItsModelOffers() {
        NodeLabel label = graph.getRealizer(a).getLabel();
        label.setText("A");
        // Before any placement the label sits at its node's center.
        Point2D2 before = label.getBox().getCenter();
        assertEquals(new Point2D2(50, 50), before);
        canvas.addViewMode(new SelectionTool(canvas));
        drag(50, 50, 20, 30);
        Point2D2 after = label.getBox().getCenter();
        assertTrue(after.x < 50 && after.y < 50, "moved to a place above left: " + after);
        assertEquals(Label.MODEL, label.getState());
        // the nearest place is the upper left corner outside the node
        assertEquals(30, label.getBox().getBoundingBox().x + label.getBox().getBoundingBox().width, 5);
    }

    @Test
    void labelToolKeepsTheLabelUnderThePointerWhileDragging() {
        NodeLabel label = graph.getRealizer(a).getLabel();
        label.setText("A");
        canvas.addViewMode(new SelectionTool(canvas));
        mouse(MouseEvent.MOUSE_PRESSED, 50, 50, InputEvent.BUTTON1_DOWN_MASK);
        mouse(MouseEvent.MOUSE_DRAGGED, 45, 45, InputEvent.BUTTON1_DOWN_MASK);
        // The press was at the label's center, so the center follows the pointer exactly, from 50
        // to 40.
        mouse(MouseEvent.MOUSE_DRAGGED, 40, 40, InputEvent.BUTTON1_DOWN_MASK);
        assertEquals(new Point2D2(40, 40), label.getBox().getCenter());
        mouse(MouseEvent.MOUSE_RELEASED, 40, 40, 0);
    }

    @Test
    void tableToolSelectsColumnsAndRowsByTheirHeaders() {
        Way table = new Way();
        Way.Shape2 shape = table.getShape();
        Way.StartPoint column = shape.getLastColumn(), second = shape.getLastColumn();
        Way.EndPoint row = shape.getLastRow(), lower = shape.getLastRow();
        assertEquals(160, table.getWidth(), 1e-9);
        table.setLocation(300, 0);
        graph.createNode(table);
        SelectTool tool = new SelectTool();
        tool.setView(canvas);

        // The table is placed at x 300, so x 420 is 120 into its 160 width.
        PointerEvent onSecondHeader = new PointerEvent(null, 420, 10);
        assertTrue(tool.canHandle(onSecondHeader));
        tool.handleRelease(onSecondHeader);
        assertEquals(List.of(second), shape.getStartPoints());

        // Selecting a row clears the column selection.
        PointerEvent onLowerHeader = new PointerEvent(null, 305, 90);
        tool.handleRelease(onLowerHeader);
        assertTrue(shape.getStartPoints().isEmpty());
        assertEquals(List.of(lower), shape.getEndPoints());
        assertFalse(column.isSelected() || row.isSelected());

        // the table's body is left to the other tools
        assertFalse(tool.canHandle(new PointerEvent(null, 350, 90)));
    }
}
