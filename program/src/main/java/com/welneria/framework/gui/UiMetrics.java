/*
 * Measures standard Swing components once, at class initialization, and keeps sizes, a field
 * border, a field color and locale separators as constants. The values reflect whatever look and
 * feel and default locale are active when the class is first used.
 */
package com.welneria.framework.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.text.DecimalFormatSymbols;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JRadioButton;
import javax.swing.JScrollBar;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;

public class UiMetrics {

    public final static int radioButtonWidth = new JRadioButton("").getPreferredSize().width + 1;
    /** The indentation that lines a component up under the text of a radio button. */
    public final static int RADIO_INDENT = radioButtonWidth;
    public final static int checkBoxWidth = new JCheckBox("").getPreferredSize().width;
    public final static int buttonHeight = new JButton(" ").getPreferredSize().height;
    public final static Dimension BUTTON_SIZE = new JButton(" ").getPreferredSize();
    public final static int comboBoxHeight = new JComboBox<>(new Object[]{"Test"}).getPreferredSize().height;
    public final static Border fieldBorder = createFieldBorder(0);
    public final static int scrollBarWidth = new JScrollBar(JScrollBar.VERTICAL).getPreferredSize().width;
    public final static Color fieldBackground = new Color(UIManager.getColor("TextField.background").getRGB());//remove alpha if present
    /**
     * Read from the default locale, for example a comma and a period for US English.
     */
    public final static char groupingSeparator;
    public final static char decimalSeparator;

	static {
		groupingSeparator = new DecimalFormatSymbols().getGroupingSeparator();
		decimalSeparator = new DecimalFormatSymbols().getDecimalSeparator();
	}

    /**
     * Wraps the look and feel's text field border around padding of verticalPadding top and bottom
     * and 3 pixels left and right; fieldBorder uses 0.
     */
    public static CompoundBorder createFieldBorder(int verticalPadding) {
		return BorderFactory.createCompoundBorder(
                UIManager.getBorder("TextField.border"),
        		BorderFactory.createEmptyBorder(verticalPadding, 3, verticalPadding, 3));
    }
    
}
