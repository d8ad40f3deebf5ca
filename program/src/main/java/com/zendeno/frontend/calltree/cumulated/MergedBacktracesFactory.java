/*
 * Builds the analysis context for merged backtraces from a tree node, its path of invocation nodes
 * and an analysis spec.
 */
package com.zendeno.frontend.calltree.cumulated;

import com.zendeno.core.model.InvocationNode;
import com.zendeno.frontend.calltree.cumulated.actions.AnalysisContext;
import com.zendeno.frontend.calltree.cumulated.actions.AnalysisSpec;

import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

public interface MergedBacktracesFactory {
    AnalysisContext createAnalysisContext(DefaultMutableTreeNode aNode, List<InvocationNode> aPath, AnalysisSpec aAnalysis);
}
