package com.zendeno.frontend.views.base.tree;

import com.zendeno.core.model.InvocationFilter;
import com.zendeno.core.model.InvocationFilter.ProfileTreeData;
import com.zendeno.frontend.calltree2.LabeledTreeData;
import com.zendeno.frontend.detail.views.tree.TimedData;

import java.util.Map;

import javax.swing.Icon;

/**
 * The data of a node that groups operations below a probe hot spot ("Direct operations",
 * "Deferred operations"): its count and time are those of the operations it holds, it is labelled
 * with its name and icon, its suffix is shown beside the label, and its arguments (the operation
 * type) go into the node's export.
 */
public class GroupNodeData extends ProfileTreeData implements LabeledTreeData, TimedData {
    private final String name;
    private final Icon icon;
    private final String suffix;
    private final Map<String, String> arguments;

    /**
     * @param node the node of the operations the group holds
     * @param name the group's label
     * @param time the summed time of the operations
     * @param count the summed invocations of the operations
     * @param icon the group's icon
     * @param suffix shown beside the label, null for none
     * @param arguments the properties of the group in an export (shared, not changed here)
     */
    public GroupNodeData(InvocationFilter node, String name, long time, int count, Icon icon, String suffix,
                         Map<String, String> arguments) {
        // The group stands as data of the given node, carrying the summed time and count of its
        // operations.
        super(node, time, count);
        this.name = name;
        this.icon = icon;
        this.suffix = suffix;
        this.arguments = arguments;
    }

    @Override
    public String getText() {
        // The label is the group's name.
        return name;
    }

    @Override
    public Icon getIcon() {
        return icon;
    }

    @Override
    public String getName() {
        // The name is the suffix, not the label, because it is what is shown beside the label; it
        // may be null.
        return suffix;
    }

    @Override
    public void putProperties(Map<String, String> properties) {
        // A null map leaves the export's properties as they are; otherwise its entries are copied
        // in, replacing values under the same keys.
        if (arguments != null) {
            properties.putAll(arguments);
        }
    }
}
