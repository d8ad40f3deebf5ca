/*
 * A form for one SSH host: user, host, port with a default button, authentication choice, and a
 * private key path with a browse button. Every text edit and radio change goes through
 * notifyChanged. It forwards to the optional listener unless loadSettings is filling the fields.
 * saveSettings trims the values and writes them back. focusField maps validation field names to
 * components.
 */
package com.zendeno.frontend.remote;

import com.welneria.framework.event.SettingsListener;
import com.welneria.framework.gui.DialogUtils;
import com.welneria.framework.gui.NumberField;
import com.welneria.framework.gui.RadioSelector;
import com.welneria.framework.gui.SwingStyles;
import com.welneria.framework.gui.filechooser.MultiFileChooser;
import com.welneria.framework.gui.list.edit.ControlFlags;
import com.welneria.framework.gui.text.TextInputField;
import com.zendeno.settings.ssh.AuthenticationType;
import com.zendeno.settings.ssh.SshHostSettings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import net.miginfocom.swing.MigLayout;

/**
 * A reusable panel that can edit the parameters of one individual SSH host.
 */
public class SshHostPanel extends ControlFlags
{
	public static final String USER_FIELD_NAME = "user";
	public static final String HOST_FIELD_NAME = "host";

	/**
	 * Static, so a key directory picked in one panel is the starting directory for every later
	 * browse in any panel. It is null until the first browse.
	 */
	private static File lastKeyDirectory = null;

	private JComponent parent;
	private SettingsListener listener;

	private JTextField userField;
	private JTextField hostField;
	private NumberField portField;
	private JButton portSpinner;
	private RadioSelector<AuthenticationType> authCombo;
	private JTextField keyFileField;
	private JButton browseKeyButton;

	/**
	 * If this is set, change listeners will not fire change notifications.
	 */
	private boolean suppressUpdates;

	public SshHostPanel()
	{
		this(null, null);
	}

	/**
	 * Construct a new page for editing a single SSH entry.
	 *
	 * @param listener The callback for change notifications or null.
	 */
	public SshHostPanel(JComponent parent, SettingsListener listener)
	{
		this.parent = parent;
		this.listener = listener;
		// Fields must exist before layout adds them and before listeners attach to their
		// documents.
		initComponents();
		layoutComponents();
		addListeners();
	}

	private void initComponents()
	{
		userField = new TextInputField();
		userField.setName(USER_FIELD_NAME);
		hostField = new TextInputField();
		hostField.setName(HOST_FIELD_NAME);
		portField = new NumberField(6);
		// Button tied to the port field, with 22 as its default value.
		portSpinner = PortFields.createDefaultButton(portField, 22);
		authCombo = new RadioSelector<AuthenticationType>(AuthenticationType.values());
		keyFileField = new TextInputField();
		browseKeyButton = DialogUtils.createBrowseButton();
	}

	private void layoutComponents()
	{
		applyFlags(this);
		// "hidemode 3" makes hidden components take no space, so the key file field leaves no gap
		// while it is hidden.
		setLayout(new MigLayout("insets 0, wrap, hidemode 3", "[][grow]"));

		add(applyFlags(new JLabel("User name:")), "newline");
		add(applyFlags(userField), "growx");
		add(applyFlags(new JLabel("Host:")));
		add(applyFlags(hostField), "growx");
		add(applyFlags(new JLabel("SSH port:")));
		add(applyFlags(portField), "split");
		add(applyFlags(portSpinner), "wrap");
		add(applyFlags(new JLabel("Authentication:")));
		add(applyFlags(applyFlags(authCombo.getRadioButton(AuthenticationType.PASSWORD))));
		// "skip" leaves the label column empty so the second radio button lines up under the
		// first. "split" keeps the key file field and browse button in the same cell.
		add(applyFlags(applyFlags(authCombo.getRadioButton(AuthenticationType.PRIVATE_KEY))), "skip, split");
		// The key file field is visible only while private key authentication is selected.
		add(applyFlags(SwingStyles.bindToggleVisibility(keyFileField, authCombo.getToggle(AuthenticationType.PRIVATE_KEY))), "growx, gapright 0");
		add(applyFlags(SwingStyles.bindToggleEnabled(browseKeyButton, keyFileField)));
	}

