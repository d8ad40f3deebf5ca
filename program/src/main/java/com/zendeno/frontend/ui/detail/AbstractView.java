package com.zendeno.frontend.ui.detail;

/**
 * What a table view belongs to: the container of a view group or a page with tabs
 * ({@code AbstractTableView.getParentView()}).
 */
public interface AbstractView {
}
