/*
 * Copies the nodes of each layer of a source LayerGraph into the layer of a target LayerGraph a
 * fixed number of layers away, creating target layers as needed. applyRouting turns the alignment
 * byte into that offset and an append choice and calls shiftLayer. shiftLayer first inserts layers
 * at the front for a negative offset. It then walks the source layers in order, growing the target
 * until the index exists and adding the nodes after or before the target layer's own nodes.
 */
package app.layout.hier;

import app.base.ListCursor;
import app.base.Node2;
import app.base.NodeList2;
import app.graph.LayoutGraph;

/**
 * Merges the layers of one layer structure into another at an offset chosen by the alignment.
 */
public class PortAlignment implements RoutingApplier {
    public static final byte ALIGN_START = 0;
    public static final byte ALIGN_CENTER = 1;
    public static final byte ALIGN_TOP = 18;
    public static final byte ALIGN_BOTTOM = 34;
    public static final byte ALIGN_END = 66;
    public static final byte ALIGN_LEFT = 19;
    public static final byte ALIGN_RIGHT = 35;
    public static final byte ALIGN_JUSTIFY = 67;
    /**
     * Chooses offset and side in applyRouting; the no-argument constructor uses 18, which means
     * offset 0 with nodes appended.
     */
    private byte alignment;

    public PortAlignment() {
        this((byte) 18);
    }

    public PortAlignment(byte alignment) {
        this.alignment = alignment;
    }

    public byte getAlignment() {
        return this.alignment;
    }

    public void setAlignment(byte alignment) {
        this.alignment = alignment;
    }

    @Override
    public void applyRouting(LayoutGraph graph, GraphMapper mapper, LayerGraph source, LayerGraph target) {
        int flag = Constants.FLAG;
        // Offsets by alignment: 1 uses minus the source size, placing the source above the target.
        // 18 and 19 start at layer 0, 34 and 35 end at the target's last layer, and 66 and 67
        // centre, with integer division rounding toward 0. Any other value starts after the
        // target's last layer. 19, 35 and 67 prepend and the rest append. E.g. target 5 and source
        // 2: 34 gives 3, 66 gives 1.
        switch (this.getAlignment()) {
            default:
                this.shiftLayer(source, target, target.size(), true);
                if (flag == 0) {
                    return;
                }
            case 1:
                this.shiftLayer(source, target, -source.size(), true);
                if (flag == 0) {
                    return;
                }
            case 18:
                this.shiftLayer(source, target, 0, true);
                if (flag == 0) {
                    return;
                }
            case 19:
                this.shiftLayer(source, target, 0, false);
                if (flag == 0) {
                    return;
                }
            case 34:
                this.shiftLayer(source, target, target.size() - source.size(), true);
                if (flag == 0) {
                    return;
                }
            case 35:
                this.shiftLayer(source, target, target.size() - source.size(), false);
                if (flag == 0) {
                    return;
                }
            case 66:
                this.shiftLayer(source, target, (target.size() - source.size()) / 2, true);
                if (flag == 0) {
                    return;
                }
            case 67:
                this.shiftLayer(source, target, (target.size() - source.size()) / 2, false);
        }
    }

    /**
     * Moves the nodes of every source layer into the target layer at the given offset,
     * adding missing target layers first. Nodes are appended if requested, else prepended.
     */
    private void shiftLayer(LayerGraph source, LayerGraph target, int offset, boolean append) {
        int flag = Constants.FLAG;
        int index = 0;

        // A negative offset adds that many target layers at the front, copying the states of the
        // first source layers, and is counted up to 0, so source layer i then lands on target
        // layer i.
        while (offset < 0) {
            target.insert(source.getNode(index).getState(), index++);
            ++offset;
            if (flag != 0) {
                break;
            }
        }

        int layerIndex = 0;
        while (layerIndex < source.size()) {
            LayerNodeInfo sourceLayer = source.getNode(layerIndex);
            int targetIndex = layerIndex + offset;

            while (true) {
                // Target layers are added at the end, with the source layer's state, until the
                // wanted index exists; the loop re-checks the size after each insert.
                if (target.size() <= targetIndex) {
                    target.insert(sourceLayer.getState(), target.size());
                    if (flag != 0) {
                        break;
                    }

                    continue;
                }

                LayerNodeInfo targetLayer = target.getNode(targetIndex);
                copy:
                {
                    moved:
                    {
                        // Appending adds the source nodes first to last after the target layer's
                        // own nodes.
                        if (append) {
                            for (ListCursor cell = sourceLayer.getNodes().firstCursor(); cell != null; cell = cell.next()) {
                                targetLayer.addNode((Node2) cell.current());
                                if (flag != 0) {
                                    break copy;
                                }
                            }
                            break moved;
                        }

                        NodeList2 targetNodes = targetLayer.getNodes();

                        // Prepending walks the source from its end and, after each add, moves the
                        // target's last cell to the front. If addNode appends, [a,b] into [x]
                        // gives [b,x] and then [a,b,x], keeping the source order ahead of the
                        // target's nodes.
                        for (ListCursor cell = sourceLayer.getNodes().lastCursor(); cell != null; cell = cell.prev()) {
                            targetLayer.addNode((Node2) cell.current());
                            ListCursor last = targetNodes.lastCursor();
                            targetNodes.unlink(last);
                            targetNodes.linkFirst(last);
                            if (flag != 0) {
                                break copy;
                            }
                        }
                    }
                    // The layer index advances only after the target layer existed and received
                    // its nodes.
                    ++layerIndex;
                }

                if (flag != 0) {
                    return;
                }
                break;
            }
        }

    }
}
