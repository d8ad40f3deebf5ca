/*
 * Base node of the XHR call tree. Subclasses supply a type icon and the label text; this class
 * builds the label once and caches it. When the node has a request, it turns the label into
 * hyperlink parts that jump to the execution site. invalidateLabel clears the cache and notifies
 * the view, so the next getLabel rebuilds the label. The node also reports its recorded flag and
 * whether it has a request for export.
 */
package com.zendeno.frontend.views.cpu.javascript;

import com.welneria.framework.gui.StyledLabelUtil;
import com.welneria.framework.gui.hyperlink.HyperlinkNode;
import com.welneria.framework.gui.hyperlink.HyperlinkPart;
import com.zendeno.core.model.MethodInfo;
import com.zendeno.frontend.detail.base.tree.DetailProvider;
import com.zendeno.frontend.detail.base.tree.Icons;
import com.zendeno.frontend.detail.base.tree.LabelProvider;

import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;

public abstract class XhrTreeNode extends DefaultMutableTreeNode implements HyperlinkNode, DetailProvider,
        LabelProvider {
    /**
     * The request is null for RootNode. Without a request, no hyperlink parts are built and the
     * request export attribute is left out.
     */
    private MethodInfo request;
    private JavaScriptView invalidator;

    /**
     * Null until getLabel builds a label for a node with a request. Nodes without a request never
     * set it.
     */
    private List<HyperlinkPart> styledParts;
    /**
     * A null value marks the label as stale, so it is rebuilt on the next getLabel.
     */
    private String cachedLabel;
    private boolean expanded;
    private boolean recorded;

    public XhrTreeNode(MethodInfo request, boolean recorded, JavaScriptView invalidator) {
        this.request = request;
        this.recorded = recorded;
        this.invalidator = invalidator;
    }

    protected abstract Icon getTypeIcon();

    protected abstract void appendLabel(StringBuilder sb);

    public Icon getIcon() {
        // Leaves always show the XHR call icon, whatever the subclass returns; only inner nodes
        // use the subclass's type icon.
        if (isLeaf())
            return Icons.xhrCallIcon;
        else
            return getTypeIcon();
    }

    public MethodInfo getRequest() {
        return request;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public List<HyperlinkPart> getLinkParts() {
        return styledParts;
    }

    /** The link parts as the tree's link support asks for them. */
    public List<HyperlinkPart> getHyperlinks() {
        return getLinkParts();
    }

    /** The link support's name for {@link #invalidateLabel()}. */
    public void refresh() {
        invalidateLabel();
    }

    /** The name of the node's element in an export. */
    public abstract String getExportName();

    public void invalidateLabel() {
        cachedLabel = null;
        // The cache is cleared before the view is told, so a repaint triggered by the change
        // already sees a stale cache and gets a rebuilt label.
        invalidator.fireNodeChanged(this);
    }

    public String getLabel() {
        if (cachedLabel == null) {
            StringBuilder builder = new StringBuilder();
            appendLabel(builder);

            // The previous parts list is passed along with the freshly built text. The link action
            // targets this node's request.
            if (request != null)
                styledParts = StyledLabelUtil.createHyperlinkParts(builder, styledParts,
                        new JumpToExecutionSiteAction(request));

            cachedLabel = builder.toString();
        }
        return cachedLabel;
    }

    public void addExportAttributes(Map<String, String> map) {
        // recorded is always written, as true or false. request appears only when the node has
        // one, and then always as true.
        map.put("recorded", String.valueOf(recorded));
        if (request != null)
            map.put("request", "true");
    }

    public boolean includeInExport() {
        return true;
    }

    public boolean isRecorded() {
        return recorded;
    }
}
