package com.zendeno.frontend.common.detail.tree;

import java.util.Map;

/**
 * A node of a heap walker tree that an export writes as an element of its own: the element's name
 * ({@link #getDetailKey()}) and the attributes that describe the node, in the order they are put.
 */
public interface DetailProvider {

    /** The name of the node's element in an export. */
    String getDetailKey();

    /** Puts the node's attributes, name to text. */
    void fillDetails(Map<String, String> details);
}
