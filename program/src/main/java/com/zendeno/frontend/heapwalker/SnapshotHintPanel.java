/*
 * Shows the heap walker's state before any snapshot exists: a notice that none has been taken, and
 * two sections. Each section offers a button to take one kind of snapshot, followed by a bulleted
 * list of notes. getWalker builds the whole layout when the panel is constructed, with the info
 * icon in the first column and all text in the second. setButtonsEnabled switches both actions
 * together.
 */
package com.zendeno.frontend.heapwalker;

import com.welneria.framework.gui.BaseAction;
import com.welneria.framework.gui.HintLabel;
import com.welneria.framework.gui.SwingStyles;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.common.ui.panels.ActionPanel;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;

import net.miginfocom.swing.MigLayout;

public class SnapshotHintPanel extends ActionPanel<FrontendWindow> {
	private static final Icon infoIcon = FrontendUi.loadImage("info_24.png");

	private BaseAction zendenoButton, hprofButton;

	public SnapshotHintPanel(HeapWalkerView heapWalker, BaseAction zendenoButton, BaseAction hprofButton) {
		super(heapWalker);
		this.zendenoButton = zendenoButton;
		this.hprofButton = hprofButton;
        // Builds the panel's layout and contents.
        getWalker();
	}

	@Override
	public void setButtonsEnabled(boolean enabled) {
		zendenoButton.setEnabled(enabled);
		hprofButton.setEnabled(enabled);
	}

	private void getWalker() {
		// Two columns: the icon, then a growing text column; the right inset is wider than the
		// left.
		setLayout(new MigLayout("insets 3 8 3 38", "[]para[grow]"));
		add(new JLabel(infoIcon));
		add(SwingStyles.makeTransparentIfNeeded(new JLabel("No snapshot has been taken.")), "wrap para");

		// The section for zendenoButton comes first, then the one for hprofButton.
		addSection("For a maximum of features:");
        addSnapshotOption(zendenoButton, "Press ",
					"to take a ZendeNo heap snapshot");
		addNoteList("The snapshot is displayed in this frame and saved together with profiling information from other views",
				"For live profiling sessions, special features are available",
				"Integrations with other views require this snapshot type");
		addSection("For a minimum of overhead:");
        addSnapshotOption(hprofButton, "Press ",
					"to take an HPROF heap snapshot");
		addNoteList("The snapshot is saved separately and displayed in another frame",
				"Not all features are available",
				"Memory and CPU overhead in the profiled VM are lower than for the ZendeNo snapshot");
		setBorder(SwingStyles.paddedButtonBorder());
	}
	
	private void addSection(String str) {
		// skip leaves the icon column empty, so the title and separator start in the text column.
		add(SwingStyles.makeTransparentIfNeeded(new JLabel(str)), "skip, wrap");
		add(SwingStyles.createPlainSeparator(), "skip, wrap unrel, growx");
	}

    private void addSnapshotOption(BaseAction button, String beforeText, String afterText) {
		// split keeps the leading text, the button and the trailing text on one row; wrap unrel
		// ends that row with an unrelated gap.
		add(new JLabel(beforeText), "skip, split");
		JButton actionButton = createButton(button, true);
		// The tooltip is cleared, since the text around the button already says what it does.
		actionButton.setToolTipText(null);
		add(actionButton);
		add(new JLabel(afterText), "wrap unrel");
	}

	private void addNoteList(String... list) {
		HintLabel hintLabel = new HintLabel();
		// Builds an HTML table with one row per note, each row holding a bullet cell and a text
		// cell; example: three notes give three rows.
		StringBuilder sb = new StringBuilder("<table border=\"0\" cellspacing=\"0\">");
		for (String note : list)
			sb.append("<tr><td>&bull;</td><td>").append(note).append("</td></tr>");
		sb.append("</table>");
		hintLabel.setText(sb.toString());
		hintLabel.setBackground(getBackground());
		add(hintLabel, "skip, gapleft 5, growx, wrap 2*para");
	}
}
