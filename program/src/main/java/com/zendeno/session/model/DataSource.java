package com.zendeno.session.model;

import com.zendeno.common.viewdata.ViewData;

/**
 * The primary data of an analysis: the view data of the analysis view.
 *
 * @param <T> the type of the data
 */
public interface DataSource<T> extends ViewData<T> {
}
