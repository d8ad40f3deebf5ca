/*
 * A wizard page for host key checking. A checkbox turns verification on, and the known hosts path,
 * its browse button and a note are enabled only while it is checked. Validation demands a
 * non-empty path only when verification is on. Each time the page is activated, the note is hidden
 * for direct tunnels.
 */
package com.zendeno.frontend.remote;

import com.welneria.framework.gui.DialogUtils;
import com.welneria.framework.gui.UiMetrics;
import com.welneria.framework.gui.SwingStyles;
import com.welneria.framework.gui.HintLabel;
import com.welneria.framework.gui.filechooser.MultiFileChooser;
import com.welneria.framework.gui.text.TextInputField;
import com.zendeno.settings.ssh.SshTunnelSettings;
import com.zendeno.settings.ssh.TunnelMode;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class SshOptionsPage extends OkButtonPage
{
	public static final String VERIFY_HOSTS_NAME = "verifyHosts";

	/**
	 * Page key handed to the base page; it is also the error key when the known hosts path is
	 * empty.
	 */
	private static final String SSH_OPTIONS_NAME = "sshOptions";

	private JCheckBox verifyHostsCheckBox;

	private JTextField knownHostsField;
	private JButton knownHostsBrowseButton;

	private HintLabel knownHostsNote;

	public SshOptionsPage(SshTunnelWizard parentWizard)
	{
		super(parentWizard, SSH_OPTIONS_NAME);
		initPage();
	}

	@Override
	protected void loadConfig(SshTunnelSettings settings)
	{
		verifyHostsCheckBox.setSelected(settings.isVerifyHosts());
		knownHostsField.setText(settings.getKnownHosts());
	}

	@Override
	protected void saveConfig(SshTunnelSettings settings)
	{
		settings.setVerifyHosts(verifyHostsCheckBox.isSelected());
		settings.setKnownHosts(knownHostsField.getText().trim());
	}

	@Override
	protected String getTitle()
	{
		return "SSH options";
	}

	@Override
	protected void createComponents()
	{
		super.createComponents();

		verifyHostsCheckBox = new JCheckBox("Verify SSH hosts");
		verifyHostsCheckBox.setName(VERIFY_HOSTS_NAME);

		knownHostsField = new TextInputField();
		knownHostsBrowseButton = DialogUtils.createBrowseButton();

		knownHostsNote = new HintLabel("All hosts in the SSH tunnel must be contained in the selected known hosts file.");
	}

	@Override
	protected void addListeners()
	{
		super.addListeners();
		knownHostsBrowseButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				browseKnownHosts();
			}
		});
	}

	private void browseKnownHosts()
	{
		// Starts in the .ssh folder under the user's home, or the home folder when .ssh is
		// missing. Unlike the host panel, no earlier choice is remembered.
		File currentDirectory = new File(System.getProperty("user.home"), ".ssh");
		if (!currentDirectory.exists())
			currentDirectory = currentDirectory.getParentFile();

		MultiFileChooser chooser = MultiFileChooser.self()
				.setParent(getDialogParent())
				.setCurrentDirectory(currentDirectory);
		if (chooser.show())
			knownHostsField.setText(chooser.getSingleFile().getPath());
	}

	@Override
	public void pageActivated()
	{
		super.pageActivated();
		// The note that every tunnel host must be in the file applies only to modes other than
		// DIRECT. The mode is read from the wizard's settings on each activation, so it follows
		// changes made on the mode page.
		knownHostsNote.setVisible(getParentWizard().getSshConfig().getTunnelMode() != TunnelMode.DIRECT);
	}

	@Override
	public boolean validatePage()
	{
		// With verification off, the path is not checked at all. With it on, an empty path fails
		// here, and the base page validation runs only after this part passes.
		return (!verifyHostsCheckBox.isSelected() || checkNotEmpty(SSH_OPTIONS_NAME, knownHostsField, "known hosts file"))
				&& super.validatePage();
	}

	@Override
	protected JPanel createContentPanel()
	{
		JPanel contentPanel = new JPanel(new MigLayout("insets 0, wrap", "[][grow]"));
		contentPanel.add(new HintLabel("SSH can verify host keys against locally stored finger prints of the key to prevent man-in-the-middle attacks."), "spanx, growx, wrap para");
		contentPanel.add(verifyHostsCheckBox, "spanx");

		// Indents the dependent rows by one checkbox width so they line up with the checkbox text.
		String indent = "gapleft " + UiMetrics.checkBoxWidth;
		contentPanel.add(SwingStyles.bindToggleEnabled(new JLabel("Known hosts file:"), verifyHostsCheckBox), indent);
		contentPanel.add(SwingStyles.bindToggleEnabled(knownHostsField, verifyHostsCheckBox), "growx, split");
		contentPanel.add(SwingStyles.bindToggleEnabled(knownHostsBrowseButton, verifyHostsCheckBox), "gapleft 0, wrap para");

		contentPanel.add(SwingStyles.bindToggleEnabled(knownHostsNote, verifyHostsCheckBox), "spanx, growx, " + indent);

		return contentPanel;
	}
}
