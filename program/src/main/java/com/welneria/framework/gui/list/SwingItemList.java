package com.welneria.framework.gui.list;

import com.welneria.framework.gui.KeyBindings;
import com.welneria.framework.gui.widget.ComponentOwner;
import com.welneria.framework.gui.widget.ListHelper;
import com.welneria.framework.gui.list.BaseListCellRenderer;
import com.welneria.framework.gui.list.SelectionList;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionListener;

/**
 * Implements ItemList using pure Swing
 * 
 *
 */
public abstract class SwingItemList<E> extends ItemList<E> implements ComponentOwner, ListSelectionListener {
	
	/**
	 * Scrolling to an empty rectangle at the origin scrolls the list to its top.
	 */
	private static final Rectangle EMPTY_BOUNDS = new Rectangle(0, 0, 0, 0);
	
	private RefreshableListModel<E> model;
	private SelectionList list;
	private ListHelper helper;
	
	/**
	 * Constructor
	 */
	protected SwingItemList(Component parent) {
		super(parent);
	}
	
	/**
	 * Moves focus to the list.
	 */
	public void focusList() {
		list.requestFocus();
	}
	
	/**
	 * Adds listselectionlistener to the list
	 * @param listener
	 */
	public void addSelectionListener(ListSelectionListener listener) {
		list.addListSelectionListener(listener);
	}
	
	public void setSelectedItem(E item) {
		if (item == null) {
			list.clearSelection();
		} else {
			list.setSelectedValue(item, true);
		}
	}
	
	/**
	 * Scrolls to the item index
	 * @param index
	 */
	public void scrollToIndex(int index) {
		list.ensureIndexIsVisible(index);
	}
	
	/**
	 * Sets item at index
	 * @param e
	 * @param index
	 */
	protected void setItemAt(E e, int index) {
		// Updates both the data and the Swing model so they keep the same contents at each index.
		getItems().set(index, e);
		model.set(index, e);
	}
	
	protected abstract ListCellRenderer<Object> createCellRenderer();

	
	@Override
	protected void refreshView() {
		model.clear();
		for (E e : getItems()) {
			model.addElement(e);
		}
		
		// Scroll to top
		Runnable r = new Runnable() {
			public void run() {
				list.scrollRectToVisible(EMPTY_BOUNDS);
			}
		};
		// Swing components must only be touched on the event dispatch thread, so calls from other
		// threads are queued.
		if (!EventQueue.isDispatchThread()) {
			SwingUtilities.invokeLater(r);
		} else {
			r.run();
		}
	}
	
	/**
	 * Sets selection model on list.
	 * @param selectionModel
	 */
	protected void setSelectionModel(ListSelectionModel selectionModel) {
		list.setSelectionModel(selectionModel);
	}
	
	@Override
	public JComponent getMainComponent() {
		return list;
	}

	@Override
	protected int getLeadIndex() {
		return list.getSelectionModel().getLeadSelectionIndex();
	}
	
	@Override
	protected void setLeadIndex(int index) {
		list.getSelectionModel().setLeadSelectionIndex(index);
	}

	@Override
	protected int[] getSelectedIndices() {
		return list.getSelectedIndices();
	}
	
	/**
	 * @return Index of maximum selected item
	 */
	protected int getMaxSelectedIndex() {
		return list.getSelectionModel().getMaxSelectionIndex();
	}
	
	/**
	 * @return Index of min selected item
	 */
	protected int getMinSelectedIndex() {
		return list.getSelectionModel().getMinSelectionIndex();
	}

	@Override
	protected void selectIndex(int index, boolean select) {
		// In single-selection mode, adding an interval is replaced by setting the index so the
		// mode's rule is kept.
		if (select || list.getSelectionMode() == ListSelectionModel.SINGLE_SELECTION) {
			list.setSelectedIndex(index);
		} else {
			list.addSelectionInterval(index, index);
		}
		list.ensureIndexIsVisible(index);
	}
	
	@Override
	protected void removeFromView(int index) {
		model.remove(index);
	}
	
	@Override
	protected void insertIntoView(E e, int index) {
		model.insertElementAt(e, index);
	}
	
	@Override
	protected int indexAt(Point pt) {
		int index = list.locationToIndex(pt);
		// locationToIndex returns the nearest row even for points below the last row; the bounds
		// check makes clicks on empty space return -1.
		if (index > -1 && !list.getCellBounds(index, index).contains(pt)) {
			index = -1;
		}
		return index;
	}

	@Override
	protected void createComponents() {
		model = new RefreshableListModel<E>(); 
		// Model and list must exist before super.createComponents(), which may lay out or wire
		// them.
		list = new SelectionList<E>(model);
		list.setCellRenderer(createCellRenderer());
		list.setSelectionMode(getSelectionMode());
		super.createComponents();
	}
	
	/**
	 * @return What selection mode the list operates in.
	 */
	protected int getSelectionMode() {
		return isMultiSelection() ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION : ListSelectionModel.SINGLE_SELECTION;
	}
	
	/**
	 * @return Whether several items can be selected at once.
	 */
	protected boolean isMultiSelection() {
		return true;
	}

	@Override
	protected void addListeners() {
		super.addListeners();
		list.addListSelectionListener(this);
		list.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent evt) {
				if (evt.getClickCount() == 2 && indexAt(evt.getPoint()) >= 0) {
					onItemActivated();
				}
			}
		});
	}
	
	/**
	 * Called when an item is double-clicked in the list.  Default implementation performs edit.
	 */
	protected void onItemActivated() {
		if (isEditSupported()) {
			if (getSelectedIndices().length == 1) {
				onEdit();
			}
		}
	}
	
	/**
	 * Refreshes view for given item
	 * @param item
	 */
	public void refreshItem(E item) {
		// indexOf uses equals, so the first equal item is refreshed; a missing item gives -1.
		int index = model.indexOf(item);
		model.fireItemChanged(index);
	}
	
	/**
	 * Refreshes view for item at index
	 * @param index
	 */
	protected void refreshIndex(int index) {
		model.fireItemChanged(index);
	}
	
	/**
	 * @return Helper bound to the list.
	 */
	protected ListHelper getHelper() {
		return helper;
	}
	
	@Override
	protected void createActions() {
		super.createActions();
		// The helper is created here because bindKeys, called later, binds it.
		helper = new ListHelper(this);
	}

	@Override
	protected void bindKeys() {
		super.bindKeys();	
		
		KeyBindings.bindAction(1, this, helper);
	}
	
	@Override
	public void refreshDisplay() {
		list.refreshDisplay();
	}
	
	public static class RefreshableListModel<E> extends DefaultListModel<E> {
		
		/**
		 * Fires that the contents at the index changed
		 */
		public void fireItemChanged(int index) {
			fireContentsChanged(this, index, index);
		}
		
	}
	
}
