/*
 * Builds a filtered copy of an invocation tree. The static entry point copies the root without
 * children, walks the original with this visitor, and returns the copy. For each visited node the
 * visitor looks up cached per-method filter decisions and the state of the enclosing frame. It
 * then either adds the node as a child of the current result node or folds the node's data into
 * that result node. Each node gets a stack entry, pushed in preVisit and popped in postVisit,
 * holding its frame state and the result node to return to, so the two calls must stay paired.
 */
package com.zendeno.core.tree;

import com.zendeno.agent.util.MatchOptions;
import com.zendeno.agent.util.collections.Stack2;
import com.zendeno.core.snapshot.MethodLookup;
import com.zendeno.core.model.ClassDescriptor;
import com.zendeno.core.model.ClassKind;
import com.zendeno.core.model.FilterAction;
import com.zendeno.core.model.InvocationFilter;
import com.zendeno.core.model.InvocationFilter.ProfileTreeData;
import com.zendeno.core.model.MatchMode;
import com.zendeno.core.model.MethodInfo;
import com.zendeno.core.model.MethodMatcher;
import com.zendeno.core.util.TreeVisitor;
import com.zendeno.core.util.collections.maps.IdIndex;
import com.zendeno.core.util.collections.maps.LongMap;

import java.util.Map;

public class ProfilingVisitor extends TreeVisitor {

    /**
     * Identifies JSP service method name for JSP files.
     */
    private static final String JSP_SERVICE_METHOD = "_jspService";
    private static final String JSP_SERVICE_SIGNATURE = "(Ljavax/servlet/http/HttpServletRequest;Ljavax/servlet/http/HttpServletResponse;)V";
    /**
     * Kinds whose level is below this are matched by class name in matchWith; kinds at or above it
     * are matched only when they are cumulation classes.
     */
    private static final int MAX_KIND_LEVEL = 50;

    private final boolean jspMode;
    
    private final MatchMode matchMode;
    private final Iterable<? extends FilterAction.FilterRule> filters;
    /**
     * Result-tree node that kept nodes are added under; it moves down when a node is kept and
     * moves back when that node is left.
     */
    private InvocationFilter resultNode;
    /**
     * The childless root copy; nodes dropped while resultNode is still this root are not merged
     * anywhere.
     */
    private final InvocationFilter originalRoot;
    private final MethodMatcher includeMatcher;
    private final MethodMatcher excludeMatcher;
    private final MethodLookup methodLookup;
    private final boolean accumulateTimes;
    private final boolean keepLeaves;

    /**
     * Holds one entry per node currently open in the walk, the root included.
     */
    private Stack2<StackEntry> stack = new Stack2<StackEntry>();
    /**
     * Decisions per method id, computed once per visitor; ids missing from the method map are
     * cached too, as all-PROFILED states with no frame.
     */
    private LongMap<FrameState> stateCache = new IdIndex<FrameState>();
    /**
     * The first visited node is the root, which gets an all-PROFILED state with no frame and never
     * moves resultNode.
     */
    private boolean firstVisit = true;

    
    public static InvocationFilter filter(InvocationFilter originalTree, MethodLookup methodLookup, 
            boolean inJspMode, MatchMode mode, Iterable<? extends FilterAction.FilterRule> filters,
            MethodMatcher includes, MethodMatcher excludes, boolean accumulateTimes,
            boolean keepLeaves) {
        // With keepLeaves, leaves are prepared both on the input before the walk and on the result
        // after it.
        if (keepLeaves) {
            originalTree = TreeUtils.prepareLeaves(originalTree);
        }
        InvocationFilter resultTree = originalTree.copyWithParent((InvocationFilter) null).withoutChildren();
        originalTree.accept(new ProfilingVisitor(methodLookup, inJspMode, mode, filters, resultTree, includes, excludes, 
                    accumulateTimes, keepLeaves));
        if (keepLeaves) {
            resultTree = TreeUtils.prepareLeaves(resultTree);
        }
        return resultTree;
    }
    
