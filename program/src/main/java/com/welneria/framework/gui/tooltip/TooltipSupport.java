/*
 * Adds hover balloons to components. Each registered component gets one mouse listener that shows
 * a TooltipBalloon on mouse entry and hides it on exit, asking a TooltipContentProvider for fresh
 * content each time. Registrations sit in a static WeakHashMap keyed by component, and each
 * listener holds its component only through a WeakReference. Null text or a null provider
 * unregisters the component.
 */
package com.welneria.framework.gui.tooltip;

import com.jidesoft.swing.StyledLabelBuilder;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

import javax.swing.JComponent;

public class TooltipSupport {

	private static WeakHashMap<JComponent, TooltipListener> tooltips = new WeakHashMap<JComponent, TooltipListener>();
		
	public static void setTooltipText(JComponent component, final String tip) {
		TooltipContentProvider provider = tip == null ? null : new TooltipContentProvider() {
			@Override
			public JComponent createContent() {
				// The label is rebuilt from the styled-text string each time the balloon is shown.
				return StyledLabelBuilder.createStyledLabel(tip);
			}};
		setTooltipProvider(component, provider);
	}
		
	public static void setTooltipProvider(JComponent component, TooltipContentProvider provider) {
		if (provider == null) {
			clearTooltip(component);
		} else {
			// An already registered component keeps its single listener; only the provider
			// changes, and a balloon that is showing is rebuilt at once.
			TooltipListener listener = tooltips.get(component);
			if (listener != null) {
				listener.setProvider(provider);
			} else {
				listener = new TooltipListener(provider, component);
				component.addMouseListener(listener);
				tooltips.put(component, listener);
			}
		}
	}
	
	public static void refreshTooltip(JComponent component) {
		TooltipListener listener = tooltips.get(component);
		if (listener != null) {
			listener.refresh();
		}
	}
	
	public static void clearTooltip(JComponent component) {
		// Removing from the map returns the listener; for an unregistered component nothing else
		// happens.
		TooltipListener listener = tooltips.remove(component);
		if (listener != null) {
			component.removeMouseListener(listener);
			listener.hideBalloon();
		}
	}
	
	private TooltipSupport() {}

	private static class TooltipListener extends MouseAdapter {
		private TooltipContentProvider provider;
		private TooltipBalloon balloon;
		private WeakReference<JComponent> componentRef;
		
		public TooltipListener(TooltipContentProvider provider, JComponent component) {
			this.provider = provider;
			componentRef = new WeakReference<JComponent>(component);
		}

		@Override
		public void mouseEntered(MouseEvent event) {
			showBalloon();
		}
		
		@Override
		public void mouseExited(MouseEvent event) {
			hideBalloon();
		}
		
		private void showBalloon() {
			// At most one balloon exists per listener. If the provider returns null, nothing is
			// shown, and the next mouse entry asks again.
			if (balloon == null) {
				JComponent contents = provider.createContent();
				if (contents != null) {
					balloon = new TooltipBalloon(contents);
					// After the component has been collected, get returns null and showAt shows
					// nothing.
					balloon.showAt(componentRef.get());
				}
			}
		}
		
		private void hideBalloon() {
			if (balloon != null) {
				balloon.hide();
				balloon = null;
			}
		}
		
		public void setProvider(TooltipContentProvider provider) {
			this.provider = provider;
			refresh();
		}
		
		public void refresh() {
			// Does nothing unless a balloon is showing; otherwise the balloon is replaced with one
			// built from the current provider.
			if (balloon != null) {
				hideBalloon();
				showBalloon();
			}
		}
	}

}
