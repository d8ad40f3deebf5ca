package com.zendeno.frontend.views.common.panels;

/**
 * The card that a view shows while it has no data, such as a prompt to record or calculate it.
 */
public interface EmptyStateComponent {
}
