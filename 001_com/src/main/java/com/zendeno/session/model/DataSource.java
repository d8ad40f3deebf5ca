package com.zendeno.session.model;

/**
 * The primary data of an analysis.
 *
 * @param <T> the type of the data
 */
public interface DataSource<T> {
}
