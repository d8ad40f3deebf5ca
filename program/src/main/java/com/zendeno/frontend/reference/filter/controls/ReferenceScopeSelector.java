/*
 * Radio group over all ReferenceScope constants, shared by the reference filters. It lays itself
 * out into a caller's panel as a sentence: a leading label, the buttons, then "by the <subject>.".
 * It exports the selected scope as a filter parameter and reports any change to the view.
 */
package com.zendeno.frontend.reference.filter.controls;

import com.welneria.framework.gui.RadioSelector;
import com.welneria.framework.util.StringUtil;
import com.zendeno.core.session.heap.inspection.reference.ReferenceScope;
import com.zendeno.frontend.heapwalker.views.InspectionView;
import com.zendeno.frontend.heapwalker.views.inspection.config.param.FilterParam;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * A radio group for choosing the scope of the referenced objects.
 * 
 */
public class ReferenceScopeSelector {
	/**
	 * Holds the ReferenceScope constants as its button values, while each button's visible text is
	 * replaced below for display.
	 */
	private RadioSelector<ReferenceScope> scopeGroup;
	private String subject;

	public ReferenceScopeSelector(String subject, final InspectionView view) {
		this.subject = subject;
		scopeGroup = new RadioSelector<ReferenceScope>(ReferenceScope.values());
		for (JRadioButton button : scopeGroup.getButtons()) {
			button.setText(StringUtil.toDisplayText(button.getText()));
		}
		scopeGroup.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				view.onSelectionChanged();
			}
		});
	}

	public void layoutInto(JPanel parent) {
		// The three added parts read as one sentence; with subject "weak reference" the closing
		// label is "by the weak reference.".
		parent.add(new JLabel("Select objects that are"), "spanx, wrap unrel");
		scopeGroup.addTo(parent, "spanx, gapleft para");
		parent.add(new JLabel("by the " + subject + "."), "newline unrel, spanx");
	}

	public FilterParam toFilterParam() {
		// The description lists every ReferenceScope constant, joined by commas inside one pair of
		// quotes.
		return new FilterParam("Referenced objects type", "referencedObjectsType", scopeGroup.getSelected(),
				"The scope of the referenced objects, one of "
						+ "\"" + StringUtil.join(Arrays.asList(ReferenceScope.values()), ",") + "\".");
	}

	public ReferenceScope getScope() {
		return scopeGroup.getSelected();
	}
}
