package com.zendeno.core.model;

/**
 * Counting information: instance count and shallow size.
 */
public interface ObjectSizeInfo {

	public long getInstanceCount();

	/**
	 * Shallow size is reported as its own long, apart from the instance count.
	 */
	public long getShallowSize();

}
