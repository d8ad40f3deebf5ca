package com.zendeno.core.comm.lookup;

/**
 * What kind of name a lookup resolves; the GUI passes it on, so far without a kind of its own.
 */
public enum LookupKind {
}
