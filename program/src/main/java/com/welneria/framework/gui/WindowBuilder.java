/*
 * Builder bound to a CustomFrame or CustomDialog; forWindow chooses the matching constructor and
 * throws IllegalArgumentException for any other window.
 */
package com.welneria.framework.gui;

import java.awt.Window;

public class WindowBuilder extends BuilderBase<WindowBuilder> {
	
	public static WindowBuilder forWindow(Window window) {
		if (window instanceof CustomDialog) {
			return new WindowBuilder((CustomDialog) window);
		} else if (window instanceof CustomFrame) {
			return new WindowBuilder((CustomFrame) window);
		} else {
			throw new IllegalArgumentException();
		}
	}
	
	public WindowBuilder(CustomFrame frame) {
		super(frame);
	}

	public WindowBuilder(CustomDialog dialog) {
		super(dialog);
	}

}
