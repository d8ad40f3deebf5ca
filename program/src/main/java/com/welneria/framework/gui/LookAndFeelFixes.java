/*
 * Adjusts the installed look and feel: an Alloy look and feel gets a default theme, built from
 * WindowsTheme on Windows, and any look and feel whose class name contains windows gets its radio
 * menu item icon replaced.
 */
package com.welneria.framework.gui;

import com.incors.plaf.alloy.AlloyLookAndFeel;
import com.incors.plaf.alloy.DefaultAlloyTheme;
import com.install4j.api.Util;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.io.Serializable;
import java.lang.reflect.Field;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.LookAndFeel;
import javax.swing.plaf.UIResource;

public class LookAndFeelFixes {

	public static void applyTheme(LookAndFeel laf) {
		if (laf instanceof AlloyLookAndFeel) {
			AlloyLookAndFeel aL = (AlloyLookAndFeel) laf;
			DefaultAlloyTheme theme = new DefaultAlloyTheme(Util.isWindows() ? new WindowsTheme() : null);
			aL.setTheme(theme, false);
		} else if (laf.getClass().getName().toLowerCase().contains("windows")) {
			try {
				// Replaces a private static field by reflection; any failure is ignored and the
				// standard icon stays.
				Field radioButtonIcon = Class.forName(
						"com.sun.java.swing.plaf.windows.WindowsIconFactory").getDeclaredField("radioButtonMenuItemIcon");
				radioButtonIcon.setAccessible(true);
				radioButtonIcon.set(null,  new RadioIcon());
			} catch (Exception e) {
				//Ignore it
			}
		}
	}

	/**
	 * Draws a 6 pixel dot in a 12 pixel square, offset 3 on each side so it is centred, and only
	 * for a selected button; c must be an AbstractButton.
	 */
	private static class RadioIcon implements Serializable, Icon, UIResource {
		
		public void paintIcon(Component c, Graphics pen, int x, int y) {
			if (((AbstractButton) c).isSelected()) {
				((Graphics2D)pen).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				pen.fillArc(x + 3, y + 3, 6, 6, 0, 360);
			}
		}

		public int getIconWidth() {
			return 12;
		}

		public int getIconHeight() {
			return 12;
		}
	}

}
