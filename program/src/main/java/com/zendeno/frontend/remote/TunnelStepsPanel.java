/*
 * A list editor for the hosts of a multi-hop tunnel, with one styled line per entry in fixed
 * order. Every entry is edited by the same DirectConfigPage instance, and any change marks the
 * wizard as modified.
 */
package com.zendeno.frontend.remote;

import com.welneria.framework.gui.items.editor.ItemEditor;
import com.welneria.framework.gui.items.editor.ItemListEditor;
import com.zendeno.settings.ssh.SshHostSettings;

import javax.swing.table.TableCellRenderer;

public class TunnelStepsPanel extends ItemListEditor<SshHostSettings>
{
	private TunnelConfigPage owner;

	private DirectConfigPage entryPage;

	public TunnelStepsPanel(TunnelConfigPage owner)
	{
		super(owner);
		this.owner = owner;
		initPanel();
	}

	@Override
	protected void createComponents()
	{
		super.createComponents();
		entryPage = new DirectConfigPage(this);
	}

	@Override
	protected void ensureShowing()
	{
		super.ensureShowing();
		owner.showTunnelConfig();
	}

	@Override
	public void settingsChanged()
	{
		owner.getParentWizard().setModified(true);
	}

	@Override
	protected boolean isSortable()
	{
		// Sorting is off so the table keeps entries in list order.
		return false;
	}

	@Override
	protected TableCellRenderer createCellRenderer()
	{
		return new SshEntryCellRenderer();
	}

	@Override
	protected ItemEditor<SshHostSettings> getEditor(SshHostSettings entry)
	{
		return entryPage;
	}

	@Override
	public String getElementName(boolean plural)
	{
		return plural ? "SSH tunnel steps" : "SSH tunnel step";
	}

	@Override
	protected void addNewElement()
	{
		SshHostSettings sshHostSettings = new SshHostSettings();
		// A new entry runs detectKeyFile before it is added. It is then opened in the editor and
		// reported as a change.
		sshHostSettings.detectKeyFile();

		addElement(sshHostSettings);
		editElement(sshHostSettings);

		settingsChanged();
	}
}
