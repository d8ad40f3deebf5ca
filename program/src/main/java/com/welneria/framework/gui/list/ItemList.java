package com.welneria.framework.gui.list;

import com.welneria.framework.gui.editor.ListEditorPanel;

import java.awt.Component;
import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

/**
 * Abstract class for implementing item lists with add, remove, refresh, and move up/down operations.<br>
 * Delegates to an abstract "view" portion.<br>
 * 
 *
 */
public abstract class ItemList<E> extends ListEditorPanel {
	
	private List<E> items;

	/**
	 * Constructor
	 */
	protected ItemList(Component parent) {
		super(parent);
	}
	
	/**
	 * Sets items to show in list
	 * @param newItems
	 */
	public void setItems(List<? extends E> newItems) {
		// Clears and refills the same list object, so references returned by getItems() stay live
		// across calls.
		items.clear();
		items.addAll(newItems);
		
		refreshView();
		updateButtons();
	}
		
	public List<E> getItemsCopy() {
		return new ArrayList<E>(items);
	}
	
	/**
	 * @return number of items in list.
	 */
	public int getCount() {
		return items.size();
	}
	
	/**
	 * Copies current items (clearing out others)
	 * @param out
	 */
	public void copyItems(List<E> out) {
		out.clear();
		out.addAll(items);
	}

	/**
	 * Requests that the view refresh itself from the "items"
	 */
	protected abstract void refreshView();
	
	/**
	 * @return Lead selection index
	 */
	protected abstract int getLeadIndex();
	
	/**
	 * Sets lead selection index
	 * @param index
	 */
	protected abstract void setLeadIndex(int index);
	
	/**
	 * @return Selected indexes
	 */
	protected abstract int[] getSelectedIndices();
	
	/**
	 * Removes item at the given index in the view
	 * @param index
	 */
	protected abstract void removeFromView(int index);
	
	/**
	 * Inserts item at the second arg into the view
	 * @param e
	 * @param index
	 */
	protected abstract void insertIntoView(E e, int index);
	
	/**
	 * Returns Index at point
	 * @param p
	 * @return index
	 */
	protected abstract int indexAt(Point p);
	
	/**
	 * Sets selection state on index
	 * @param index
	 * @param select
	 */
	protected abstract void selectIndex(int index, boolean select);

	@Override
	protected void init() {
		// The list is created here rather than in a field initializer because the superclass
		// constructor may call init() before subclass field initializers run; it must exist before
		// super.init() builds and fills the view.
		items = new ArrayList<E>();
		super.init();
	}

	@Override
	protected boolean selectAt(Point pt) {
		int idx = indexAt(pt);
		if (idx == -1) {
			return false;
		}
		
		// Select unless we are de-selecting
		boolean select = true;
		// Clicking an already selected row deselects it; any other row is selected.
		for (int x : getSelectedIndices()) {
			if (x == idx) {
				select = false;
				break;
			}
		}
		selectIndex(idx, select);
		return true; 
	}

	/**
	 * @return current single-selected item, otherwise null if not selected or multiple selected.
	 */
	public E getSelectedItem() {
		int[] indexes = getSelectedIndices();
		if (indexes.length != 1) {
			return null;
		}
		return getItems().get(indexes[0]);
	}
	
	/**
	 * Removes item at index from the view and from data
	 * @param index
	 */
	protected final E removeItemAt(int index) {
		// Data is removed before the view so both hold the same indices when the view's change
		// events fire.
		E e = items.remove(index);
		removeFromView(index);
		return e;
	}
	
	/**
	 * Inserts item into the view and into data
	 * @param item
	 * @param index
	 */
	protected final void insertItem(E item, int index) {
		items.add(index, item);
		insertIntoView(item, index);
	}
	
	/**
	 * Adds item to the end of the list.
	 * @param item
	 */
	protected final void addItem(E item) {
		// Appends by inserting at index getCount(), which is one past the last valid index.
		insertItem(item, getCount());
	}
	
	/**
	 * @return Live list of items
	 */
	public List<E> getItems() {
		return items;
	}
	
	/**
	 * @return List of selected items
	 */
	protected List<E> getSelectedItems() {
		int[] indexes = getSelectedIndices();
		List<E> list = new ArrayList<E>(indexes.length);
		for (int index : indexes) {
			list.add(items.get(index));
		}
		return list;
	}

