package com.zendeno.core.comm.data.cache;

/**
 * A lookup cache of a session's data set (its first or second index); the views only hand it
 * on so far.
 */
public class LookupCache {
}
