package com.zendeno.core.tree;

import com.zendeno.core.model.CallNode;
import com.zendeno.core.model.ClassDescriptor;
import com.zendeno.core.model.FilterAction;
import com.zendeno.core.model.InvocationFilter;
import com.zendeno.core.model.InvocationFilter.ProfileTreeData;
import com.zendeno.core.model.InvocationNode;
import com.zendeno.core.model.MatchMode;
import com.zendeno.core.model.MethodInfo;
import com.zendeno.core.model.MethodMatcher;
import com.zendeno.core.model.NodeBase;
import com.zendeno.core.model.filter.FilterSet;
import com.zendeno.core.snapshot.MethodLookup;
import com.zendeno.core.util.collections.maps.IdIndex;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Call trees as the agent sends them (NodeBase nodes keyed by method id and line, with inclusive
 * times and counts), rebuilt by the core's tree classes as the CPU views ask for them.
 */
class CallTreeTest {
    /**
     * Method ids; the root of every tree uses id 0.
     */
    private static final long MAIN = 1, RUN = 2, WORK = 3, CALC = 4, LIST = 5, MAP = 6;

    /**
     * Line is stored as a short, so callers must keep it in that range.
     */
    private static NodeBase node(long id, int line, long time, int count, NodeBase... children) {
        NodeBase node = new NodeBase();
        ProfileTreeData data = node.ensureData().getData();
        data.setId(id);
        data.setLine((short) line);
        data.setValue(time);
        data.setCount(count);
        for (NodeBase child : children) {
            node.addChild(child);
        }
        return node;
    }

    private static InvocationFilter child(InvocationFilter node, long id) {
        for (int i = 0; i < node.getChildCount(); i++) {
            if (node.getChild(i).getData().getId() == id) {
                return node.getChild(i);
            }
        }
        return null;
    }

    private static void assertValues(InvocationFilter node, long time, int count) {
        assertNotNull(node);
        assertEquals(time, node.getData().getTime(), "time of " + node.getData());
        assertEquals(count, node.getData().getCount(), "count of " + node.getData());
    }

    @Test
    void mergesTheTreesOfTwoThreadsSummingCountsAndTimes() {
        // Each RUN child of the root is one thread's tree; merging joins equal id and line paths.
        NodeBase threads = node(0, 0, 0, 0,
            node(RUN, 0, 100, 2, node(WORK, 4, 60, 2)),
            node(RUN, 0, 50, 1, node(WORK, 4, 30, 1), node(CALC, 7, 10, 1)));

        TreeMerger.MergeResult result = TreeMerger.merge(threads, null, (short) 0, false, false);

        // 0 here, against 1 in the recursive case below.
        assertEquals(0, result.getCount());
        assertTrue(result.getTree() instanceof CallNode);
        assertEquals(1, result.getTree().getChildCount());
        InvocationFilter run = child(result.getTree(), RUN);
        // 100+50 and 2+1; WORK below gets 60+30 and 2+1.
        assertValues(run, 150, 3);
        assertEquals(2, run.getChildCount());
        assertValues(child(run, WORK), 90, 3);
        assertValues(child(run, CALC), 10, 1);
        // the input is left as it was
        assertValues(threads.getChild(0), 100, 2);
    }

    @Test
    void foldsARecursiveCallIntoItsAncestor() {
        NodeBase tree = node(0, 0, 0, 0,
            node(RUN, 0, 100, 1, node(WORK, 0, 80, 1, node(RUN, 0, 50, 1, node(CALC, 0, 20, 1)))));

        TreeMerger.MergeResult result = TreeMerger.merge(tree, null, (short) 0, false, false);

        assertEquals(1, result.getCount());
        CallNode run = (CallNode) child(result.getTree(), RUN);
        CallNode.CallNodeInfo info = run.getCallInfo();
        // The outer call plus the folded one gives count 2. The time stays at 100, as the inner 50
        // is already inside it.
        assertEquals(2, info.getCount());
        assertEquals(100, info.getTime());
        assertEquals(1, info.getRecursionCount());
        assertEquals(2, info.getMergedStackCount());
        assertEquals(50, info.getMovedValue());
        assertEquals(1, info.getMovedCount());
        // the recursive call's callees hang below the ancestor, the call itself stays as a marker
        assertValues(child(run, CALC), 20, 1);
        CallNode work = (CallNode) child(run, WORK);
        // inclusive times: the folded call's time is summed up on the path to the ancestor
        assertEquals(130, work.getCallInfo().getTime());
        assertEquals(1, work.getCallInfo().getCount());
        CallNode marker = (CallNode) child(work, RUN);
        assertEquals(1, marker.getCallInfo().getCount());
        assertEquals(50, marker.getCallInfo().getTime());
        assertEquals(0, marker.getChildCount());
        assertSame(run, work.getParentNode());
    }

