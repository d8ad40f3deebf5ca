package com.zendeno.session.model;

import com.zendeno.common.viewdata.ViewData;

/**
 * The primary data of an analysis.
 *
 * @param <T> the type of the data
 */
public interface DataSource<T> extends ViewData<T> {
}
