package com.zendeno.frontend.detail.ui.table;

/** The view whose tree is shown with columns, for which it makes its column model. */
public interface TableOptions {
}
