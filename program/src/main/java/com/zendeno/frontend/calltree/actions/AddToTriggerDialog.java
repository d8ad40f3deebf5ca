/*
 * Lets the user choose between putting a method into a new method trigger and adding it to an
 * existing one picked from a list. The radio selector controls the list, which is enabled only
 * while EXISTING is chosen; radio clicks are handled in actionPerformed and all other events go to
 * the base dialog. createContent lays out the components built in createComponents, so it needs
 * them to exist already. Callers fill the list with setTriggers and read getSelectedTarget and
 * getSelectedTrigger once validateInput accepts.
 */
package com.zendeno.frontend.calltree.actions;

import com.welneria.framework.gui.list.SelectionList;
import com.welneria.framework.gui.RadioSelector;
import com.welneria.framework.gui.UiMetrics;
import com.zendeno.session.triggers.Trigger;
import com.zendeno.session.triggers.kinds.MethodTrigger;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.settings.TriggerListCellRenderer;
import com.zendeno.frontend.views.cpu.dialogs.InvocationDialogBase;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

public class AddToTriggerDialog extends InvocationDialogBase
{
	private static final String DIALOG_KEY = "zendeno.sessions.triggers.addToTriggerDialog";
	private static final int DIALOG_WIDTH = 500;
	private static final int DIALOG_HEIGHT = 400;

	private RadioSelector<TriggerTarget> triggerSelector;
	private SelectionList<MethodTrigger> triggerList;
	private JScrollPane listScroll;

	public AddToTriggerDialog(FrontendWindow frontendWindow)
	{
		super(frontendWindow, "Select target trigger");
	}

	public TriggerTarget getSelectedTarget()
	{
		return triggerSelector.getSelectedValue();
	}

	public MethodTrigger getSelectedTrigger()
	{
		return triggerList.getSelectedValue();
	}

	@Override public void actionPerformed(ActionEvent e)
	{
		Object source = e.getSource();
		// Radio button events only switch the list's enabled state; every other event keeps the
		// base dialog's handling.
		if (triggerSelector.containsSource(source))
		{
			refreshListEnabled();
		}
		else
		{
			super.actionPerformed(e);
		}
	}

	public void setTriggers(List<MethodTrigger> triggers)
	{
		// Read before the model is swapped so the user's earlier choice can be applied again to
		// the rebuilt list.
		Trigger selectedValue = triggerList.getSelectedValue();
		DefaultListModel model = new DefaultListModel();
		for (MethodTrigger trigger : triggers)
		{
			model.addElement(trigger);
		}
		triggerList.setModel(model);
		if (selectedValue != null)
		{
			triggerList.setSelectedValue(selectedValue, true);
		}
	}

	//--- Dialog lifecycle

	@Override
	protected String getHelpId()
	{
		return DIALOG_KEY;
	}

	@Override
	protected String getDescription()
	{
		return "Select the trigger for which the selected method should be intercepted:";
	}

	@Override
	protected int getPreferredWidth()
	{
		return DIALOG_WIDTH;
	}

	@Override
	protected int getPreferredHeight()
	{
		return DIALOG_HEIGHT;
	}

	@Override
	protected void createComponents()
	{
		super.createComponents();
		triggerSelector = new RadioSelector<TriggerTarget>(TriggerTarget.values());
		triggerList = new SelectionList<MethodTrigger>();
		triggerList.setCellRenderer(new TriggerListCellRenderer());
		listScroll = new JScrollPane(triggerList);
		// Runs last because it reads the selector and changes the list, both created just above,
		// so the list starts out matching the initial radio choice.
		refreshListEnabled();
	}

	@Override
	protected void addListeners()
	{
		super.addListeners();
		triggerSelector.addActionListener(this);
	}

	@Override
	protected JComponent createContent()
	{
		// A single growing column with wrap puts each component on its own row; the two radio rows
		// sit with no gap and the third row grows and fills for the list, which is indented by the
		// radio button width.
		JPanel panel = new JPanel(new MigLayout("wrap, insets 0", "[grow]", "[]0[]0[grow, fill]"));

		panel.add(triggerSelector.getButton(TriggerTarget.NEW));
		panel.add(triggerSelector.getButton(TriggerTarget.EXISTING));
		panel.add(listScroll, "grow, gapbefore" + UiMetrics.radioButtonWidth);

		return panel;
	}

	// the trigger list is only usable when adding to an existing trigger
	private void refreshListEnabled()
	{
		triggerList.setEnabled(triggerSelector.isSelected(TriggerTarget.EXISTING));
	}

	@Override
	protected boolean validateInput()
	{
		// With EXISTING chosen but nothing selected, for example after setTriggers got an empty
		// list, the user is warned, focus moves to the list and false rejects the input; NEW is
		// accepted whatever the list holds.
		if (getSelectedTarget() == TriggerTarget.EXISTING && getSelectedTrigger() == null)
		{
			FrontendUi.showMessage(getParentWindow(), "Please select an existing method invocation trigger.", null, JOptionPane.WARNING_MESSAGE);
			triggerList.requestFocus();
			return false;
		}
		else
		{
			return true;
		}
	}
}
