/*
 * Modal picker that shows a list of items with a status line, a search hint and an optional filter
 * field, and enables OK only while something is selected. Construction stores the arguments and,
 * unless isAutoBuild returns false, builds the dialog at once; initComponents creates the list and
 * filter, initListeners wires selection and double-click, and createContent lays them out. With
 * the filter on, the list shows the filter's display model while items live in the underlying
 * DefaultListModel that getListModel returns. Subclasses change behavior through the protected
 * hooks.
 */
package com.welneria.framework.gui;

import com.welneria.framework.gui.list.SelectionList;
import com.jidesoft.list.QuickListFilterField;

import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.miginfocom.swing.MigLayout;

public class ListDialog<E> extends ConfigurableDialog {

	/**
	 * Picks the constructor matching the owner's type; any other window, including null, raises
	 * RuntimeException.
	 */
	public static <E> ListDialog<E> create(Window owner, List<E> items,
			String title, String promptText, int width, int height) {
		if (owner instanceof CustomFrame) {
			return new ListDialog<E>((CustomFrame) owner, items, title, promptText, width, height);
		} else if (owner instanceof CustomDialog) {
			return new ListDialog<E>((CustomDialog) owner, items, title, promptText, width, height);
		} else {
			throw new RuntimeException("owner must be a CustomFrame or CustomDialog");
		}
	}
	
	private String title;
	private String promptText;
	private List<E> items;
	private int preferredWidth, preferredHeight;
	private JList<E> list;
	private JScrollPane scrollPane;
	private JLabel statusLabel;
	private QuickListFilterField filterField;
	
	
	protected ListDialog(CustomFrame owner, List<E> items, String title,
			String promptText, int width, int height) {
		super(owner);
		initialize(items, title, promptText, width, height);
	}
	
	protected ListDialog(CustomDialog owner, List<E> items, String title,
			String promptText, int width, int height) {
		super(owner);
		initialize(items, title, promptText, width, height);
	}
	
	/**
	 * Fields are assigned before buildDialog is called, and initComponents reads items and
	 * promptText. Because building can happen inside this constructor, any overridden hook it
	 * reaches runs before a subclass's own field initializers.
	 */
	private void initialize(List<E> items, String title, String promptText,
			int width, int height) {
		this.items = items;
		this.title = title;
		this.promptText = promptText;
		this.preferredWidth = width;
		this.preferredHeight = height;
		if (isAutoBuild()) {
			buildDialog();
		}
	}

	protected boolean isAutoBuild() {
		return true;
	}

	@Override
	protected int getPreferredWidth() {
		return preferredWidth;
	}

	@Override
	protected int getPreferredHeight() {
		return preferredHeight;
	}

	@Override
	protected String getDialogTitle() {
		return title;
	}

	@Override
	protected String getHeaderText() {
		return null;
	}

	protected String getTopRowConstraint() {
		return "";
	}
	
	protected String getBottomRowConstraint() {
		return "[]";
	}
	
	/**
	 * Uses statusLabel, scrollPane and filterField, so initComponents must have run first. With
	 * the default hooks the row spec is [][grow][][], giving spare height to the second row, which
	 * holds the scroll pane.
	 */
	@Override
	protected JComponent createContent() {
		JPanel panel = new JPanel(new MigLayout(
				"insets 0, wrap",
				"[grow]",
				"[]" + getTopRowConstraint() + "[grow]" +
						(hasFilter() ? "[]" : "") +
						getBottomRowConstraint()));
		
		panel.add(statusLabel, "split, aligny center");
		
		JComponent accessory = getAccessoryComponent();
		if (accessory != null) {
			panel.add(accessory, "gapleft push");
		}
		
		addHeader(panel);
		
		panel.add(scrollPane, "newline, grow");
		JLabel l0 = new JLabel("Type into the list to start search");
		l0.setEnabled(false);
		panel.add(l0);
		
		if (hasFilter()) {
			panel.add(new JLabel("Filter: "), "split, sgx label");
			panel.add(filterField, "growx, wrap");
		}
		addFooter(panel);
		
		return panel;
	}

	protected void addHeader(JPanel panel) {
		//Do nothing by default
	}

	protected void addFooter(JPanel panel) {
		//Do nothing by default
	}
	
	@Override
	protected void initComponents() {
		super.initComponents();
		// The filter field wraps the plain model and the list switches to the filter's display
		// model, so items must be added through getListModel, not list.getModel.
		list = new SelectionList<E>(new DefaultListModel<E>());
		list.setSelectionMode(getSelectionMode());
		scrollPane = new JScrollPane(list);
		getOkButton().setEnabled(false);
		statusLabel = new JLabel(promptText);
		
		if (hasFilter()) {
			filterField = new QuickListFilterField(list.getModel());
			list.setModel(filterField.getDisplayListModel());
		}
		
		if (items != null) {
			setItems(items);
		}
	}
	
	protected boolean hasFilter() {
		return true;
	}

	/** Whether the dialog sorts its items; a list dialog shows them in the order given. */
	protected boolean isSortingEnabled() {
		return false;
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		list.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent event) {
				getOkButton().setEnabled(hasSelection());
			}
		});
		list.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// A double-click accepts only when a row is selected and the hook allows it.
				if (isDoubleClickSelecting() && e.getClickCount() == 2 && list.getSelectedIndex() > -1) {
					performOk();
				}
			}
		});
	}

	protected boolean isDoubleClickSelecting() {
		return true;
	}

	protected boolean hasSelection() {
		return list.getSelectedIndex() > -1;
	}
	
	@Override
	public void setVisible(boolean b) {
		// Hiding does work only while the dialog is showing; then it is disposed unless
		// shouldDisposeOnHide returns false.
		if (!b && isVisible()) {
			super.setVisible(false);
			if (shouldDisposeOnHide()) {
				dispose();
			}
		} else {
			if (b) {
				// A fresh selection model clears the previous choice, so OK starts disabled and
				// the list is scrolled back to its top.
				list.setSelectionModel(new DefaultListSelectionModel());
				list.setSelectionMode(getSelectionMode());
 				list.scrollRectToVisible(new Rectangle(0, 0, 0, 0));
 				getOkButton().setEnabled(hasSelection());
				setBounds(getInitialBounds());
			}
			super.setVisible(b);
		}
	}
	
	/**
	 * Replaces the underlying model's contents item by item, then refreshes the filter's display
	 * model so the visible list follows.
	 */
	public void setItems(List<E> items) {
		DefaultListModel<E> listModel = getListModel();
		listModel.removeAllElements();
		for (E item : items) {
			listModel.addElement(item);
		}
		if (hasFilter()) {
			filterField.getDisplayListModel().refresh();
		}
	}
	
	public E getSelectedItem() {
		return list.getSelectedValue();
	}
	
	public List<E> getSelectedItems() {
		return list.getSelectedValuesList();
	}

	public void setStatus(String msg) {
		statusLabel.setText(msg);
	}
	
	protected int getSelectionMode() {
		return ListSelectionModel.SINGLE_SELECTION;
	}

	protected JList<E> getList() {
		return list;
	}

	/**
	 * Returns the model holding all items, not the filtered view; with the filter on,
	 * list.getModel would be the display model.
	 */
	protected DefaultListModel<E> getListModel() {
		return filterField == null ? 
				(DefaultListModel<E>) list.getModel() : 
					(DefaultListModel<E>) filterField.getListModel();
	}
	
	protected boolean shouldDisposeOnHide() {
		return true;
	}

	protected JComponent getAccessoryComponent() {
		return null;
	}

}
