package com.zendeno.frontend.heap.biggest;

import com.zendeno.frontend.common.detail.tree.DetailProvider;

import org.junit.jupiter.api.Test;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.tree.DefaultMutableTreeNode;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The cutoff node of the biggest objects: placed in the tree it knows its depth, which its tool tip
 * tells, and it is exported as a "cutoff" element with its count and sizes.
 */
class CutoffNodeTest {

    @Test
    void depthShownAndExported() {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode();
        DefaultMutableTreeNode object = new DefaultMutableTreeNode();
        root.add(object);
        CutoffNode cutoff = new CutoffNode("Another 12 instances", 12, 4096, 512);
        object.add(cutoff);

        assertTrue(cutoff.getDescription().endsWith("<br>Depth: 2 levels"));

        DetailProvider provider = cutoff;
        Map<String, String> details = new LinkedHashMap<>();
        provider.fillDetails(details);
        assertEquals("cutoff", provider.getDetailKey());
        assertEquals(Map.of("objectCount", "12", "totalSizeBytes", "4096", "maximumSingleSizeBytes", "512"), details);
    }
}
