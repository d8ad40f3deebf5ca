/*
 * A combo-box view filter that keeps its history and text in FilterState objects, held per owner
 * and per integer key in a static weak map. Panels of one owner that use the same key therefore
 * share one history. The constructor sets up the state, components and listeners in that order. A
 * combo action commits the trimmed text to the history, calls applyFilter, notifies listeners, and
 * then passes the whole history to applyFilterList. In non-class panels the scope selector can
 * switch to a temporary state built over the default key's items.
 */
package com.zendeno.frontend.detail;

import com.zendeno.core.protocol.heap.GroupingOptions;
import com.welneria.framework.filter.ViewFilter;
import com.welneria.framework.gui.ComboBoxSupport;
import com.welneria.framework.gui.RadioSelector;
import com.welneria.framework.gui.FilterComboBox;
import com.welneria.framework.gui.FilterTextField;
import com.welneria.framework.gui.HintLabel;
import com.welneria.framework.gui.SwingStyles;
import com.zendeno.cli.CliOption;
import com.zendeno.frontend.base.DialogHost;
import com.zendeno.session.AppContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.WeakHashMap;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JToggleButton;

import net.miginfocom.swing.MigLayout;

public abstract class ViewFilterPanel<F extends DialogHost> extends JPanel implements ActionListener
{
	public interface FilterMatcher {
		public boolean matches(String text);
	}

	/**
	 * Property keys that loadProperties reads and that are also offered as CLI options.
	 */
	private static final String FILTERS_KEY = "viewfilters";
	private static final String MODE_KEY = "viewfiltermode";
	private static final String OPTIONS_KEY = "viewfilteroptions";
	
	private static final CliOption FILTERS_OPTION = new CliOption(FILTERS_KEY, "[comma-separated list]",
		"Sets view filters for the export. If you set view filters, only the specified packages and their sub-packages will be displayed by the exported view.");
	/**
	 * Class-mode panels offer only the class modes and options. The ALL variants list every value
	 * but reuse the same descriptions.
	 */
	private static final CliOption MODE_DEFAULT_OPTION = new CliOption(MODE_KEY, 
		FilterProvider.formatModes(ViewFilter.Mode.CLASS_MODES),
		"Sets the view filter mode. The default value is contains.");
	private static final CliOption MODE_ALL_OPTION = new CliOption(MODE_KEY, FilterProvider.formatModes(ViewFilter.Mode.values()),
		MODE_DEFAULT_OPTION.getDescription());
	private static final CliOption OPTIONS_DEFAULT_OPTION = new CliOption(OPTIONS_KEY, FilterProvider.formatOptions(ViewFilter.Option.CLASS_OPTIONS), "Boolean options for the view filter. By default, no options are set.");
	private static final CliOption OPTIONS_ALL_OPTION = new CliOption(OPTIONS_KEY, FilterProvider.formatOptions(ViewFilter.Option.values()),
			OPTIONS_DEFAULT_OPTION.getDescription());
	
	/**
	 * Keys into each owner's state map. ensureState creates only DEFAULT_KEY up front; other keys
	 * are created on first use by currentState or loadStates.
	 */
	protected static final Integer DEFAULT_KEY = 0;
	protected static final Integer ALT_KEY = 1;
	protected static final Integer LAST_KEY = 2;

	/**
	 * Weak keys let an owner's entry disappear once the owner is no longer strongly referenced
	 * elsewhere.
	 */
	private static WeakHashMap<DialogHost, Map<Integer, FilterState>> filterStates = new WeakHashMap<DialogHost, Map<Integer, FilterState>>();