	/**
	 * @return only selected item (if it's the only one selected)
	 */
	protected E getSingleSelectedItem() {
		int[] indexes = getSelectedIndices();
		if (indexes.length != 1) {
			return null;
		}
		int selIndex = indexes[0];
		return getItems().get(selIndex);
	}

	@Override
	protected void reload() {
		super.reload();
		refreshView();
	}

	@Override
	protected void updateButtons() {
		// Reads the selection once so that all button states reflect the same snapshot.
		int[] selectedRows = getSelectedIndices(); 
		if (isEditSupported()) {
			getEditButton().setEnabled(selectedRows.length == 1);
		}
		if (isRemoveSupported()) {
			getRemoveButton().setEnabled(selectedRows.length > 0);
		}
		boolean conti = isContiguous(selectedRows);
		// Relies on isContiguous returning false for an empty selection; otherwise selectedRows[0]
		// would throw on an empty array.
		boolean canMoveUp = conti && selectedRows[0] > 0;
		boolean canMoveDown = conti && selectedRows[selectedRows.length - 1] < (getCount() - 1);
		if (isMoveSupported()) {
			getMoveUpButton().setEnabled(canMoveUp);
			getMoveDownButton().setEnabled(canMoveDown);
		}
	}
	
	protected void selectLast() {
		// On an empty list the index is -1 and the clamp skips selection.
		selectIndexClamped(getCount() - 1, true);
	}
	
	protected void selectFirst() {
		if (getCount() > 0) {
			selectIndexClamped(0, true);
		}
	}
	
	@Override
	protected void onRemove() {
		if (!confirmRemove(getSelectedIndices().length > 1)) {
			return;
		}
		removeSelectedItems();
		fireChanged();
	}
	
	/**
	 * Called before the selected items move up or down one place.
	 */
	protected void moveSelected() {
	}
	
	/**
	 * Removes all items that are currently selected.
	 */
	protected void removeSelectedItems() {
		// Remove starting at bottom
		int[] indexes = getSelectedIndices();
		int newSelIndex = -1;
		// Removes from the highest index down so the earlier indices stay valid; removing rows 2
		// and 5 in ascending order would shift row 5 to 4.
		for (int i = indexes.length - 1; i >= 0; i--) {
			newSelIndex = indexes[i];
			removeItemAt(newSelIndex);
		}
		
		if (newSelIndex > -1) {
			// After the loop this holds the lowest removed index, so the row that slid into its
			// place is selected, clamped to the new last row when the removed rows were at the
			// end.
			selectIndexClamped(newSelIndex, true);
		}
	}
	
	@Override
	protected void onMoveUp() {
		int[] indexes = getSelectedIndices();
		// A block already touching the top cannot move up; non-contiguous selections are never
		// moved.
		if (!isContiguous(indexes) || indexes[0] == 0) {
			return;
		}
		moveSelected();
		// Shift each item up one
		int lead = getLeadIndex();
		// Moves top to bottom so each item lands in the slot the previous one vacated; selecting
		// with false adds to the selection instead of replacing it.
		for (int i = 0; i < indexes.length; i++) {
			int index = indexes[i];
			
			E e = removeItemAt(index);
			index--;
			insertItem(e, index);
			selectIndexClamped(index, false);
		}
		if (lead > -1) {
			// The lead index shifts with the block so keyboard navigation continues from the moved
			// row.
			setLeadIndex(lead - 1);
		}
		fireChanged();
	}
	
	@Override
	protected void onMoveDown() {
		int[] indexes = getSelectedIndices();
		if (!isContiguous(indexes) || indexes[indexes.length - 1] == (getCount() - 1)) {
			return;
		}
		moveSelected();
		// Shift each item down one
		int lead = getLeadIndex();
		// Moves bottom to top, the mirror of onMoveUp, so an item never overwrites a neighbour
		// that has yet to move.
		for (int i = indexes.length - 1; i >= 0; i--) {
			int index = indexes[i];

			E e = removeItemAt(index);
			index++;
			insertItem(e, index);
			selectIndexClamped(index, false);
		}
		if (lead > -1) {
			setLeadIndex(lead + 1);
		}
		fireChanged();
	}
	
	/**
	 * Selects index, ensuring that the index is <= size - 1.
	 * @param index
	 * @param select
	 */
	private void selectIndexClamped(int index, boolean select) {
		// Example: index 7 in a 5-item list becomes 4; an empty list yields -1 and nothing is
		// selected.
		int capped = Math.min(index, getCount() - 1);
		if (capped > -1) {
			selectIndex(capped, select);
		}
	}
}
