/*
 * Static dialog and form helpers: choosing files, a browse button sized to match a text field, a
 * field-plus-button wrapper, bold labels, and converting colors to and from "r,g,b" text. Each
 * chooseFile overload ends in one of two workers. One configures a MultiFileChooser with at most
 * one extension filter, a title, optional button text and open or save mode; the other drives a
 * plain FileChooser. Both fall back to the chooser returned by self() when none is passed, set
 * parent, directory and title on every call, and return null when show() returns false.
 */
package com.welneria.framework.gui;

import com.welneria.framework.gui.filechooser.FileAccessType;
import com.welneria.framework.gui.filechooser.FileChooser;
import com.welneria.framework.gui.filechooser.MultiFileChooser;
import com.install4j.api.Util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.io.File;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;

public class DialogUtils {

	/**
	 * Preferred size of a default JTextField, measured once when the class loads;
	 * createBrowseButton copies its height.
	 */
	public final static Dimension textFieldSize = new JTextField().getPreferredSize();
	
	/**
	 * Uses a uniform label for the file name field of file choosers.
	 */
	static {
		UIManager.put("FileChooser.fileNameLabelText", "File name:");	//$NON-NLS-1$ //$NON-NLS-2$
	}

	private DialogUtils() {}
	
	public static File chooseFile(Component parent, File dir, String title, String[] extensions, String fileTypeDescr) {
		return chooseFile(parent, dir, title, extensions, fileTypeDescr, null);
	}
	
	public static File chooseFile(Component parent, File dir, String title, String[] extensions, String fileTypeDescr, MultiFileChooser chooser) {
		return chooseFile(parent, dir, title, extensions, fileTypeDescr, chooser, null);
	}
	
	public static File chooseFile(Component parent, File dir, String title, String[] extensions, String fileTypeDescr, MultiFileChooser chooser, String buttonText) {
		return chooseFile(parent, dir, title, extensions, fileTypeDescr, chooser, buttonText, false);
	}
	
	public static File chooseFile(Component parent, File dir, String title, String[] extensions, String fileTypeDescr, MultiFileChooser chooser, String buttonText, boolean save) {
		if( chooser==null )
			chooser = MultiFileChooser.self();
		chooser.setParent(parent);
		chooser.setDirectory(dir);
		// The filter list and default filter are reset before the optional new filter is added, so
		// a chooser that is passed in again keeps no filters from an earlier call. With null
		// extensions, no filter is set.
		chooser.setFilters(new ArrayList<ExtensionFileFilter>());
		chooser.setDefaultFilter((ExtensionFileFilter)null);
		if( extensions!=null )
			chooser.addFilter(new ExtensionFileFilter(extensions, fileTypeDescr));
		chooser.setTitle(title);
		// A null buttonText leaves whatever button text the chooser already holds.
		if( buttonText!=null )
			chooser.setButtonText(buttonText);
		if( save )
			chooser.setType(FileAccessType.SAVE);
		else
			chooser.setType(FileAccessType.OPEN);
		return chooser.show() ? chooser.getSingleFile() : null;
	}

	public static File chooseFile(Component parent, File dir, String title) {
		return chooseFile(parent, dir, title, null);
	}

	public static File chooseFile(Component parent, File dir, String title, FileChooser chooser) {
		if( chooser==null )
			chooser = FileChooser.self();
		chooser.setParent(parent);
		chooser.setDirectory(dir);
		chooser.setTitle(title);
		return chooser.show() ? chooser.getChosenFile() : null;
	}

	public static JButton createBrowseButton() {
		JButton button = new JButton("...");//$NON-NLS-1$
		if( Util.isMacOS() ) {	
			button.putClientProperty("JButton.buttonType", "square");
			button.putClientProperty("JComponent.sizeVariant", "regular");
		}
		Dimension prefSize = button.getPreferredSize();
		// Only the height is matched to a text field, so the button lines up with the field beside
		// it; the width stays the button's own preferred width.
		prefSize.height = textFieldSize.height;
		button.setPreferredSize(prefSize);
		SwingStyles.fixSize(button);
		return button;
	}
	
	public static JPanel wrapWithButton(JComponent component, JButton browseButton) {
		return new FieldWithButtonPanel(component, browseButton);
	}
	
	public static JLabel boldLabel(JLabel label) {
		label.setFont(label.getFont().deriveFont(Font.BOLD));
		return label;
	}
	
	public static Color parseColor(String str) {
		// Reads the first three comma-separated integers and ignores any extra tokens. "255,128,0"
		// gives that color. "255,128" (a missing token), " 128" with a space (not a number), or
		// 300 (out of range for Color) all throw inside the try and give black.
		StringTokenizer tokenizer = new StringTokenizer(str, ",");
		try {
			int r = Integer.parseInt(tokenizer.nextToken());
			int g = Integer.parseInt(tokenizer.nextToken());
			int b = Integer.parseInt(tokenizer.nextToken());
			return new Color(r, g, b);
		} catch (Exception ex) {
			return Color.BLACK;
		}
	}
	
	/**
	 * Produces the text parseColor reads back; alpha is dropped, so Color(255,128,0) gives
	 * "255,128,0".
	 */
	public static String formatColor(Color color) {
		StringBuilder result = new StringBuilder();
		result.append(color.getRed());
		result.append(',');
		result.append(color.getGreen());
		result.append(',');
		result.append(color.getBlue());
		return result.toString();
	}
}
