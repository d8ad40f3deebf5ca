/*
 * Panel that wraps a combo box holding every constant of a given enum class. It forwards every
 * action on the combo to the view's onSelectionChanged.
 */
package com.zendeno.frontend.reference.filter.controls;

import com.zendeno.frontend.heapwalker.views.InspectionView;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JPanel;

/**
 * Combo box that shows the constants of an enumeration.
 * 
 */
public class EnumComboBox<T extends Enum<T>> extends JPanel {
  private JComboBox<T> comboBox;

  public EnumComboBox(final InspectionView view, Class<T> enumClass) {
    // DefaultComboBoxModel built from a non-empty array starts with its first element selected, so
    // the first constant is the initial value.
    comboBox = new JComboBox<T>(enumClass.getEnumConstants());
    comboBox.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        view.onSelectionChanged();
      }
    });
    setLayout(new BorderLayout());
    add(comboBox, BorderLayout.CENTER);
  }

  public T getSelectedValue() {
    // Unchecked cast; the model holds only constants of T, and the result is null only when
    // nothing is selected.
    return (T) comboBox.getSelectedItem();
  }
}