	/**
	 * Replaces the item lists for the given keys and creates any missing states. Keys not in
	 * stateData keep their history, and setItems also resets the selection and text to empty.
	 */
	public static void loadStates(Map<Integer, List<String>> stateData,
			DialogHost owner) {
		ensureState(owner);
		Map<Integer, FilterState> states = filterStates.get(owner);
		for (Map.Entry<Integer, List<String>> entry : stateData.entrySet()) {
			Integer key = entry.getKey();
			FilterState state = states.get(key);
			if (state == null) {
				state = new FilterState();
				states.put(key, state);
			}

			state.setItems(entry.getValue());
		}
	}

	private static void ensureState(DialogHost owner) {
		if (!filterStates.containsKey(owner)) {
			Map<Integer, FilterState> states = new HashMap<Integer, ViewFilterPanel.FilterState>();
			states.put(DEFAULT_KEY, new FilterState());
			filterStates.put(owner, states);
		}
	}

	public static void clearStates() {
		filterStates.clear();
	}

	/**
	 * Clears the selection and text of each of the owner's states but keeps the item lists. The
	 * owner must already have states.
	 */
	public static void resetStates(DialogHost owner) {
		Map<Integer, FilterState> states = filterStates.get(owner);
		for (FilterState state : states.values()) {
			state.refresh();
		}
	}
	
	/**
	 * Per-key filter state: the combo history, the committed text and option, and the toggle
	 * models and mode actions. applyState installs all of these together on the filter field.
	 */
	protected static class FilterState {
		private DefaultComboBoxModel<String> items = new DefaultComboBoxModel<String>();
		private String text = "";
		/**
		 * Set while the model is changed from code, so actionPerformed ignores the combo events
		 * those changes fire.
		 */
		private boolean updating = false;
		private ViewFilter option;
		private JToggleButton.ToggleButtonModel includeToggle = new JToggleButton.ToggleButtonModel();
		private JToggleButton.ToggleButtonModel excludeToggle = new JToggleButton.ToggleButtonModel();
		private EnumMap<ViewFilter.Mode, Action> modeActions = new EnumMap<ViewFilter.Mode, Action>(ViewFilter.Mode.class);

		public FilterState() {
			fillActions(modeActions, ViewFilter.Mode.values());
		}

		/**
		 * Each mode gets a no-op action, and the filter field receives these through
		 * setModeActions.
		 */
		private <T extends Enum<T>> void fillActions(EnumMap<T, Action> actions, T[] values) {
			for (T v : values) {
				actions.put(v, new AbstractAction() {
					@Override
					public void actionPerformed(ActionEvent e) {}
				});
			}
		}

		public void refresh() {
			updating = true;
			try {
				reset();
			} finally {
				updating = false;
			}
		}
		
		/**
		 * A null list just empties the history. The finally block clears updating even if a model
		 * listener throws, so later user edits are not ignored.
		 */
		public void setItems(List<String> items) {
			updating = true;
			try {
				this.items.removeAllElements();
				if (items != null) {
					for (String item : items) {
						this.items.addElement(item);
					}
				}
				
				reset();
			} finally {
				updating = false;
			}
		}

		private void reset() {
			items.setSelectedItem("");
			text = "";
		}
	}


    /**
     * Key that selects which shared state this panel uses. syncScope may switch it to DEFAULT_KEY
     * and back.
     */
    private Integer filterKey = DEFAULT_KEY;

	private FilterComboBox combo;

	/**
	 * Separate state used in temporary mode. setFilterKey drops it so the next currentState call
	 * builds a fresh one.
	 */
	private FilterState activeState;
	private Set<ViewFilterListener> changeListeners = Collections
			.synchronizedSet(new HashSet<ViewFilterListener>());

	private RadioSelector<FilterScope> scopeGroup;

	private boolean temporaryMode;

	private FilterField filterField;

	private F owner;

	/**
	 * initState must run first, because buildComponents calls currentState, which needs the
	 * owner's map to exist.
	 */
	public ViewFilterPanel(F owner) {
		this.owner = owner;
		
		initState();

		buildComponents();
		layoutComponents();
		registerListeners();
	}
	
	protected abstract boolean isClassMode();
	
