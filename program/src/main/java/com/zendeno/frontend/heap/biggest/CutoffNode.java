/*
 * Leaf tree node that stands for the objects left out of the biggest-objects list, built by
 * BiggestObjectsView.addCutoffNode from the retained summary's count, total size and maximum
 * single size. It keeps those three numbers for fillDetails and shows a fixed label. Its
 * description also reports how deep the node sits, a value recomputed each time a parent is set.
 */
package com.zendeno.frontend.heap.biggest;

import com.welneria.framework.gui.treemap.DepthCounter;
import com.zendeno.frontend.common.detail.tree.DetailProvider;
import com.zendeno.frontend.heapwalker.references.tree.outgoing.CutoffNodeBase;

import java.util.Map;

import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;

public class CutoffNode extends CutoffNodeBase implements DetailProvider {

    private int objectCount;
    private long totalSizeBytes;
    private long maximumSingleSizeBytes;

    public CutoffNode(String label, int objectCount, long totalSizeBytes, long maximumSingleSizeBytes) {
        super(label);
        this.objectCount = objectCount;
        this.totalSizeBytes = totalSizeBytes;
        this.maximumSingleSizeBytes = maximumSingleSizeBytes;
    }

    /**
     * Whenever the parent of this node is set, the depth counter is set
     * to the depth of this node in the tree.
     */
    @Override
    public void setParent(MutableTreeNode newParent) {
        super.setParent(newParent);
        // Depth counts edges from the root: the root's path has length 1, so a node placed
        // directly under the root gets depth 1.
        getDetails().counter = new DepthCounter(getPath().length - 1);
    }

    @Override
    public String getLabel() {
        return "Cutoff";
    }

    @Override
    public String getDescription() {
        StringBuilder text = new StringBuilder("<html><b>Cutoff</b><br>A set of many smaller objects that are too small to be resolved individually<br>See the tree view for more information");

        text.append("<br>Depth: ");

        // If no counter has been set yet, the exception is caught and printed with the node's
        // path, and the text still ends with " levels".
        try {
            text.append((int) getDetails().counter.getValue());
        } catch (Exception e) {
            System.err.println(new TreePath(getPath()));
            e.printStackTrace();
        }

        text.append(" levels");
        return text.toString();
    }

    @Override
    public boolean isExpandable() {
        return false;
    }

    @Override
    public void fillDetails(Map<String, String> details) {
        // Sizes are written as plain decimal byte counts, so 1024 becomes "1024" with no unit
        // formatting.
        details.put("objectCount", String.valueOf(objectCount));
        details.put("totalSizeBytes", String.valueOf(totalSizeBytes));
        details.put("maximumSingleSizeBytes", String.valueOf(maximumSingleSizeBytes));
    }

    @Override
    public String getKind() {
        return "cutoff";
    }
}
