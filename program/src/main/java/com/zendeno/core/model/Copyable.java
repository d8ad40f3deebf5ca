package com.zendeno.core.model;

/**
 * Interface for those objects that can be copied.
 * 
 */
public interface Copyable {

	/**
	 * Makes clone public for callers holding only this interface.
	 */
	public Object clone() throws CloneNotSupportedException;
}