	protected abstract String getFooterText();

	protected F getOwner() {
		return owner;
	}
	
	protected boolean isLocked() {
		return false;
	}
	
	protected abstract boolean applyFilterList(List<String> list);
	protected abstract void applyFilter(String text);

	/**
	 * Selects the text in the current history without adding it to the list or recording it as
	 * committed text, then applies it.
	 */
	public void setFilterText(String text) {
	    currentState().items.setSelectedItem(text);
        applyFilter(text);
	}

	protected void initState() {
		ensureState(owner);
	}

	/**
	 * Ignores events while a state is being updated from code. Otherwise a combo action commits
	 * the selection and then applies the whole history list.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if (currentState().updating) {
			return;
		}

		if (e.getSource() == combo) {
			commitSelection();
			applyComboItems();
		}
	}

	public void addChangeListener(ViewFilterListener listener) {
		changeListeners.add(listener);
	}


	public String getFilterText() {
		return currentState().text;
	}

	/**
	 * Drops the temporary state and rebinds the combo model, toggles and mode actions to the state
	 * for the new key.
	 */
	public void setFilterKey(Integer key) {
		filterKey = key;
		activeState = null;
		applyState(currentState());
	}

	private void applyState(FilterState state) {
		combo.setModel(state.items);
		filterField.setIncludeToggleModel(state.includeToggle);
		filterField.setExcludeToggleModel(state.excludeToggle);
		filterField.setModeActions(state.modeActions);
	}

	/**
	 * Copies the history in display order. Settings are marked changed only when applyFilterList
	 * returns true.
	 */
	private void applyComboItems() {
		DefaultComboBoxModel<String> combo = currentState().items;
		List<String> items = new ArrayList<String>();
		int count = combo.getSize();
		for (int i = 0; i < count; ++i) {
			items.add(combo.getElementAt(i));
		}

		if (applyFilterList(items)) {
			AppContext.getInstance().settingsChanged();
		}
	}

	/**
	 * A missing state for the key is created on demand, but the owner's map must already exist. In
	 * temporary mode a separate state is returned; its items are a LinkedComboBoxModel over the
	 * keyed state's items, and it is kept until setFilterKey clears it.
	 */
	protected FilterState currentState() {
		Map<Integer, FilterState> states = filterStates.get(owner);

		Integer key = getFilterKey();
		FilterState state = states.get(key);
		if (state == null) {
			state = new FilterState();
			states.put(key, state);
		}

		if (isTemporaryFilter()) {
			if (activeState == null) {
				activeState = new FilterState();
				activeState.items = new LinkedComboBoxModel(state.items);
			}

			return activeState;
		} else {
			return state;
		}
	}

	protected Integer getFilterKey() {
		return filterKey;
	}

	protected boolean isTemporaryFilter() {
		return temporaryMode;
	}

	/**
	 * The scope starts at CLASSES in class mode and at PAYLOAD otherwise. The field must exist
	 * before the combo wraps it, and history changes reported by the combo support apply the list
	 * again.
	 */
	protected void buildComponents() {
		scopeGroup = new RadioSelector<FilterScope>(FilterScope.values());
		scopeGroup.setSelected(isClassMode() ? FilterScope.CLASSES : FilterScope.PAYLOAD);

		FilterState state = currentState();
		filterField = new FilterField();
		combo = new FilterComboBox(filterField, state.items);
		applyState(state);

		ComboBoxSupport.addHistoryListener(combo, new ComboBoxSupport.HistoryListener() {
			@Override
			public void historyChanged(int action) {
				applyComboItems();
			}
		});
	}

	/**
	 * The hint label is added only when getFooterText returns text.
	 */
	protected void layoutComponents() {
		setLayout(new MigLayout(
				SwingStyles.layoutConstraints(SwingStyles.InsetSide.BOTTOM)));

		add(combo, "growx, pushx");

		String h = getFooterText();
		if (h != null) {
			add(new HintLabel(h));
		}
	}