    @Test
    void clearsTheMethodOfTheSelectedThreadsNode() {
        // The mapped thread status goes into the line of thread node 77.
        short type = TreeUtils.mapThreadStatus((short) 1);
        NodeBase thread = node(77, type, 40, 1, node(RUN, 0, 40, 1));

        // The id is cleared to 0 only when the status passed matches the one mapped into the line;
        // with status 2 it stays 77.
        TreeMerger.MergeResult result = TreeMerger.merge(thread, 77L, (short) 1, false, false);
        assertEquals(Long.valueOf(0), result.getTree().getData().getId());
        result = TreeMerger.merge(thread, 77L, (short) 2, false, false);
        assertEquals(Long.valueOf(77), result.getTree().getData().getId());
    }

    @Test
    void prunerRemovesMethodsAndSubTreesWithTheirTotals() {
        NodeBase tree = node(0, 0, 130, 5,
            node(RUN, 0, 130, 5,
                node(WORK, 3, 60, 2, node(CALC, 1, 20, 1)),
                node(LIST, 4, 30, 1),
                node(MAP, 5, 10, 1)));
        FilterSet filter = new FilterSet();
        filter.addInvocationId(WORK);
        filter.addInvocations(Arrays.asList(new InvocationNode(RUN, (short) 0), new InvocationNode(MAP, (short) 5)));

        InvocationFilter pruned = TreePruner.applyFilter(tree, filter, true, true);

        assertNotSame(tree, pruned);
        assertValues(pruned, 60, 2);
        InvocationFilter run = child(pruned, RUN);
        assertValues(run, 60, 2);
        assertEquals(1, run.getChildCount());
        assertValues(child(run, LIST), 30, 1);
        // counts stay where only times are applied
        InvocationFilter timesOnly = TreePruner.applyFilter(tree, filter, false, true);
        assertValues(child(timesOnly, RUN), 60, 5);
        // An empty filter returns the input itself, not a copy.
        assertSame(tree, TreePruner.applyFilter(tree, new FilterSet(), true, true));
    }

    @Test
    void prunerFiltersATreeWhoseRootCarriesNoData() {
        // A root with no data must not break pruning: RUN keeps 100-60 = 40 and 2-1 = 1.
        NodeBase tree = new NodeBase();
        tree.addChild(node(RUN, 0, 100, 2, node(WORK, 3, 60, 1), node(LIST, 4, 30, 1)));
        FilterSet filter = new FilterSet();
        filter.addInvocationId(WORK);

        InvocationFilter run = child(TreePruner.applyFilter(tree, filter, true, true), RUN);

        assertValues(run, 40, 1);
        assertEquals(1, run.getChildCount());
    }

    @Test
    void mergedCalleesOfAMethodCalledAtTwoPlaces() {
        NodeBase tree = node(0, 0, 100, 3,
            node(MAIN, 0, 60, 1, node(CALC, 12, 30, 1, node(LIST, 3, 10, 1))),
            node(RUN, 0, 40, 2, node(CALC, 20, 20, 2, node(LIST, 3, 5, 1), node(MAP, 4, 3, 1))));

        ResultBuilder.MergeSummary summary = ResultBuilder.buildSummary(tree, CALC, true, false);

        assertEquals(2, summary.getMatchCount());
        NodeBase merged = summary.getTree();
        assertEquals(1, merged.getChildCount());
        InvocationFilter calc = merged.getChild(0);
        assertEquals(0, calc.getData().getLine());
        assertValues(calc, 50, 3);
        assertValues(child(calc, LIST), 15, 2);
        assertValues(child(calc, MAP), 3, 1);
        assertNotNull(summary.getMeta());
    }

    @Test
    void mergedCallersPutTheAncestorsOfEachMatchBelowIt() {
        NodeBase tree = node(0, 0, 100, 3,
            node(MAIN, 0, 60, 1, node(CALC, 12, 30, 1)),
            node(RUN, 0, 40, 2, node(WORK, 2, 35, 2, node(CALC, 20, 20, 2))));

        // Ancestors carry the match's values, not their own: MAIN gets CALC's 30, and WORK and RUN
        // get 20.
        MergedTreeBuilder.AnnotatedResult result = MergedTreeBuilder.buildByKey(tree, CALC, true);

        assertEquals(2, result.getNodeCount());
        InvocationFilter calc = result.getTree().getChild(0);
        assertValues(calc, 50, 3);
        assertValues(child(calc, MAIN), 30, 1);
        InvocationFilter work = child(calc, WORK);
        assertValues(work, 20, 2);
        assertValues(child(work, RUN), 20, 2);
    }

