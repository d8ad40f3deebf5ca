/*
 * Edits the multi-hop form of the shared SshTunnelSettings: an ordered list of SSH hop entries,
 * held by TunnelStepsPanel, plus the host and profiling port to connect to after leaving the
 * tunnel. loadConfig copies the entries, host name and port into the panel and fields, and
 * saveConfig writes them back. validatePage checks the step list, then the exit address, then the
 * base page checks.
 */
package com.zendeno.frontend.remote;

import com.welneria.framework.gui.NumberField;
import com.welneria.framework.gui.text.TextInputField;
import com.zendeno.settings.ssh.SshTunnelSettings;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class TunnelConfigPage extends ValidatingPage
{
	public static final String EXIT_HOST_KEY = "exitHost";
	public static final String EXIT_PORT_KEY = "exitPort";

	/**
	 * Same string as SshTunnelWizard.TUNNEL_CONFIG_KEY, and also the name passed to showPage.
	 */
	private static final String TUNNEL_CONFIG_NAME = "tunnelConfig";

	private TunnelStepsPanel stepsPanel;
	private JTextField exitHostField;
	private NumberField exitPortField;
	private JButton exitPortSpinner;

	public TunnelConfigPage(SshTunnelWizard parentWizard)
	{
		super(parentWizard, TUNNEL_CONFIG_NAME);
		initPage();
	}

	@Override
	protected String getTitle()
	{
		return "Configure the SSH tunnel";
	}

	@Override
	protected void createComponents()
	{
		super.createComponents();
		stepsPanel = new TunnelStepsPanel(this);
		exitHostField = new TextInputField();
		exitHostField.setName(EXIT_HOST_KEY);
		exitPortField = new NumberField(6);
		exitPortField.setName(EXIT_PORT_KEY);
		// Passes 8849 for the exit port, where SshHostPanel passes 22 for the SSH port.
		exitPortSpinner = PortFields.createDefaultButton(exitPortField, 8849);
	}

	@Override
	protected JPanel createContentPanel()
	{
		JPanel contentPanel = new JPanel(new MigLayout("insets 0, wrap", "[grow]", "[grow]"));
		contentPanel.add(new JLabel("SSH tunnel steps:"));
		contentPanel.add(stepsPanel, "grow");

		contentPanel.add(new JLabel("After exiting from the SSH tunnel, connect to:"));
		contentPanel.add(exitHostField, "split, growx");

		contentPanel.add(new JLabel("Profiling port:"));
		contentPanel.add(exitPortField);
		contentPanel.add(exitPortSpinner);

		return contentPanel;
	}

	@Override
	protected void loadConfig(SshTunnelSettings sshConfig)
	{
		stepsPanel.setElements(sshConfig.getEntries());
		exitHostField.setText(sshConfig.getHostName());
		exitPortField.setText(String.valueOf(sshConfig.getPort()));
	}

	@Override
	protected void saveConfig(SshTunnelSettings sshConfig)
	{
		sshConfig.setEntries(stepsPanel.getElements());
		sshConfig.setHostName(exitHostField.getText());
		// Unlike SshHostPanel, an empty port is not skipped here, so parseInt throws
		// NumberFormatException on empty or non-numeric text.
		sshConfig.setPort(Integer.parseInt(exitPortField.getText()));
	}

	public void showTunnelConfig()
	{
		// Used by validateSteps and by TunnelStepsPanel.ensureShowing to bring this page forward
		// when a step needs attention.
		showPage(TUNNEL_CONFIG_NAME);
	}

	@Override
	public boolean validatePage()
	{
		// Runs the checks in order: steps first, then exit host and port, then super. The first
		// failure stops the rest.
		return validateSteps()
				&& PortFields.validateFieldInput(exitHostField, exitPortField, "remote host", this)
				&& super.validatePage();
	}

	/**
	 * An empty step list brings this page into view and reports the list as missing. Otherwise
	 * each entry is validated by the steps panel.
	 */
	private boolean validateSteps()
	{
		if (stepsPanel.getElements().size() == 0)
		{
			// Switches pages only when this page is not already visible.
			if (!isShowing())
				showTunnelConfig();
			reportMissing("SSH tunnel entries", stepsPanel);
			return false;
		}
		return stepsPanel.validateElements();
	}
}