	protected void registerListeners() {
		combo.addActionListener(this);
	}

	/**
	 * A null selection ends here. The text is trimmed, and nothing happens if the text and filter
	 * option equal what was last committed. New non-empty text goes to the top of the history:
	 * committing " foo " inserts "foo" at index 0 unless "foo" is already listed. Empty text is
	 * committed but never added. Then applyFilter runs and each listener is told.
	 */
	private void commitSelection() {
		Integer oldKey = getFilterKey();
		ViewFilter option = combo.getFilter();
		boolean keyChanged = !Objects.equals(oldKey, getFilterKey());

		DefaultComboBoxModel<String> items = currentState().items;

		int size = items.getSize();
		String text = (String) combo.getSelectedItem();
		if (text == null) {
			if (keyChanged) {
				text = "";
			} else {
				return;
			}
		}
		text = text.trim();

		if (!keyChanged && currentState().text.equals(text)
				&& Objects.equals(currentState().option, option)) {
			return;
		}

		boolean found = false;
		for (int i = 0; i < size; ++i) {
			if (items.getElementAt(i).equals(text)) {
				found = true;
				break;
			}
		}

		if (!found && text.length() > 0) {
			items.insertElementAt(text, 0);
		}
		
		currentState().text = text;
		currentState().option = option;

        applyFilter(text);
		for (ViewFilterListener l : changeListeners) {
			l.viewFilterChanged();
		}
	}

	/**
	 * Adds a row only when the committed text is not empty.
	 */
	public void addFilterSummary(List<InfoRow> items) {
		String filterText = getFilterText();
		if (filterText.length() > 0) {
			items.add(new InfoRow("View filters", filterText));
		}
	}

	public ScopedFilter getSelectedFilter() {
		return (ScopedFilter) combo.getFilter();
	}

	/** The heap walker's grouping of the filtered allocations; the options carry no setting yet. */
	public GroupingOptions getFilters() {
		return new GroupingOptions();
	}

	/**
	 * Class-mode panels list only the class modes and options; other panels list every value.
	 */
	public void addOptions(List<CliOption> options) {
		options.add(FILTERS_OPTION);
		if (isClassMode()) {
			options.add(MODE_DEFAULT_OPTION);
			options.add(OPTIONS_DEFAULT_OPTION);
		} else {
			options.add(MODE_ALL_OPTION);
			options.add(OPTIONS_ALL_OPTION);
		}
	}

	/**
	 * The mode name is resolved against class modes or all modes, depending on isClassMode. An
	 * unknown mode, or any unknown comma-separated option, is printed to stderr and returns false;
	 * settings applied before that point stay applied. Without a filters key, the filter text is
	 * set to empty.
	 */
	public boolean loadProperties(Properties props) {
		String modeName = props.getProperty(MODE_KEY, null);
		ViewFilter.Mode mode = ViewFilter.Mode.forName(modeName, isClassMode());
        if (mode == null) {
			System.err.println("Could not find view filter mode with name \"" + modeName + "\"");
			return false;
		} else {
			combo.getFilterField().setMode(mode);
		}

        String optionsStr = props.getProperty(OPTIONS_KEY, null);
        if (optionsStr != null) {
			for (String name : optionsStr.split(",")) {
				ViewFilter.Option option = ViewFilter.Option.forName(name);
				if (option == null) {
					System.err.println("Could not find view filter option with name \"" + name + "\"");
					return false;
				} else {
					combo.getFilterField().setOption(option, true);
				}
			}
		}

		setFilterText(props.getProperty(FILTERS_KEY, ""));

		return true;
	}

	/**
	 * Also records the filter as the state's option, so a later commit with the same filter and
	 * unchanged text does nothing.
	 */
	public void setFilter(ScopedFilter match) {
	    currentState().option = match;
		combo.getFilterField().setFilter(match);
	}

