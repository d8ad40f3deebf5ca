/*
 * The first wizard page, offering DIRECT or MULTI_HOP as radio buttons with a hint under each.
 * Picking a mode writes it straight into the wizard's settings, not when the page is left. When
 * the later steps are not deferred, the wizard's steps are then rebuilt.
 */
package com.zendeno.frontend.remote;

import com.welneria.framework.gui.HintLabel;
import com.welneria.framework.gui.RadioSelector;
import com.zendeno.settings.ssh.SshTunnelSettings;
import com.zendeno.settings.ssh.TunnelMode;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class TunnelModePage extends ValidatingPage
{
	private static final String MODE_PAGE_KEY = TunnelModePage.class.getName();

	private RadioSelector<TunnelMode> modeCombo;

	public TunnelModePage(SshTunnelWizard parentWizard)
	{
		super(parentWizard, MODE_PAGE_KEY);
		initPage();
	}

	public TunnelMode selectedMode()
	{
		return modeCombo.getSelected();
	}

	@Override
	protected String getTitle()
	{
		return "Choose the tunnel mode";
	}

	@Override
	protected void createComponents()
	{
		super.createComponents();
		modeCombo = new RadioSelector<TunnelMode>(TunnelMode.values());
		modeCombo.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				SshTunnelWizard parentWizard = getParentWizard();

				SshTunnelSettings sshConfig = parentWizard.getSshConfig();
				// Compared before saveConfig overwrites the mode, since afterwards the two would
				// always match.
				boolean modeChanged = sshConfig.getTunnelMode() != modeCombo.getSelected();
				saveConfig(sshConfig);
				if (modeChanged)
				{
					// Only a real mode change re-detects known hosts and reloads the options page,
					// so its fields show the updated settings.
					sshConfig.detectKnownHosts();
					parentWizard.reloadOptions();
				}

				if (!parentWizard.isRestDeferred())
				{
					// Rebuilding swaps the host step for the tunnel step or back; updateNavigation
					// then refreshes the buttons for the new step list.
					parentWizard.rebuildSteps();
					parentWizard.updateNavigation();
				}
			}
		});
	}

	@Override
	protected JPanel createContentPanel()
	{
		// Row constraints put a paragraph gap after the intro hint and an unrelated gap between
		// the two options, each a radio button followed by its hint.
		JPanel contentPanel = new JPanel(new MigLayout("insets 0, wrap", "[grow]", "[]para[][]unrel[][]"));
		contentPanel.add(new HintLabel("Please choose the type of SSH connection that you want to configure."), "growx");

		String indent = "growx, gapleft " + indentWidth;
		contentPanel.add(modeCombo.getRadioButton(TunnelMode.DIRECT));
		contentPanel.add(new HintLabel("<html><b>[Simple]</b> Choose this option if the profile JVM is running on a remote server to which you can directly connect via SSH"), indent);
		contentPanel.add(modeCombo.getRadioButton(TunnelMode.MULTI_HOP));
		contentPanel.add(new HintLabel("<html><b>[Advanced]</b> Choose this option to configure an SSH tunnel with one or more hops."), indent);

		return contentPanel;
	}

	@Override
	protected boolean isInitialPage()
	{
		return true;
	}

	@Override
	protected void loadConfig(SshTunnelSettings sshConfig)
	{
		modeCombo.setSelected(sshConfig.getTunnelMode());
	}

	@Override
	protected void saveConfig(SshTunnelSettings sshConfig)
	{
		sshConfig.setTunnelMode(modeCombo.getSelected());
	}
}