    @Test
    void compactionCollapsesTheReservedNodeTypesOfAMethod() {
        NodeBase tree = node(0, 0, 30, 3,
            node(RUN, 0, 30, 3, node(CALC, -300, 10, 1), node(CALC, -301, 5, 1), node(CALC, 3, 7, 1)));

        InvocationFilter compacted = TreeUtils.compact(tree, false);

        assertNotSame(tree, compacted);
        InvocationFilter run = compacted.getChild(0);
        assertEquals(2, run.getChildCount());
        assertEquals(-5, run.getChild(0).getData().getLine());
        assertValues(run.getChild(0), 15, 2);
        assertEquals(3, run.getChild(1).getData().getLine());
        assertValues(run.getChild(1), 7, 1);

        NodeBase plain = node(0, 0, 30, 3, node(RUN, 0, 30, 3, node(CALC, 3, 7, 1)));
        // With true the input is returned itself and changed in place: RUN's 30-7 = 23 and 3-1 =
        // 2.
        assertSame(plain, TreeUtils.compact(plain, true));
        // with only nodes' own times each node loses its children's
        assertValues(plain.getChild(0), 23, 2);
    }

    @Test
    void filterRulesDecideWhichFramesTheViewShows() {
        Map<Long, MethodInfo> methods = new HashMap<Long, MethodInfo>();
        methods.put(MAIN, method(MAIN, "com.app.Main", "main"));
        methods.put(LIST, method(LIST, "java.util.ArrayList", "add"));
        methods.put(MAP, method(MAP, "java.util.HashMap", "put"));
        methods.put(CALC, method(CALC, "com.app.Util", "calc"));
        methods.put(WORK, method(WORK, "com.app.internal.Cache", "get"));
        // The lookup hands out the live map, so later puts are seen.
        MethodLookup lookup = () -> methods;
        NodeBase tree = node(0, 0, 100, 1,
            node(MAIN, 0, 100, 1, node(LIST, 1, 40, 2, node(MAP, 2, 30, 2, node(CALC, 3, 10, 1))),
                node(WORK, 4, 20, 1)));
        // The more specific ignored prefix wins over the profiled one for com.app.internal.
        java.util.List<FilterAction.FilterRule> rules = Arrays.asList(
            rule("com.app.", FilterAction.PROFILED), rule("com.app.internal.", FilterAction.IGNORED));

        InvocationFilter shown = ProfilingVisitor.filter(tree, lookup, false, MatchMode.NONE, rules, null, null, false, false);

        InvocationFilter main = child(shown, MAIN);
        // The ignored Cache.get under MAIN is dropped.
        assertEquals(1, main.getChildCount());
        InvocationFilter list = child(main, LIST);
        assertValues(list, 40, 2);
        // the compacted call below the first compacted one is left out, the profiled one below it stays
        assertEquals(1, list.getChildCount());
        assertValues(child(list, CALC), 10, 1);

        // a view filter that names a package hides the frames of the others
        MethodMatcher viewFilter = new MethodMatcher("com.app.,-com.app.Util", null);
        // A minus entry excludes a name that an earlier entry includes.
        assertTrue(viewFilter.matches("com.app.Main"));
        assertFalse(viewFilter.matches("com.app.Util"));
        assertFalse(viewFilter.matches("java.util.HashMap"));
        InvocationFilter filtered = ProfilingVisitor.filter(tree, lookup, false, MatchMode.NONE, null, null, viewFilter, false, false);
        InvocationFilter listFiltered = child(child(filtered, MAIN), LIST);
        assertNull(child(listFiltered, CALC));
        // com.app.internal.Cache matches the "com.app." prefix, so WORK stays.
        assertNotNull(child(child(filtered, MAIN), WORK));
    }

    private static MethodInfo method(long id, String className, String name) {
        // Each method gets its own class descriptor with a fresh index; only the name matters
        // here.
        ClassDescriptor descriptor = new ClassDescriptor(new IdIndex<ClassDescriptor>());
        descriptor.setName(className);
        return new MethodInfo(id, descriptor, name, "()V");
    }

    private static FilterAction.FilterRule rule(String pattern, FilterAction action) {
        return new FilterAction.FilterRule() {
            public String getPattern() {
                return pattern;
            }

            public FilterAction getAction() {
                return action;
            }
        };
    }
}
