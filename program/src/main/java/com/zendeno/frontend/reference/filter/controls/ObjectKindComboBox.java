/*
 * Panel wrapping a combo box of every PrimitiveType constant; any action on it notifies the view's
 * onSelectionChanged, and getSelectedKind returns the current choice.
 */
package com.zendeno.frontend.reference.filter.controls;

import com.zendeno.core.model.PrimitiveType;
import com.zendeno.frontend.heapwalker.views.InspectionView;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JPanel;

/**
 * Combo box containing the {@link PrimitiveType}s.
 * 
 */
public class ObjectKindComboBox extends JPanel {
	private JComboBox<PrimitiveType> comboBox;

	public ObjectKindComboBox(final InspectionView view) {
		// The model built from values() starts with the first PrimitiveType selected.
		comboBox = new JComboBox<PrimitiveType>(PrimitiveType.values());
		comboBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				view.onSelectionChanged();
			}
		});
		setLayout(new BorderLayout());
		add(comboBox, BorderLayout.CENTER);
	}

	public PrimitiveType getSelectedKind() {
		return (PrimitiveType) comboBox.getSelectedItem();
	}
}
