/*
 * Derives grayed and brightened copies of icons by painting each source icon into an ARGB image
 * and running a Java 2D filter over it. Results are cached per source icon in two static maps, so
 * a given icon is rendered once per effect and later calls return the same object. When the source
 * is a ScalableIcon, the copy is wrapped so HTML export can refer to an image file named after the
 * source plus a suffix.
 */
package com.welneria.framework.gui;

import com.welneria.framework.export.Exportable;
import com.welneria.framework.util.HtmlExport;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorConvertOp;
import java.awt.image.RescaleOp;
import java.io.File;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class IconEffects {
	
	private static Map<Icon,ImageIcon> grayCache = new HashMap<Icon,ImageIcon>();
	private static Map<Icon,ImageIcon> brightCache = new HashMap<Icon,ImageIcon>();
	
	public static ImageIcon grayIcon(Icon icon, Component component) {
		ImageIcon grayIcon = grayCache.get(icon);
		if (grayIcon == null) {
			// The icon is painted at 0,0 onto a transparent image of its own size; a zero width or
			// height makes the BufferedImage constructor throw.
			BufferedImage image = new BufferedImage(
					icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = image.createGraphics();
			icon.paintIcon(component, g, 0, 0);
			g.dispose();
			ColorSpace cs = ColorSpace.getInstance(ColorSpace.CS_GRAY);
			ColorConvertOp colorOp = new ColorConvertOp(cs, null);
			BufferedImage grayImage = colorOp.filter(image, null);
			if (icon instanceof ScalableIcon) {
				grayIcon = new GeneratedIcon(grayImage, (ScalableIcon) icon, "_g");
			} else {
				grayIcon = new ImageIcon(grayImage);
			}
			grayCache.put(icon, grayIcon);
		}
		return grayIcon;
	}

	public static ImageIcon brightIcon(Icon icon, Component component) {
		ImageIcon brightIcon = brightCache.get(icon);
		if (brightIcon == null) {
			BufferedImage image = new BufferedImage(
					icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = image.createGraphics();
			icon.paintIcon(component, g, 0, 0);
			g.dispose();
			float scaleFactor = 1.25f;
			// Multiplies red, green and blue by 1.25 and keeps alpha, so a channel of 160 becomes
			// 200, while 220 would give 275 and is clamped to 255.
			RescaleOp rescaleOp = new RescaleOp(new float[] {scaleFactor, scaleFactor, scaleFactor, 1f}, new float[] {0,0,0,0}, null);
			BufferedImage brightImage = rescaleOp.filter(image, null);
			if (icon instanceof ScalableIcon) {
				brightIcon = new GeneratedIcon(brightImage, (ScalableIcon) icon, "_h");
			} else {
				brightIcon = new ImageIcon(brightImage);
			}
			brightCache.put(icon, brightIcon);
		}
		return brightIcon;
	}

	private static class GeneratedIcon extends ImageIcon implements Exportable {
		
		private String path;

		public GeneratedIcon(BufferedImage image, ScalableIcon icon, String suffix) {
			super(image);
			String name = icon.getName();
			// Turns a name such as icons/save.png with suffix _g into icons/save_g.png; the name
			// must contain a dot, or substring throws.
			this.path = name.substring(0, name.lastIndexOf('.')) + suffix + ".png";
		}
		
		@Override
		public void export(PrintWriter out, File targetFolder) {
			HtmlExport.copyImage(path, targetFolder);
			HtmlExport.writeImageTag(out, path, getIconWidth(), getIconHeight(), true);
		}
		
	}
	
}
