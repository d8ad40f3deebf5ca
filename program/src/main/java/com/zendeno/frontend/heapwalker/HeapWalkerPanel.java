/*
 * A view panel for a heap walker view; getWalker returns its view cast to HeapWalkerView.
 */
package com.zendeno.frontend.heapwalker;

import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.common.ui.panels.ViewPanel;

public class HeapWalkerPanel extends ViewPanel<FrontendWindow> {
	public HeapWalkerPanel(HeapWalkerView view) {
		super(view);
	}

	public HeapWalkerView getWalker() {
		return (HeapWalkerView) getView();
	}
}