    private ProfilingVisitor(MethodLookup methodLookup, boolean inJspMode, MatchMode mode, Iterable<? extends FilterAction.FilterRule> filters, InvocationFilter _originalTree, MethodMatcher includes, MethodMatcher excludes, boolean accumulateTimes, boolean keepLeaves) {
        this.jspMode = inJspMode;
        matchMode = mode;
        this.filters = filters;
        resultNode = _originalTree;
        originalRoot = _originalTree;
        includeMatcher = includes;
        excludeMatcher = excludes;
        this.methodLookup = methodLookup;
        this.accumulateTimes = accumulateTimes;
        this.keepLeaves = keepLeaves;
    }

    /**
     * Always returns true. A dropped node's frame state stays on the stack, so its children are
     * still judged against it as their parent frame and can still be kept.
     */
    public boolean visitNode(ProfileTreeData node) {
        StackEntry stackEntry;
        if (firstVisit) {
            stackEntry = new StackEntry(
                new FrameState(null, FilterAction.PROFILED, FilterAction.PROFILED, FilterAction.PROFILED), 
                null);
            firstVisit = false;
        } else {
            FrameState parentFrame = stack.isEmpty() ? null : stack.peek().state;
            FrameState currentFrame = getFrameState(node.getMethodId());
            // The parent view disables compaction below it in three cases: its view decision is
            // not PROFILED; it is a payload class whose method name is null or starts with neither
            // "R1:" nor "C1:"; or it is a split filtered or split JavaScript class. A parent with
            // no frame never disables it.
            boolean parentViewDisabled = false;
            if (parentFrame != null && (parentFrame.frame != null)) {
                MethodInfo parentFrameInfo = parentFrame.frame;
                if (parentFrame.viewDecision != FilterAction.PROFILED) {
                    parentViewDisabled = true;
                } else if (parentFrameInfo.getClassDescriptor() != null) {
                    if (parentFrameInfo.getClassDescriptor().getKind() == ClassKind.PAYLOAD_CLASS) {
                        if (parentFrameInfo.getMethodName() == null || 
                                (!(parentFrameInfo.getMethodName().startsWith("R1:") || parentFrameInfo.getMethodName().startsWith("C1:")))) {
                            parentViewDisabled = true;
                        }
                    } else if (isPayloadOrSplit(parentFrameInfo.getClassDescriptor().getKind())) {

                        parentViewDisabled = true;
                    }
                }
            }
            short currentKind = node.getNodeType();
            // Flagged node types use the flagged decision, others the normal one; outside JSP mode
            // both decisions are computed alike.
            FilterAction currentDecision = currentFrame.decisionFor(currentKind);
            // A PROFILED node is kept outright and a COMPACT one only when the parent view allows
            // it; any other decision drops the node.
            boolean conditionToKeep = 
                currentDecision == FilterAction.PROFILED || (currentDecision == FilterAction.COMPACT && !parentViewDisabled); 
            if (conditionToKeep) {
                // Under a frame-less parent, such as the root or an unknown method, a COMPACT node
                // survives only if some descendant is profiled; a COMPACT child of the root whose
                // subtree holds no profiled known method is dropped.
                conditionToKeep = (parentFrame != null && parentFrame.frame != null) || currentDecision == FilterAction.PROFILED || hasProfiledChild(node.getNode(), false);
            }
            if (!conditionToKeep) {
                // With keepLeaves a childless node is kept whatever its decision.
                if (keepLeaves && node.getNode().getChildCount() == 0) {
                    conditionToKeep = true;
                }
            }
            if (conditionToKeep) {
                // The entry remembers the current result node so leaveNode can step back up to it.
                stackEntry = new StackEntry(currentFrame, resultNode);
                resultNode = resultNode.addChildFor(node, true);
            } else {
                if (resultNode != originalRoot) {
                    resultNode.mergeData(node);
                    if (accumulateTimes) {
                        // With accumulateTimes the dropped node's time and count are also added to
                        // the absorbing node's info.
                        resultNode.getInfo().addValues(node.getTime(), node.getCount());
                    }
                }
                // A null node tells leaveNode to leave resultNode where it is, since nothing was
                // added.
                stackEntry = new StackEntry(currentFrame, null);
            }
        }

        stack.push(stackEntry);
        return true;
    }

