/*
 * Balloon tooltip built on a JIDE BalloonTip that points at a component and can fade. showText
 * builds a hint balloon, shows it and creates a FadeAnimator; the animator calls alphaChanged to
 * repaint and fadeFinished to hide. While the animator's alpha is below 1, paint draws the balloon
 * into an offscreen PaintBuffer and copies it with an alpha composite. Closing the popup stops any
 * fader.
 */
package com.welneria.framework.gui.tooltip;

import com.welneria.framework.gui.FadeAnimator;
import com.welneria.framework.gui.HintLabel;
import com.welneria.framework.gui.PaintBuffer;
import com.jidesoft.popup.JidePopup;
import com.jidesoft.tooltip.BalloonTip;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class TooltipBalloon extends BalloonTip implements FadeAnimator.Listener
{	
	private static final Color TRANSPARENT = new Color(0, 0, 0, 0);
	
	private PaintBuffer buffer;
	private FadeAnimator fader;
	
	public static void showText(String text, JComponent target) {
		// Transparency ratio 0.0 and corner radius 25, where the one-argument constructor uses 0.5
		// and 0.
		TooltipBalloon balloon = new TooltipBalloon(new HintLabel(text), 0.0, 25);
		balloon.showAt(target, 16, 0);
		balloon.startFade();
	}
	
	public TooltipBalloon(Component contents) {
		this(contents, 0.5, 0);
	}
	
	public TooltipBalloon(Component contents, double transparencyRatio, int cornerRadius) {
		super(contents);
		TooltipBalloonShape balloon = new TooltipBalloonShape();
		balloon.setTransparencyRatio(transparencyRatio);
		balloon.setCornerRadius(cornerRadius);
		// Runs inside the constructor, so a subclass override executes before that subclass's own
		// field initializers.
		configureBalloon(balloon);
		setBalloonShape(balloon);
		setShadowStyle(null);
		setBackground(Color.WHITE);
	}
	
	public void showAt(JComponent component) {
		showAt(component, 0, 0);
	}
	
	/**
	 * Horizontal anchor is the left inset, plus half the icon width for a JLabel with an icon, or
	 * half the component width for a JLabel without one; other components use only the inset. For
	 * example, inset 2, a 16-wide icon and offset 16 give x = 2 + 8 + 16 = 26. A null component
	 * shows nothing.
	 */
	public void showAt(JComponent component, int offsetXFromIcon, int offsetY) {
		if (component != null) {
			int x = 0;
			
			//left insets
			Insets insets = component.getInsets();
			if (insets != null) {
				x += insets.left;
			}
			if (component instanceof JLabel) {
				//icon center
				Icon icon = ((JLabel) component).getIcon();
				if (icon != null) {
					x += icon.getIconWidth() / 2;
				} else {
					x += component.getWidth() / 2;
				}
			}
			show(component, x + offsetXFromIcon, 0 + offsetY);
		}
	}
	
	public void startFade() {
		// Sets the fader field that paint checks; once its alpha drops below 1, painting switches
		// to the buffered translucent path.
		fader = new FadeAnimator(this);
	}
		
	@Override
	public void alphaChanged(float alpha) {
		repaint();
	}

	@Override
	public void fadeFinished() {
		hide();
	}
	
	@Override
	public void paint(Graphics g) {
		if (fader != null && fader.getAlpha() < 1.0f) {
			paintToBuffer();
			Graphics2D g2 = (Graphics2D) g.create();
			g2.setComposite(AlphaComposite.SrcOver.derive(fader.getAlpha()));
			buffer.paintTo(g2);
		} else {
			super.paint(g);
		}
	}

	private void paintToBuffer() {
		ensureBuffer();
		Graphics2D g = buffer.createGraphics();
		g.setClip(g.getClip());
		g.setColor(TRANSPARENT);
		g.fillRect(0, 0, buffer.getWidth(), buffer.getHeight());
		super.paint(g);
		g.dispose();
	}
	
	private void ensureBuffer() {
		// The buffer is reused while the balloon size is unchanged and rebuilt when missing or
		// when the width or height differs.
		if (buffer == null || buffer.getWidth() != getWidth() || buffer.getHeight() != getHeight()) {
			buffer = new PaintBuffer(getWidth(), getHeight());
		}
	}
	
	@Override
	protected void customizePopup(JidePopup popup) {
		popup.addPopupMenuListener(new PopupMenuListener() {
			@Override
			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {}
			
			@Override
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
				// The fader is null when startFade was never called.
				if (fader != null) {
					fader.stop();
				}
			}
			
			@Override
			public void popupMenuCanceled(PopupMenuEvent e) {}
		});
		super.customizePopup(popup);
	}

	/**
	 * Override to customize the balloon shape.
	 */
	protected void configureBalloon(TooltipBalloonShape balloon) {}
	
}
