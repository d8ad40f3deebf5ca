/*
 * Combo box base that keeps its items in natural order. When the items are replaced it restores
 * the previous selection, and it renders each item with a label supplied by the subclass. The
 * renderer shows analysisText for a null value. That text is "[not analyzed]" after setItems(null)
 * and the subclass's no-items text after any non-null list, including an empty one.
 */
package com.zendeno.frontend.probecomparison;

import java.awt.Component;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;

/**
 * Base class for combo boxes that contain a sorted list of items. The item labels are obtained via a
 * callback.
 * 
 * @param <E>
 *            the item type
 */
public abstract class SortedComboBox<E extends Comparable<E>> extends JComboBox<E> {
	/**
	 * Text that is shown when no item is selected.
	 */
	private String analysisText;
	/**
	 * Used to cast items in a checked way in getSelectedValue and in the renderer.
	 */
	private Class<E> elementType;

	protected SortedComboBox(Class<E> elementType) {
		this.elementType = elementType;
		setRenderer(new CellRenderer());
	}

	public E getSelectedValue() {
		return elementType.cast(getSelectedItem());
	}

	public void setItems(List<E> items) {
		// Read before removeAllItems clears the selection. It is selected again by compareTo
		// equality, so a new object that stands for the same item keeps the selection.
		E selected = getSelectedValue();
		removeAllItems();

		if (items != null) {

			// sort
			Collections.sort(items, new Comparator<E>() {
				@Override
				public int compare(E o1, E o2) {
					return o1.compareTo(o2);
				}
			});

			for (E item : items) {
				addItem(item);
				if (selected != null && item.compareTo(selected) == 0)
					setSelectedItem(item);
			}
			analysisText = getNoItemsText();
		} else
			analysisText = "[not analyzed]";
	}

	protected abstract String getLabel(E item);

	protected abstract String getNoItemsText();

	public void retainItems(List<E> items) {
		// Walks backwards so that removeItemAt does not shift the items still to be checked; with
		// items [a,b,c] and b removed at index 1, a at index 0 is untouched.
		for (int i = getItemCount() - 1; i >= 0; i--) {
			E comboItem = getItemAt(i);
			if (!containsItem(comboItem, items))
				removeItemAt(i);
		}
	}

	private boolean containsItem(E item, List<E> items) {
		for (E refItem : items) {
			// Matching uses compareTo == 0, not equals; an empty reference list removes
			// everything.
			if (item.compareTo(refItem) == 0)
				return true;
		}

		return false;
	}

	private class CellRenderer extends DefaultListCellRenderer {
		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			String label;
			// A null value, as when nothing is selected, shows analysisText instead of a label.
			if (value == null)
				label = analysisText;
			else
				label = getLabel(elementType.cast(value));
			return super.getListCellRendererComponent(list, label, index, isSelected, cellHasFocus);
		}
	}
}
