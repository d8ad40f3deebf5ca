package com.zendeno.frontend.views.mbean.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welneria.framework.gui.quicksearch.QuickSearchMode;
import com.welneria.framework.gui.quicksearch.QuickSearchSnapshot;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeModel;

import org.junit.jupiter.api.Test;

class MBeanTreeTest {

    @Test
    void quickSearchSelectsTheNextMatchingMBeanAroundTheEnd() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            RootNode root = new RootNode();
            GroupNode domain = new GroupNode("java.lang");
            root.add(domain);
            domain.add(new ObjectNameNode("java.lang:type=MemoryPool,name=Metaspace", "Metaspace"));
            domain.add(new ObjectNameNode("java.lang:type=Memory", "Memory"));
            domain.add(new ObjectNameNode("java.lang:type=Threading", "Threading"));
            MBeanTree tree = new MBeanTree();
            tree.setModel(new DefaultTreeModel(root));
            // Row 0 is the domain; expanding it makes the three MBeans rows the search walks.
            // "mem" matches the tag Memory, so case is ignored here.
            tree.expandRow(0);

            // rows: java.lang, Metaspace, Memory, Threading; matched on the shown tag
            assertTrue(tree.search(new QuickSearchSnapshot("mem", false, false), QuickSearchMode.QUICKSEARCH_NORMAL));
            assertEquals("java.lang:type=Memory", selectedName(tree));
            // The search starts after the selection, Memory. Threading and java.lang have no "ta",
            // so it wraps past the end to Metaspace.
            assertTrue(tree.search(new QuickSearchSnapshot("ta", false, false), QuickSearchMode.QUICKSEARCH_NORMAL));
            assertEquals("java.lang:type=MemoryPool,name=Metaspace", selectedName(tree));
            // Searching backwards from Metaspace, the row before it, java.lang, already contains
            // "a".
            assertTrue(tree.search(new QuickSearchSnapshot("a", false, false), QuickSearchMode.QUICKSEARCH_PREVIOUS));
            assertEquals("java.lang", ((MBeanTreeNode) tree.getSelectionPath().getLastPathComponent()).getName());
            // the object name is not searched, only what the row shows
            assertFalse(tree.search(new QuickSearchSnapshot("type=", false, false), QuickSearchMode.QUICKSEARCH_NORMAL));
        });
    }

    private static String selectedName(MBeanTree tree) {
        return ((ObjectNameNode) tree.getSelectionPath().getLastPathComponent()).getObjectName();
    }
}
