package com.zendeno.frontend.heapwalker.references.tree.outgoing;

import com.zendeno.core.model.InstanceObject;
import com.zendeno.core.model.ObjectReference;
import com.zendeno.frontend.common.detail.tree.DetailProvider;

import org.junit.jupiter.api.Test;

import java.awt.Component;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * An element of a primitive array in the outgoing references tree: it is exported as its own
 * element with index and value, and drawn as "[index] = value". A reference that dominates its
 * object (its only reference) sorts before one that does not.
 */
class FieldNodeRendererTest {

    @Test
    void elementExportedAndDrawn() throws Exception {
        FieldNodeRenderer node = new FieldNodeRenderer(3, 42);
        DetailProvider provider = node;
        Map<String, String> details = new LinkedHashMap<>();
        provider.fillDetails(details);
        assertEquals("primitiveArrayData", provider.getDetailKey());
        assertEquals(Map.of("index", "3", "value", "42"), details);
        assertFalse(node.isObjectBacked());

        SwingUtilities.invokeAndWait(() -> {
            Component c = new IndexedValueRenderer().getTreeCellRendererComponent(new JTree(), node, false, false, true, 0, false);
            assertEquals("[3] = 42", ((JLabel) c).getText());
        });
    }

    @Test
    void dominatingReferenceSortsFirst() {
        InstanceObject dominated = new InstanceObject(null, null) {
            @Override
            public int getIncomingCount() {
                return 1;
            }
        };
        OutgoingReferenceNode dominating = new OutgoingReferenceNode(dominated, new ObjectReference(1L), null);
        OutgoingReferenceNode shared = new OutgoingReferenceNode(new InstanceObject(null, null), new ObjectReference(2L), null);
        assertTrue(dominating.compareWith(shared) < 0);
        assertTrue(shared.compareWith(dominating) > 0);
    }
}
