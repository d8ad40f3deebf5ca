/*
 * Editable list of settings items that can import items from, and save them to, named collections
 * kept in the application settings. New and existing items are edited in a lazily created
 * ItemEditDialog. Each list change calls fireChanged, which also marks the owning page modified.
 * "Add saved" and "Save" open a lazily created ListChooser over the saved collections. Any
 * management done inside the chooser is written back and persisted before the chosen action runs.
 */
package com.zendeno.frontend.savedlist;

import com.welneria.framework.chooser.ChooserMode;
import com.welneria.framework.chooser.ChooserResult;
import com.welneria.framework.chooser.ListChooser;
import com.welneria.framework.chooser.Named;
import com.welneria.framework.gui.ButtonStyles;
import com.welneria.framework.gui.menu.MenuBuilder;
import com.welneria.framework.gui.list.SwingItemList;
import com.zendeno.frontend.config.PageBase;
import com.zendeno.frontend.config.SettingsConstants;
import com.zendeno.session.AppContext;
import com.zendeno.session.ItemList;
import com.zendeno.session.SettingsBase;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;

public abstract class SavedItemPanel<C extends SettingsBase, S extends SettingsBase & ItemList<C>>
		extends SwingItemList<C> {

	private PageBase context;
	private JButton addButton;
	private JButton saveButton;
	/**
	 * Created on first use and reused, so every edit shares one dialog and its flags.
	 */
	private ItemEditDialog<C> editor;
	private ListChooser<S> chooser;

	protected SavedItemPanel( PageBase context ) {
		super( context );
		this.context = context;
		setupPanel();
	}

	protected abstract String getItemName();

	protected abstract ItemEditDialog<C> createEditor();

	protected abstract ListChooser<S> createChooser();

	protected abstract List<S> getSavedItems();

	protected abstract void replaceItems( List<S> items );

	protected abstract C prepareItem( C item, boolean forImport );

	protected abstract S createItem();

	protected void onItemSelected( C item ) {
	}

	@Override
	protected boolean isEditSupported() {
		return true;
	}

	@Override
	protected boolean isSortable() {
		return false;
	}

	public PageBase getContext() {
		return context;
	}

	/**
	 * This override returns the "add saved" button. layoutSideButtons therefore calls
	 * super.getAddButton() to place the list's own add button.
	 */
	public JButton getAddButton() {
		return addButton;
	}

	public JButton getSaveButton() {
		return saveButton;
	}

	@Override
	protected void updateButtons() {
		super.updateButtons();
		// Saving needs at least one item in the list.
		saveButton.setEnabled( getItems().size() > 0 );
	}

	@Override
	protected void createComponents() {
		super.createComponents();

		addButton = new JButton( SettingsConstants.ADD_SAVED );
		addButton.setToolTipText( "Add a saved " + getItemName() +
				" to the current list of " + getItemName( true ) );
		ButtonStyles.applyListButtonStyle( addButton );

		saveButton = new JButton( SettingsConstants.SAVE );
		saveButton.setName( "save" );
		saveButton.setToolTipText( "Save a " + getItemName() +
				" from the current list of " + getItemName( true ) );
		ButtonStyles.applyListButtonStyle( saveButton );
	}

	@Override
	protected void addListeners() {
		super.addListeners();

		addButton.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent e ) {
				addSavedItems();
			}
		} );
		saveButton.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent e ) {
				saveItem();
			}
		} );
	}

	@Override
	protected void layoutSideButtons( MenuBuilder builder ) {
		builder.add( super.getAddButton(), MenuBuilder.TOP );
		builder.add( getEditButton(), MenuBuilder.TOP );
		builder.addGap( MenuBuilder.TOP );

		builder.add( getMoveUpButton(), MenuBuilder.BOTTOM );
		builder.add( getMoveDownButton(), MenuBuilder.BOTTOM );
	}

	@Override
	protected void layoutBottomButtons( MenuBuilder layout ) {
		super.layoutBottomButtons( layout );

		layout.add( addButton, MenuBuilder.LEFT );
		layout.add( saveButton, MenuBuilder.LEFT );
		layout.addGap( MenuBuilder.LEFT );
	}

	/**
	 * Passing null starts a new item. The item is only added when the dialog was not cancelled.
	 */
	@Override
	public void onAdd() {
		ensureEditor();
		editor.editItem( null );
		editor.showWizard( context.getParentDialog() );
		if ( !editor.isCancelled() ) {
			C selected = editor.getEditedItem();
			addItem( selected );
			onItemSelected( selected );
			fireChanged();
		}
	}

	/**
	 * Only a single selection is edited. The item goes through prepareItem with forImport false
	 * before the editor sees it. The edited item replaces the original at the same index even when
	 * nothing changed, but fireChanged and repaint run only when the editor reports a change.
	 */
	@Override
	protected void onEdit() {
		ensureEditor();
		int[] indices = getSelectedIndices();
		if ( indices.length != 1 ) {
			return;
		}
		int selected = indices[ 0 ];
		C originalItem = prepareItem( getItems().get( selected ), false );
		editor.editItem( originalItem );
		editor.showWizard( context.getParentDialog() );
		if ( !editor.isCancelled() ) {
			C editedItem = editor.getEditedItem();
			onItemSelected( editedItem );
			setItemAt( editedItem, selected );
			if ( editor.isChanged() ) {
				fireChanged();
				repaint();
			}
		}
	}

	private void ensureEditor() {
		if ( editor == null ) {
			editor = createEditor();
		}
	}

	@Override
	protected void fireChanged() {
		super.fireChanged();
		context.markModified();
	}

	/**
	 * Items for which prepareItem returns null are skipped. The lead index moves to the first
	 * appended slot. Example: a list of 3 items plus 2 imported gives lead index 3, with the last
	 * imported item reported as selected.
	 */
	private void addSavedItems() {
		ChooserResult<S> result = showFileDialog( ChooserMode.OPEN );
		if ( result.isCancelled() ) {
			return;
		}

		int firstAdded = getItems().size();
		C selected = null;
		for ( C item : result.getSelected().getItems() ) {
			C prepared = prepareItem( item, true );
			if ( prepared != null ) {
				selected = prepared;
				addItem( prepared );
			}
		}
		if ( selected != null ) {
			onItemSelected( selected );
			setLeadIndex( firstAdded );
		}
		fireChanged();
	}

	/**
	 * If the chooser returned an existing collection with exactly the entered name, that
	 * collection is cleared and refilled. Otherwise a new collection is created with that name and
	 * appended to the saved list. Either way the settings are persisted.
	 */
	private void saveItem() {
		ChooserResult<S> result = showFileDialog( ChooserMode.SAVE );
		if ( result.isCancelled() ) {
			return;
		}

		AppContext settings = AppContext.getInstance();
		S item;
		S currentItem = result.getSelected();
		String name = result.getName();
		if ( currentItem != null && ( (Named) result.getSelected() ).getName().equals( name ) ) {
			item = currentItem;
			item.getItems().clear();
		} else {
			item = createItem();
			( (Named) item ).setName( result.getName() );
			getSavedItems().add( item );
		}

		item.setItems( getItemsCopy() );
		settings.save();
	}

	/**
	 * Changes made inside the chooser are written back with replaceItems and saved immediately,
	 * even when the chooser is then cancelled.
	 */
	private ChooserResult<S> showFileDialog( ChooserMode type ) {
		if ( chooser == null ) {
			chooser = createChooser();
		}
		List<S> items = getSavedItems();
		ChooserResult<S> result = chooser.choose( type, items );
		if ( chooser.isModified() ) {
			replaceItems( result.getItems() );
			AppContext.getInstance().save();
		}
		return result;
	}
}
