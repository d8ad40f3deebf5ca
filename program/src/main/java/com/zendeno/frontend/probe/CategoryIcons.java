/*
 * Loads probe category icons from image resources named after the recording kind. Each icon is
 * cached per kind, in separate maps for the _16 and _32 file variants.
 */
package com.zendeno.frontend.probe;

import com.zendeno.frontend.FrontendUi;
import com.zendeno.session.RecordingKind;

import java.util.EnumMap;

import javax.swing.Icon;

public class CategoryIcons {
	private static EnumMap<RecordingKind, Icon> smallIcons = new EnumMap<RecordingKind, Icon>(RecordingKind.class);
	private static EnumMap<RecordingKind, Icon> largeIcons = new EnumMap<RecordingKind, Icon>(RecordingKind.class);
	
	public static Icon getSmallIcon(RecordingKind kind) {
		Icon icon = smallIcons.get(kind);
		// A null result from loadImage is not cached, so the next call for that kind loads the
		// image again.
		if (icon == null) {
			icon = loadIcon(kind, "_16");
			smallIcons.put(kind, icon);
		}
		return icon;
	}
	
	public static Icon getLargeIcon(RecordingKind kind) {
		Icon icon = largeIcons.get(kind);
		if (icon == null) {
			icon = loadIcon(kind, "_32");
			largeIcons.put(kind, icon);
		}
		return icon;
	}
	
	private static Icon loadIcon(RecordingKind kind, String size) {
		// For an icon name foo with suffix _16, this loads category_foo_16.png.
		return FrontendUi.loadImage("category_" + kind.getIconName() + size + ".png");
	}
}
