package com.zendeno.frontend.jvmsearch;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;

/**
 * Edits a text cell of the JVM table (the JVM's name) in a text field; it is registered for
 * strings under {@link #EDITOR_NAME}.
 */
@SuppressWarnings("serial")
public class StringCellEditor extends DefaultCellEditor {
  public static final String EDITOR_NAME = "jvmString";

  public StringCellEditor() {
    super(new JTextField());
    // Editing starts on a double click; a single click leaves the cell unedited.
    setClickCountToStart(2);
  }
}
