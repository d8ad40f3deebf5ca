/*
 * Asks the user how a selected node should be removed, showing one radio button per RemoveMode,
 * each followed by its description. The selector is created inside createContent, so
 * getSelectedMode needs the content to have been built first.
 */
package com.zendeno.frontend.invocation.removal;

import com.welneria.framework.gui.RadioSelector;
import com.welneria.framework.gui.HintLabel;
import com.welneria.framework.gui.UiMetrics;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.dialogs.base.ContentDialog;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class RemoveModeDialog extends ContentDialog
{
	private RadioSelector<RemoveMode> modeSelector;

	public RemoveModeDialog(FrontendWindow frontendWindow)
	{
		super(frontendWindow);
		initDialog();
	}

	@Override protected int getPreferredWidth()
	{
		return 400;
	}

	@Override protected int getPreferredHeight()
	{
		return -1;
	}

	public RemoveMode getSelectedMode()
	{
		return modeSelector.getSelectedValue();
	}

	@Override protected JComponent createContent()
	{
		modeSelector = new RadioSelector<RemoveMode>(RemoveMode.values());

		JPanel panel = new JPanel(new MigLayout("insets 0, wrap", "[grow]"));

		panel.add(new JLabel("There are two ways to remove the selected node:"), "wrap para");

		// Looping over values() adds the buttons in the selector's order and puts each hint right
		// under its button, indented by the radio button width so it lines up with the button
		// text.
		for (RemoveMode mode : RemoveMode.values())
		{
			panel.add(modeSelector.getButton(mode));
			panel.add(new HintLabel(mode.getDescription()), "growx, wrap unrel, gapleft " +
					UiMetrics.radioButtonWidth);
		}

		return panel;
	}

	@Override protected String getHelpId()
	{
		return null;
	}

	@Override protected String getTitle()
	{
		return "Remove Mode";
	}
}
