/*
 * Panel offering "Object" followed by every PrimitiveType as array element types. The model mixes
 * a plain string with enum constants. The renderer shows primitives by their Java name, and
 * getSelectedKind maps the choice to an ArrayType. Every selection change is forwarded to the
 * view.
 */
package com.zendeno.frontend.reference.filter.controls;

import com.welneria.framework.gui.TypedComboBox;
import com.jidesoft.list.StyledListCellRenderer;
import com.zendeno.core.model.ArrayType;
import com.zendeno.core.model.PrimitiveType;
import com.zendeno.frontend.heapwalker.views.InspectionView;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JList;
import javax.swing.JPanel;

/**
 * Panel that contains a combo box with "Object" and the primitive types.
 * 
 */
public class ObjectTypeSelector extends JPanel {
	/**
	 * Typed as Object because the model holds both the "Object" string and PrimitiveType
	 * constants.
	 */
	private TypedComboBox<Object> typeCombo;

	public ObjectTypeSelector(final InspectionView view) {
		typeCombo = new TypedComboBox<Object>(createModel());
		typeCombo.setRenderer(new StyledListCellRenderer() {
			@Override
			protected void customizeStyledLabel(JList list, Object value, int index, boolean isSelected,
					boolean cellHasFocus) {
				// Only primitive types are swapped for their Java name; the "Object" string is
				// rendered unchanged.
				if (value instanceof PrimitiveType) {
					value = ((PrimitiveType) value).getJavaName();
				}
				super.customizeStyledLabel(list, value, index, isSelected, cellHasFocus);
			}
		});
		typeCombo.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				view.onSelectionChanged();
			}
		});
		setLayout(new BorderLayout());
		add(typeCombo, BorderLayout.CENTER);
	}

	/**
	 * Returns the array type for the selected element type.
	 */
	public ArrayType getSelectedKind() {
		Object selectedItem = typeCombo.getSelectedItem();
		// Any selection that is not a PrimitiveType, which includes the "Object" entry and a null
		// selection, maps to OBJECT_ARRAY; selecting a primitive returns that primitive's own
		// array type.
		if (selectedItem instanceof PrimitiveType) {
			return ((PrimitiveType) selectedItem).getArrayType();
		} else {
			return ArrayType.OBJECT_ARRAY;
		}
	}

	/**
	 * Returns either the "Object" string or a PrimitiveType, so callers must check the type
	 * themselves.
	 */
	public Object getSelectedItem() {
		return typeCombo.getSelectedItem();
	}

	private ComboBoxModel<Object> createModel() {
		DefaultComboBoxModel<Object> model = new DefaultComboBoxModel<Object>();
		// Added first into an empty model, so "Object" becomes the initial selection.
		model.addElement("Object");
		for (PrimitiveType type : PrimitiveType.values()) {
			model.addElement(type);
		}
		return model;
	}
}
