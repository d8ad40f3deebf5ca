package com.zendeno.frontend.views.common.tree;

/** A node of a call tree that shows a probe payload rather than a method; its renderer draws it with the payload's icon. */
public interface PayloadItem {
}
