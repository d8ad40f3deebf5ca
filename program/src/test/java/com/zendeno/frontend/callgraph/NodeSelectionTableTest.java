package com.zendeno.frontend.callgraph;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zendeno.core.callgraph.NodeData;
import com.zendeno.core.settings.profiling.ThreadStatus;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class NodeSelectionTableTest {

    @Test
    void largestTotalFirstFilteredByNameAndSelectedThroughFilter() {
        // Only the fifth argument orders the table: 9000, 5000 and 2500 give write, run, parse.
        NodeData run = new NodeData(1L, "com.example.Worker.run()", 3, 100, 5000);
        NodeData parse = new NodeData(2L, "com.example.Parser.parse(String)", 40, 900, 2500);
        NodeData write = new NodeData(3L, "com.example.Writer.write()", 7, 1200, 9000);
        // The supplied thread status names the total column, as in "Total time (" + label + ")".
        NodeSelectionTable table = new NodeSelectionTable(() -> ThreadStatus.RUNNING);
        table.setNodes(Arrays.asList(run, parse, write));

        assertEquals(Arrays.asList(write, run, parse), table.getNodes());
        assertEquals("Total time (" + ThreadStatus.RUNNING.getLabel() + ")", table.getColumnName(2));
        // A total of 9000 is shown as "9 ms".
        assertEquals("9 ms", table.getValueAt(0, 2));

        // Surrounding spaces and case do not matter: " PARSER " still finds Parser.parse.
        table.setFilterText(" PARSER ");
        assertEquals(Arrays.asList(parse), table.getNodes());
        // Row 0 is a row of the filtered view, so the selection must map through to parse.
        table.setRowSelectionInterval(0, 0);
        assertArrayEquals(new NodeData[] {parse}, table.getSelectedNodes());

        table.setFilterText("");
        assertEquals(3, table.getRowCount());
    }
}
