/*
 * Declares a generic item list that is both an item model and an item holder, whose items are read
 * and replaced as a whole.
 */
package com.zendeno.session;

import com.welneria.framework.model.ItemHolder;
import com.welneria.framework.model.ItemModel;

import java.util.List;

public interface ItemList <C> extends ItemModel<C>, ItemHolder<C>
{
	public List<C> getItems();

	
	public void setItems(List<C> items);
}
