/*
 * Iterates the items of every node below a given node in preorder, leaving out the node itself. It
 * adapts the node's enumeration through Guava's Iterators, and each call walks the subtree afresh.
 */
package com.welneria.framework.gui.viewselector;

import com.google.common.base.Function;
import com.google.common.collect.Iterators;

import java.util.Enumeration;
import java.util.Iterator;

class ItemIterable implements Iterable<ViewItem> {
	final ItemNode node;
	final ViewSelector owner;
	
	ItemIterable(ViewSelector owner, ItemNode node) {
		this.owner = owner;
		this.node = node;
	}

	@SuppressWarnings("unchecked")
	public Iterator<ViewItem> iterator() {
		Enumeration en = node.preorderEnumeration();
		// Preorder always yields the start node first, so this drops it. For getAllItems, that
		// first node is the empty root item.
		en.nextElement();
		return (Iterator<ViewItem>) Iterators.transform(Iterators.forEnumeration(en), new Function<Object,ViewItem>() {
			public ViewItem apply(Object o) {
				return ((ItemNode) o).getItem();
			}
		});
	}
}