	protected void populateMenu(JPopupMenu menu) {
		// Hook for derived classes
	}
	
	/**
	 * Filter text field that adds the scope radio items to its menu. When the scope changes, it
	 * refreshes the hint and the visibility of payload-only modes and options.
	 */
	private class FilterField extends FilterTextField {
        private Integer savedKey;

        public FilterField() {
            updateHint();

		    for (Object item : scopeGroup.getMenuItems()) {
		        JRadioButtonMenuItem menuItem = (JRadioButtonMenuItem) item;
		        addMenuItem(menuItem);
            }
		    scopeGroup.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
                    updateMenuVisibility();
				}
			});
        }

        private void updateHint() {
            setHintText(scopeGroup.getSelected().getDescription());
        }

        @Override
        protected boolean isClassFilter() {
            return isClassMode();
        }

        @Override
        protected void onChange() {
            // Ignore
        }

        @Override
        protected void handleKeyEvent(KeyEvent e) {
            // Ignore
        }

        /**
         * Syncing the scope first lets the panel switch keys before it returns a new filter
         * carrying the selected scope.
         */
        @Override
        protected ViewFilter createFilter() {
            syncScope();

            return new ScopedFilter().withScope(scopeGroup.getSelected());
        }

        /**
         * Does nothing in class mode or when locked. Choosing CLASSES on a non-default key saves
         * that key, enters temporary mode and switches to DEFAULT_KEY. Choosing PAYLOAD on
         * DEFAULT_KEY with a saved key leaves temporary mode and restores that key. For example,
         * on key 1, CLASSES moves to key 0 in temporary mode, and PAYLOAD then returns to key 1.
         */
        private void syncScope() {
            boolean classMode = isClassMode();
            if (classMode || isLocked()) {
                return;
            }

            FilterScope scope = scopeGroup.getSelected();
            if (scope == FilterScope.CLASSES) {
            	if (!Objects.equals(getFilterKey(), DEFAULT_KEY)) {
            		savedKey = getFilterKey();
            		temporaryMode = true;
            		setFilterKey(DEFAULT_KEY);
            	}
            } else if (scope == FilterScope.PAYLOAD) {
            	if (Objects.equals(getFilterKey(), DEFAULT_KEY) && savedKey != null) {
            		temporaryMode = false;
            		setFilterKey(savedKey);
            	}
            }
        	
        	updateMenuVisibility();
        }

        /**
         * Payload modes and the options component show only in PAYLOAD scope. Before a selected
         * payload mode is hidden, the selection moves to CONTAINS so it stays visible.
         */
        private void updateMenuVisibility() {
    		updateHint();
    		boolean visible = scopeGroup.isSelected(FilterScope.PAYLOAD);
    		
    		RadioSelector modeGroup = getModeGroup();
			for (ViewFilter.Mode item : ViewFilter.Mode.PAYLOAD_MODES) {
				JRadioButtonMenuItem menuItem = modeGroup.getMenuItem(item);
				if (!visible && menuItem.isSelected()) {
					modeGroup.setSelected(ViewFilter.Mode.CONTAINS);
				}
				menuItem.setVisible(visible);
			}
			getOptionsComponent().setVisible(visible);
        }

        /**
         * The scope items head the popup only for non-class, unlocked panels, and populateMenu
         * adds subclass items last.
         */
        @Override
		protected void populatePopupMenu(JPopupMenu menu) {
			boolean classMode = isClassMode();
			if (!classMode && !isLocked()) {
			    scopeGroup.addToMenu(menu);
			    menu.addSeparator();
			}
		    super.populatePopupMenu(menu);
		    
		    populateMenu(menu);
		}
    }

	/**
	 * Runs syncScope right away, so the key switch happens now rather than at the next
	 * createFilter.
	 */
	public void setScope(FilterScope scope) {
		scopeGroup.setSelected(scope);
		filterField.syncScope();
	}

}