	private void addListeners()
	{
		addChangeListener(hostField);
		addChangeListener(portField);
		authCombo.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				notifyChanged();
			}
		});
		addChangeListener(userField);
		addChangeListener(keyFileField);

		browseKeyButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				browseForKey();
			}
		});
	}

	private void browseForKey()
	{
		// On first use the chooser starts in the .ssh folder under the user's home, or in the home
		// folder itself when .ssh does not exist.
		if (lastKeyDirectory == null)
		{
			lastKeyDirectory = new File(System.getProperty("user.home"), ".ssh");
			if (!lastKeyDirectory.exists())
				lastKeyDirectory = lastKeyDirectory.getParentFile();
		}

		MultiFileChooser chooser = MultiFileChooser.self()
				.setParent(this)
				.setCurrentDirectory(lastKeyDirectory)
				.setTitle("Locate private key file");
		if (chooser.show())
		{
			File file = chooser.getSingleFile();
			lastKeyDirectory = file.getParentFile();
			// Setting the text fires the document listener, so choosing a file counts as an edit.
			keyFileField.setText(file.toString());
		}
	}

	private void addChangeListener(JTextField field)
	{
		// Insert, remove and attribute changes all count as an edit. Replacing text with setText
		// usually fires a remove and then an insert, so one action may notify twice.
		field.getDocument().addDocumentListener(new DocumentListener()
		{
			@Override
			public void insertUpdate(DocumentEvent e)
			{
				notifyChanged();
			}

			@Override
			public void removeUpdate(DocumentEvent e)
			{
				notifyChanged();
			}

			@Override
			public void changedUpdate(DocumentEvent e)
			{
				notifyChanged();
			}
		});
	}

	private void notifyChanged()
	{
		// Drops notifications while a load is running and when no listener was given.
		if (suppressUpdates || listener == null)
			return;
		listener.settingsChanged();
	}

	public void loadSettings(SshHostSettings sshConfig)
	{
		// Suppression is set before the first setText so loading a host does not report a change.
		// The finally block clears it even if a getter throws.
		suppressUpdates = true;
		try
		{
			hostField.setText(sshConfig.getHostName());
			portField.setText(String.valueOf(sshConfig.getPort()));
			authCombo.setSelected(sshConfig.getAuthentication());
			userField.setText(sshConfig.getUserName());
			keyFileField.setText(sshConfig.getKeyFile());
		}
		finally
		{
			suppressUpdates = false;
		}
	}

	public void saveSettings(SshHostSettings sshConfig)
	{
		sshConfig.setHostName(hostField.getText().trim());
		String text = portField.getText();
		// An empty port field leaves the stored port as it was.
		if (!text.isEmpty())
			sshConfig.setPort(Integer.parseInt(text));
		sshConfig.setAuthentication(authCombo.getSelected());
		sshConfig.setUserName(userField.getText().trim());
		sshConfig.setKeyFile(keyFileField.getText().trim());
	}

	@Override
	protected boolean hasParentComponent()
	{
		return parent != null;
	}

	@Override
	protected JComponent getParentComponent()
	{
		return parent;
	}

	public void focusField(String fieldName)
	{
		JComponent component = fieldForName(fieldName);
		if (component != null)
			component.requestFocus();
	}

	private JComponent fieldForName(String fieldName)
	{
		// Maps the property names used by validation to fields. Unknown names, including anything
		// for the authentication choice, give null, and focusField then does nothing.
		switch (fieldName)
		{
			case "hostName":
				return hostField;
			case "port":
				return portField;
			case "userName":
				return userField;
			case "keyFile":
				return keyFileField;
			default:
				return null;
		}
	}
}
