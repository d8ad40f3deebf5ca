/*
 * Edits one SSH host entry inside a list editor by passing every field through to an embedded host
 * panel. Panel edits become the editor's fireChanged. Load and save run the base editor step first
 * and then copy between the current element and the panel.
 */
package com.zendeno.frontend.remote;

import com.zendeno.settings.ssh.SshHostSettings;
import com.welneria.framework.event.SettingsListener;
import com.welneria.framework.gui.items.editor.ItemEditor;
import com.welneria.framework.gui.items.editor.ItemListEditor;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * A page for editing the configuration of one SSH host.
 */
public class DirectConfigPage extends ItemEditor<SshHostSettings>
{
	private SshHostPanel hostPanel;

	public DirectConfigPage(ItemListEditor<SshHostSettings> section)
	{
		super(section);
		// Each user edit in the panel reaches the list editor as fireChanged. Changes the panel
		// makes while loading are suppressed inside the panel, so opening an entry does not report
		// an edit.
		hostPanel = new SshHostPanel(this, new SettingsListener()
		{
			@Override
			public void settingsChanged()
			{
				fireChanged();
			}
		});
		setLayout(new BorderLayout());
		add(hostPanel, BorderLayout.CENTER);
	}

	@Override
	protected JComponent createEditorComponent()
	{
		JPanel contentPanel = new JPanel(new MigLayout("insets 5 3 3 3", "[grow]", "[]"));
		contentPanel = prepare(contentPanel);
		contentPanel.add(hostPanel, "growx");
		return contentPanel;
	}

	@Override
	protected void loadElement()
	{
		super.loadElement();
		hostPanel.loadSettings(getElement());
	}

	@Override
	protected void saveElement()
	{
		super.saveElement();
		hostPanel.saveSettings(getElement());
	}

	@Override
	public void focusField(String errorCode)
	{
		// Validation error codes are treated as field names; codes the panel does not know leave
		// focus where it is.
		hostPanel.focusField(errorCode);
	}
}
