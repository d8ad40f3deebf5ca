/*
 * Explanatory panel for XHR origin tracking. It shows an icon and a bold heading on one row, a
 * separator, and an HTML hint describing what tracking provides and how to turn it on. The hint's
 * single link opens the browser extension page.
 */
package com.zendeno.frontend.views.cpu.javascript;

import com.welneria.framework.gui.HintLabel;
import com.welneria.framework.gui.SwingStyles;
import com.install4j.api.Util;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.FrontendUi;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import net.miginfocom.swing.MigLayout;

public class XhrHelpPanel extends JPanel {
	private static final Icon javascriptIcon = FrontendUi.loadImage("javascript_32.png");

	public XhrHelpPanel() {
		// The layout has one growing column and wraps by default, so each component after the
		// header row sits on its own full-width row.
		setLayout(new MigLayout("wrap", "[grow]"));
		
		// split keeps the icon and the heading on one row, 12 pixels apart, and wrap on the
		// heading ends that row.
		add(new JLabel(javascriptIcon), "split, gapright 12");
		add(SwingStyles.boldLabel(new JLabel("JavaScript XHR Origin Tracking")), "wrap");
		
		// The gaps put 5 pixels above the separator and 15 below it. growx stretches it across the
		// panel.
		add(SwingStyles.createPlainSeparator(), "gaptop 5, gapbottom 15, growx");
		HintLabel label = new HintLabel(
				"ZendeNo can track the JavaScript stack traces of XHR calls from a Chrome browser into the profiled JVM. "
				+ "When XHR tracking is active, you get<br/><br/>"
				+ "<table border=0>"
				+ "<tr><td valign=top>&bull;</td><td>A tree of JavaScript calls that initiate XHR calls into the profiled JVM</td></tr>"
				+ "<tr><td valign=top>&bull;</td><td>JavaScript call tree splitting below the URL splitting level</td></tr>"
				+ "<tr><td valign=top>&bull;</td><td>Full JavaScript stack traces in the call tree</td></tr>"
				+ "</table><br/>"
				+ "To activate this feature, you have to <a href=\"plugin\">install the ZendeNo Chrome extension</a>"
				+ " and toggle the " + SwingStyles.iconImageHtml(FrontendUi.appIcon16) + " ZendeNo tracking button in Chrome.<br/><br/>"
				+ "After you complete these actions, this notice will disappear and the JavaScript XHR call tree will be shown.");
		// Only ACTIVATED events whose href is plugin open the URL. Hover and exit events, and any
		// other link, are ignored.
		label.addHyperlinkListener(new HyperlinkListener() {
			public void hyperlinkUpdate(HyperlinkEvent e) {
				if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED && e.getDescription().equals("plugin"))
					Util.showUrl(FrontendApplication.CHROME_EXTENSION_URL);
			}
		});
		// growx lets the hint take the full width of the column, so its HTML wraps to the panel
		// width.
		add(label, "growx");
	}
}
