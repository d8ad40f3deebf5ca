/*
 * Shows a standard JOptionPane message or option dialog with a "Don't show this dialog again"
 * checkbox below the message, and blocks until the user answers. Each call replaces a static
 * checkbox, and isDontShowAgain reads whichever checkbox was created last. The answer therefore
 * reflects only the most recent dialog, and it is false before any dialog has been shown.
 */
package com.zendeno.integrations.common;

import java.awt.Component;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class OptionPaneWithCheckbox extends JOptionPane {

  static private JCheckBox chkDontShowAgain;

  public
  static void showMessageDialog(Component parentComponent, Object message, String title, int messageType, Icon icon)        
  {
    showOptionDialog(parentComponent, message, title, JOptionPane.DEFAULT_OPTION, messageType, icon, null, null);
  } 

  static public int showOptionDialog(Component parentComponent, Object message, String title, int optionType,
                  int messageType, Icon icon, Object options[], Object initialValue) {
    // JOptionPane stacks the elements of an array message vertically, which places the checkbox
    // under the original message.
    message = new Object[]{message, createDontShowAgainCheckbox() };

    JOptionPane pane = new JOptionPane(message, messageType, optionType, icon, options, initialValue);
    pane.setInitialValue(initialValue); 

    // A parent that is not a window is replaced by its enclosing window, so the dialog is created
    // over that window.
    if (parentComponent != null && !(parentComponent instanceof Window)) {
      Window parentWindow = (Window)SwingUtilities.getAncestorOfClass(Window.class, parentComponent);
      if (parentWindow != null) {
        parentComponent = parentWindow;
      }
    }
    
    final JDialog dialog = pane.createDialog(parentComponent, title);
    dialog.setBackground(UIManager.getColor("control"));
    if (ConfigUtil.isMacOS()) {
      ((JComponent)dialog.getContentPane()).setBorder(BorderFactory.createEmptyBorder(0,0,11,0)); 
    }
    
    dialog.pack();
    
    // Runs after pack and before showing, so the initial option receives the focus.
    pane.selectInitialValue();
    
    // The dialog from createDialog is modal, so this call returns only after the user answers or
    // closes the dialog.
    dialog.setVisible(true);

    Object selectedValue = pane.getValue();

    // A null value means the dialog was closed. Without custom options, the value is the Integer
    // the pane stored for the pressed button. With options, the result is the index of the option
    // that equals the value: choosing "No" from {"Yes", "No"} returns 1, and an unmatched value
    // gives CLOSED_OPTION.
    if(selectedValue == null) {
      return CLOSED_OPTION;
    } else if (options == null) {
      if(selectedValue instanceof Integer) {
        return ((Integer)selectedValue).intValue();
      } else {
        return CLOSED_OPTION;
      }
    } else {
      int counter;
      int maxCounter = options.length;
      for(counter = 0; counter < maxCounter; counter++) {
        if(options[counter].equals(selectedValue)) {
          return counter;
        } 
      }
      return CLOSED_OPTION;
    }
  }

  static public boolean isDontShowAgain() {
    return (chkDontShowAgain != null) && chkDontShowAgain.isSelected();
  }

  static private JCheckBox createDontShowAgainCheckbox() {
    chkDontShowAgain = new JCheckBox("Don't show this dialog again");
    chkDontShowAgain.setSelected(false);
    chkDontShowAgain.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
    return chkDontShowAgain;
  }

}
