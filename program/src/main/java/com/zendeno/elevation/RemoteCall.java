package com.zendeno.elevation;

import java.io.Serializable;

/**
 * Serializable task written to the helper socket; call returns a result or throws.
 */
public interface RemoteCall extends Serializable {
	public Object call() throws Throwable;
}