    /**
     * Searches depth first for a descendant with a known frame that counts as profiled, either by
     * its own decision for its node type or because an ancestor inside the search was. An
     * unknown-method child marked PROFILED does not count itself, but passes parentProfiled=true,
     * so any known method beneath it counts.
     */
    private boolean hasProfiledChild(InvocationFilter node, boolean parentProfiled) {
        if (node != null) {
            for (int i = 0; i < node.getChildCount(); i++) {
                InvocationFilter child = node.getChildAt(i);
                FrameState frameState = getFrameState(child.getInfo().getMethodId());
                boolean childProfiled = 
                    parentProfiled || frameState.decisionFor(child.getInfo().getNodeType()) == FilterAction.PROFILED;
                if ((frameState.frame != null && childProfiled)
                        || hasProfiledChild(child, childProfiled)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * For a known method it computes three decisions: normal and flagged differ only in the
     * explicit view flag, and the view decision also compacts proxies, JSP classes and payload
     * kinds. The id must not be null.
     */
    private FrameState getFrameState(Long methodId) {
        FrameState result = stateCache.get(methodId.longValue());
        if (result == null) {
            Map<Long, MethodInfo> map = methodLookup.getMethodMap();
            MethodInfo mi = map == null ? null : map.get(methodId);
            if (mi != null) {
                result = new FrameState(
                    mi, 
                    classifyWithFlags(mi, false, false, true, 
                        jspMode, false), 
                    classifyWithFlags(mi, false, false, true, 
                        jspMode, true), 
                    classifyWithFlags(mi, false, true, true,
                        jspMode, false));
            } else {
                result = new FrameState(null, FilterAction.PROFILED, FilterAction.PROFILED, FilterAction.PROFILED);
            }
            stateCache.put(methodId.longValue(), result);
        }
        return result;
    }

    /**
     * Only entries of kept nodes carry a node, and restoring it moves resultNode back to that
     * node's parent in the result tree.
     */
    public void leaveNode(ProfileTreeData node) {
        StackEntry entry = stack.pop();
        if (entry.node != null) {
            resultNode = entry.node;
        }
    }

    /**
     * Return an automatic filter decision for the (dotted or slashed) class name.
     * 
     * @param source  the class name to test
     * @param strict  true if unnamed-package and proxy class names are profiled directly
     */
    private FilterAction classifyName(String source, boolean strict) {
        // Strict mode profiles two kinds of name directly: names with no '.' whose first character
        // is '/', and proxy class names. Every other name goes to the configured filters with the
        // visitor's match mode.
        if (strict) {
            boolean unnamedPackage = source.indexOf('.') == -1 && source.indexOf('/') == 0;
            if (unnamedPackage) {
                return FilterAction.PROFILED;
            }
            if (isProxyClass(source)) {
                return FilterAction.PROFILED;
            }
        }
        return FilterAction.classify(filters, source, matchMode, MatchOptions.DEFAULT, false);
    }

    private static boolean isProxyClass(String className) {
        return className.startsWith("$Proxy") || className.startsWith("com.sun.proxy.");
    }

    /**
     * Checks if the method is a payload whose name starts with "C1:" and ends with '1'.
     */
    private static boolean isConstructorPayload(MethodInfo methodInfo) {
        // For example a payload method named "C1:x1" qualifies and "C1:x2" does not; the class
        // descriptor must not be null.
        String methodName = methodInfo.getMethodName();
        return methodInfo.getClassDescriptor().getKind() == ClassKind.PAYLOAD_CLASS && methodName != null
                && methodName.startsWith("C1:") && methodName.charAt(methodName.length() - 1) == '1';
    }

    /**
     * Checks if the class kind is a payload or a split (filtered, JavaScript) kind.
     */
    private static boolean isPayloadOrSplit(ClassKind kind) {
        return kind == ClassKind.PAYLOAD_CLASS || kind == ClassKind.SPLIT_FILTERED_CLASS
                || kind == ClassKind.SPLIT_JAVA_SCRIPT;
    }


    /**
     * An IGNORED include result is final. Otherwise the exclude result wins whenever it is not
     * PROFILED, and the include result is returned when it is. With both matchers null the result
     * is PROFILED.
     */
    private FilterAction classifyByMatchers(MethodInfo methodInfo) {
        FilterAction in = matchWith(methodInfo, includeMatcher);
        if (in != FilterAction.IGNORED) {
            FilterAction out = matchWith(methodInfo, excludeMatcher);
            if (out != FilterAction.PROFILED) {
                return out;
            }
        }
        return in;
    }


    /**
     * Returns PROFILED when there is no matcher, no method or no name to match. Matching uses the
     * matcher's own rules and flag with MatchMode.NONE.
     */
    private FilterAction matchWith(MethodInfo methodInfo, MethodMatcher matcher) {
        if (matcher == null || methodInfo == null)
            return FilterAction.PROFILED;
        ClassDescriptor classDescriptor = methodInfo.getClassDescriptor();
        String className = null;
        if (classDescriptor != null && classDescriptor.getKind().getLevel() < MAX_KIND_LEVEL) {
            className = classDescriptor.getClassName();
        } else if (classDescriptor != null && classDescriptor.getKind() == ClassKind.CUMULATION_CLASS) {
            className = methodInfo.getMethodName();
        }
        if (className != null) {
            return FilterAction.classify(matcher.getRules(), className, MatchMode.NONE, new MatchOptions.MatchOptionsBuilder(matcher.getMatchFlag(),
                    false), true);
        }
        return FilterAction.PROFILED;
    }

    /**
     * Checks run in this order: missing info compacts, cumulation classes are always profiled,
     * then the proxy and method compaction rules apply, and name filtering comes last.
     */
    private FilterAction classifyFrame(MethodInfo methodInfo, boolean noViewFilters, 
            boolean compactProxies, boolean compactMethods,
            boolean jspMode) {
        if (methodInfo == null || methodInfo.getClassDescriptor() == null) {
            return FilterAction.COMPACT;
        }
        ClassDescriptor classDescriptor = methodInfo.getClassDescriptor();
        if (classDescriptor.getKind() == ClassKind.CUMULATION_CLASS) {
            return FilterAction.PROFILED;
        }
        // With compactProxies, three cases are compacted: proxy classes, JSP classes in JSP mode,
        // and payload or split kinds other than constructor payloads.
        if (compactProxies
                && (isProxyClass(classDescriptor.getClassName()) || (jspMode && classDescriptor.getKind() == ClassKind.JSP) || (!isConstructorPayload(methodInfo) && isPayloadOrSplit(classDescriptor
                        .getKind())))) {
            return FilterAction.COMPACT;
        }
        // With compactMethods a proxy class is compacted when it has no marker, or when the method
        // name is null or starts with '<'.
        if (compactMethods && isProxyClass(classDescriptor.getClassName())
                && (!classDescriptor.hasMarker() || methodInfo.getMethodName() == null || methodInfo.getMethodName().startsWith("<"))) {
            return FilterAction.COMPACT;
        }
        FilterAction decision = FilterAction.PROFILED ;
        String originalMethodName = methodInfo.getMethodName();
        String methodName = originalMethodName;
        boolean stripLambdas = false;
        if (classDescriptor.getKind() == ClassKind.CUMULATION_CLASS) {
            decision = classifyName(methodName, true);
            if (decision == FilterAction.PROFILED) {
                FilterAction tmp = classifyName(methodName, false);
                if (tmp != FilterAction.PROFILED) {
                    stripLambdas = true;
                }
            }
        } else {
            // Payload, split and split-unfiltered kinds skip name filtering and stay PROFILED
            // here.
            if (!(isPayloadOrSplit(classDescriptor.getKind())) && !(classDescriptor.getKind() == ClassKind.SPLIT_UNFILTERED_CLASS)) {
                // A JSP service method with exactly this request/response signature is profiled
                // whatever the class-name filters say.
                if (JSP_SERVICE_METHOD.equals(methodName) && JSP_SERVICE_SIGNATURE.equals(methodInfo.getMethodSignature())) {
                    decision = FilterAction.PROFILED ;
                } else {
                    decision = classifyName(classDescriptor.getClassName(), true);
                    // stripLambdas records that the class is profiled only through the strict
                    // rules in classifyName, while the plain filters would not profile it.
                    if (decision == FilterAction.PROFILED) {
                        FilterAction tmp = classifyName(classDescriptor.getClassName(), false);
                        if (tmp != FilterAction.PROFILED) {
                            stripLambdas = true;
                        }
                    }
                }

            }
        }
        // Such a strictly profiled frame is compacted unless view filters are off, the method is
        // explicit or the class has a marker.
        if (!noViewFilters && decision == FilterAction.PROFILED && stripLambdas && !methodInfo.isExplicit() && !classDescriptor.hasMarker()) {
            return FilterAction.COMPACT;
        } else {
            return decision;
        }
    }

    /**
     * An IGNORED frame decision is final. Otherwise explicitViewFilter in JSP mode first forces
     * PROFILED, and then any non-PROFILED matcher result replaces the decision, so matchers still
     * override the forced value. PROFILED_VIEW_FILTER_EXPLICIT from the matchers becomes PROFILED.
     */
    private FilterAction classifyWithFlags(MethodInfo methodInfo, boolean noViewFilters, 
            boolean compactProxies, boolean compactMethods,
            boolean jspMode, boolean explicitViewFilter) {
        FilterAction decision = classifyFrame(methodInfo, noViewFilters, compactProxies, compactMethods, jspMode);
        if (decision != FilterAction.IGNORED) {
            if (explicitViewFilter && jspMode) {
                decision = FilterAction.PROFILED;
            }
            FilterAction locationDecision = classifyByMatchers(methodInfo);
            if (locationDecision != FilterAction.PROFILED) {
                if (locationDecision == FilterAction.PROFILED_VIEW_FILTER_EXPLICIT) {
                    decision = FilterAction.PROFILED;
                } else {
                    decision = locationDecision;
                }
            }
        }
        return decision;
    }

    /**
     * Pairs a node's frame state, which its children read as their parent frame, with the result
     * node to restore on leave, or null when there is none.
     */
    private static class StackEntry {
        private final FrameState state;
        InvocationFilter node;

        public StackEntry(FrameState state, InvocationFilter aNode) {
            this.state = state;
            node = aNode;
        }
    }

    private static class FrameState {
        /**
         * Null for the root and for method ids missing from the method map.
         */
        MethodInfo frame;
        private FilterAction normalDecision;
        private FilterAction flaggedDecision;
        /**
         * Read only when this frame is a parent, to decide whether COMPACT children may be kept.
         */
        FilterAction viewDecision;

        public FrameState(MethodInfo frameInfo, FilterAction normalDecision,
                FilterAction flaggedDecision, FilterAction viewDecision) {
            frame = frameInfo;
            this.normalDecision = normalDecision;
            this.flaggedDecision = flaggedDecision;
            this.viewDecision = viewDecision;
        }

        public FilterAction decisionFor(short nodeKind) {
            if (InvocationFilter.isFlaggedType(nodeKind)) {
                return flaggedDecision;
            }
            return normalDecision;
        }
    }

    @Override
    public void postVisit(Object obj) {
        leaveNode((ProfileTreeData)obj);
    }

    /**
     * Both overrides cast to ProfileTreeData, so the walk must hand over that type.
     */
    @Override
    public boolean preVisit(Object obj) {
        return visitNode((ProfileTreeData)obj);
    }
}
