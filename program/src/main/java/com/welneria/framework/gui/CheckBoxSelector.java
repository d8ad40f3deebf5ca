/*
 * Form field where the user ticks several values in a button-only checkbox-list combo box, with a
 * text summary of the ticked values shown beside it. Subclasses must call createComboBox with the
 * candidate items before any selection method, because comboBox and summaryLabel stay null until
 * then. Subclasses also supply toValue, which maps combo entries to values, and formatSummary,
 * which builds the label text. A SelectionPopupListener on the combo box either keeps or reverts
 * the popup's edits when the popup closes, then the summary is refreshed.
 */
package com.welneria.framework.gui;

import com.welneria.framework.gui.form.field.FieldPanel;
import com.welneria.framework.gui.labels.HeaderLabel;
import com.jidesoft.combobox.CheckBoxListComboBox;
import com.jidesoft.popup.JidePopup;
import com.jidesoft.swing.StyledLabel;
import com.jidesoft.swing.StyledLabelBuilder;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

@SuppressWarnings("serial")
public abstract class CheckBoxSelector<T> extends FieldPanel
{
	private StyledLabel summaryLabel;
	private CheckBoxListComboBox comboBox;
	
	/**
	 * Receives the list built by getSelectedValues, in the order the combo box reports its
	 * selected objects; the result becomes the summary label's plain or styled text.
	 */
	protected abstract String formatSummary(List<T> items);
	protected abstract T toValue(Object object);
	
	protected CheckBoxSelector() {}
	
	protected void createComboBox(Collection<T> items) {
		comboBox = new CheckBoxListComboBox(items.toArray(), Object[].class) {
			public AbstractButton createButtonComponent() {
				return new ComboBoxPopupButton(this);
			}

			@Override
			protected void customizePopup(JidePopup popup) {
				super.customizePopup(popup);
				Point p = calculatePopupLocation();
				Point p2 = new Point(p);
				Container contentPane = getRootPane().getContentPane();
				// Converts the popup's screen location into content-pane coordinates so its bottom
				// edge can be compared with the pane height. For example, a popup at y 500 with
				// height 200 in a 600-high pane gives 700 > 600, so the other popup type is
				// chosen.
				SwingUtilities.convertPointFromScreen(p2, contentPane);
				// popup would not fit into the content pane below the combo box
				if (p2.y + _popupPanel.getPreferredSize().height > contentPane.getHeight()) {
					popup.setPopupType(2);
				} else {
					popup.setPopupType(0);
				}
				_popupPanel.setResizable(false);
				popup.setResizable(false);
			}			
		};
		comboBox.setEditable(false);
		comboBox.setButtonOnly(true);
		// The visible row limit equals the number of candidate items.
		comboBox.setMaximumRowCount(items.size());
		comboBox.addPopupMenuListener(new SelectionPopupListener(this));
					
		summaryLabel = new StyledLabel() {
			@Override
			public Dimension getMinimumSize() {
				Dimension d = super.getMinimumSize();
				d.width = 0;	//zero minimum width lets the label shrink
				return d;
			}
		};	
		
		if( !usesStyledLabel() )
			SwingStyles.boldLabel(summaryLabel);
		
	    setLayout(new MigLayout("insets 0", "[]", "[]" ) );
	    
	    // The default getHeaderText returns null, so only the summary label and the combo box are
	    // added unless a subclass gives a header.
	    String header = getHeaderText();
	    if( header != null )
	    	add(SwingStyles.bindEnabled(prepareComponent(new HeaderLabel(header)), this));
		add(SwingStyles.bindEnabled(prepareComponent(summaryLabel), this));		
	    add(SwingStyles.bindEnabled(prepareComponent(comboBox), this) );
	}
	
	protected boolean isImmediateUpdate() {	//false: selection changes made in the popup are reverted when it closes
		return true;
	}
	
	protected String getHeaderText() {
		return null;
	}

	protected void refreshSummary() {
		String summaryVal = formatSummary(getSelectedValues());
		if( usesStyledLabel() )
			StyledLabelBuilder.setStyledText(summaryLabel, summaryVal);
		else
			summaryLabel.setText(summaryVal);
	}

	public boolean isSelected(T val) {
		// Builds a fresh list of converted values on each call, so the match depends on the value
		// type's equals.
		return getSelectedValues().contains(val);
	}
	
	public List<T> getSelectedValues() {
		Object[] selected = comboBox.getSelectedObjects();
		List<T> result = new ArrayList<T>(selected.length);
		for (Object object : selected) {
			result.add(toValue(object));
		}
		return result;
	}
	
	public void setSelectedValues(List<T> selected) {
		// The summary is refreshed here because the popup listener refreshes it only when the
		// popup closes.
		comboBox.setSelectedObjects(selected.toArray());
		refreshSummary();
	}
	
	protected void onSelectionChanged() {
		//to override if needed; called when the popup closes
	}

    @Override
    protected boolean isReadOnly() {
    	return false;
    }
    
    protected boolean usesStyledLabel() {
    	return false;
    }
    
	@Override
	public int getBaseline(int width, int height) {
	    // The baseline comes from the combo box at its preferred size and ignores the width and
	    // height passed in, so baseline-aligned layouts line up on the combo box text.
	    return comboBox.getBaseline(comboBox.getPreferredSize().width, comboBox.getPreferredSize().height) ;
	}
	
	 @Override
	public Component.BaselineResizeBehavior getBaselineResizeBehavior() {
		   return BaselineResizeBehavior.CONSTANT_DESCENT;
	 }
}
