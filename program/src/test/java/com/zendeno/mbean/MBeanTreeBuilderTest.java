package com.zendeno.mbean;

import com.zendeno.frontend.views.mbean.tree.GroupNode;
import com.zendeno.frontend.views.mbean.tree.ObjectNameNode;
import com.zendeno.frontend.views.mbean.tree.RootNode;
import org.junit.jupiter.api.Test;

import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;
import javax.management.openmbean.OpenMBeanOperationInfoSupport;
import javax.management.openmbean.OpenMBeanParameterInfo;
import javax.management.openmbean.SimpleType;
import java.util.Arrays;
import java.util.HashSet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

/**
 * The MBean view's tree as built from object names, and the result types of operations.
 */
class MBeanTreeBuilderTest {

    /**
     * This factory builds the real node classes and leaves labels unformatted, so tags compare as
     * plain strings.
     */
    private static class Factory implements MBeanNodeFactory {
        public TreeNodeModel createRootView() {
            return new RootNode();
        }

        public TreeNodeModel createNodeFor(String path) {
            return new GroupNode(path);
        }

        public TreeNodeModel createNode(String path, String lastElement) {
            return new ObjectNameNode(path, lastElement);
        }

        public String formatLabel(String tag, String label) {
            return label;
        }
    }

    @Test
    void namesAreGroupedByDomainAndKeyValues() {
        // A HashSet has no order, so the order checked below comes from the builder. The quoted
        // value holds a comma that must not split the key list.
        HashSet<String> names = new HashSet<String>(Arrays.asList(
            "java.lang:type=MemoryPool,name=Eden", "java.lang:type=MemoryPool,name=\"Old,Gen\"",
            "java.lang:type=Runtime", "app:type=Cache"));

        // An empty filter keeps every name.
        RootNode root = MBeanTreeBuilder.build(names, new Factory(), "", null);

        assertEquals(2, root.getChildCount());
        GroupNode app = (GroupNode) root.getChildAt(0);
        GroupNode lang = (GroupNode) root.getChildAt(1);
        assertEquals("app", app.getName());
        assertEquals("Cache", ((ObjectNameNode) app.getChildAt(0)).getTag());
        GroupNode pools = (GroupNode) lang.getChildAt(0);
        assertEquals("MemoryPool", pools.getName());
        // Children are sorted: '"' sorts before 'E', so the quoted "Old,Gen" pool comes before
        // Eden, and "app" before "java.lang".
        assertEquals("java.lang:type=MemoryPool,name=\"Old,Gen\"", ((ObjectNameNode) pools.getChildAt(0)).getObjectName());
        assertEquals("\"Old,Gen\"", ((ObjectNameNode) pools.getChildAt(0)).getTag());
        assertEquals("Runtime", ((ObjectNameNode) lang.getChildAt(1)).getTag());

        // "EDEN" matches "Eden" regardless of case. Only the groups on its path stay: one domain,
        // one type group, one leaf.
        RootNode filtered = MBeanTreeBuilder.build(names, new Factory(), "EDEN", null);
        assertEquals(1, filtered.getChildCount());
        assertEquals(1, filtered.getChildAt(0).getChildAt(0).getChildCount());
    }

    @Test
    void returnTypesOfOperations() {
        // Plain type names such as "void" and "int" map to their SimpleType.
        assertEquals(SimpleType.VOID, OpenTypes.getReturnType(new MBeanOperationInfo("gc", "", new MBeanParameterInfo[0], "void", MBeanOperationInfo.ACTION)));
        assertEquals(SimpleType.INTEGER, OpenTypes.getReturnType(new MBeanOperationInfo("count", "", new MBeanParameterInfo[0], "int", MBeanOperationInfo.INFO)));
        assertEquals(SimpleType.DATE, OpenTypes.getReturnType(new OpenMBeanOperationInfoSupport("time", "time", new OpenMBeanParameterInfo[0], SimpleType.DATE, MBeanOperationInfo.INFO)));
        // A type name with no open type, such as java.util.List, gives null.
        assertNull(OpenTypes.getReturnType(new MBeanOperationInfo("list", "", new MBeanParameterInfo[0], "java.util.List", MBeanOperationInfo.INFO)));
    }
}
