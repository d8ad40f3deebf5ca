package com.zendeno.frontend.detail.views.tree;

/**
 * The data of a tree node whose count and time were measured for the node itself (a probe's hot
 * spot, its operation groups and remainder), where the other nodes' values come from the call
 * stacks (sampled in sampling mode).
 */
public interface TimedData {
}
