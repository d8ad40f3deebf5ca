package com.zendeno.session.data;

/**
 * The primary data of a view that a thread tree request is made for.
 */
public interface PrimaryData {
}
