/*
 * Renders a call tree as indented text by walking it with a visitor that writes one line per node
 * and shifts each level three spaces right. The visitor's depth counter rises in preVisit and
 * falls in postVisit, so the two must stay paired; the private helpers write payload lines and
 * padding into the same buffer.
 */
package com.zendeno.api.platform.util;

import com.zendeno.api.platform.connection.Connection;
import com.zendeno.api.platform.descriptors.Descriptor;
import com.zendeno.api.platform.structures.Payload;
import com.zendeno.api.platform.structures.Tree;
import com.zendeno.core.model.InvocationFilter;
import com.zendeno.core.session.connection.ProfilingConnection;
import com.zendeno.core.util.TreeVisitor;

import java.util.Iterator;

/**
 *
 * Utility class that provides a method to turn a call tree structure into a
 * string with indentation.
 *
 */
public abstract class TreePrinter {
    /**
     * Constructor.
     */
    private TreePrinter() {
    }

    /**
     * Returns an indented string representation of the given call tree.
     * Descriptors are looked up through the given connection.
     */
    public static String getIndentedTree(final Connection connection, Tree tree) {
        final StringBuffer buffer = new StringBuffer();
        // The tree must really be an InvocationFilter, and the connection a ProfilingConnection,
        // or these casts throw ClassCastException.
        InvocationFilter invocationFilter = (InvocationFilter)tree;
        invocationFilter.accept(new TreeVisitor<InvocationFilter.ProfileTreeData>() {
            private int depth = 0;

            public boolean preVisit(InvocationFilter.ProfileTreeData node) {
                TreePrinter.addIndentSpaces(buffer, depth);

                // A missing node or descriptor id prints just "***", with no line, value, count or
                // payloads.
                if (node == null || node.getDescriptorId() == null) {
                    buffer.append("***");
                } else {
                    Descriptor descriptor =
                            ((ProfilingConnection)connection).getDescriptor(node.getDescriptorId());

                    if (descriptor == null) {
                        buffer.append("***");
                    } else {
                        buffer.append(descriptor.getDescription());
                    }
                    int lineNumber = node.getLineNumber();
                    if (lineNumber > 0) {
                        buffer.append(" (line: ").append(lineNumber).append(")");
                    }
                    buffer.append(": ");
                    buffer.append(node.getValue());
                    buffer.append(" (").append(node.getCount()).append(")");

                    // Payloads get the node's own depth; appendPayloads adds three more spaces.
                    appendPayloads(buffer, depth, node.asTree());
                }
                buffer.append("\n");

                depth += 3;

                return true;
            }

            public void postVisit(InvocationFilter.ProfileTreeData node) {
                // Undoes the increment made in preVisit so that siblings share their parent's
                // indentation.
                depth -= 3;
            }
        });

        return buffer.toString();
    }

    private static void appendPayloads(StringBuffer buffer, int indentSpaces, Tree node) {
        Iterator payloadIterator = node.getPayloadIterator();
        while(payloadIterator.hasNext()) {
            Payload payload = (Payload)payloadIterator.next();
            // Each payload starts its own line before the node's closing newline; a payload "bar"
            // of type -1 under a node at depth 3 yields "      bar (type: -1)".
            buffer.append("\n");
            addIndentSpaces(buffer, indentSpaces + 3);
            buffer.append(payload.getDescription()).append(" (type: ").append(payload.getType()).append(")");
        }
    }

    private static void addIndentSpaces(StringBuffer buffer, int indentation) {
        for (int i = 0; i < indentation; i++) {
            buffer.append(" ");
        }
    }
}
