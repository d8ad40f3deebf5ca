package com.welneria.editor.code.settings;

import javax.swing.JPanel;

/** A panel of settings of a code editor, which its Settings action shows in a dialog. */
public class EditorSettingsPanel extends JPanel {
}
