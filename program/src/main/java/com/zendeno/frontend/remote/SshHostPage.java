/*
 * Wizard page for the SSH host and the profiling port the tunnel should reach. loadConfig fills
 * the host panel from the first host entry of the tunnel settings, or from a fresh entry with a
 * detected key file, and shows the port. validateInput checks the host data, then the port range,
 * then the base checks, and stops at the first failure. saveConfig writes the panel back into the
 * first entry, adds it when the list is empty, and stores the parsed port.
 */
package com.zendeno.frontend.remote;

import com.welneria.framework.gui.HintLabel;
import com.welneria.framework.gui.NumberField;
import com.welneria.framework.validation.ValidationResult;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.settings.ssh.SshHostSettings;
import com.zendeno.settings.ssh.SshTunnelSettings;

import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class SshHostPage extends ValidatingPage {
	public static final String PORT_FIELD_NAME = "port";
	/**
	 * The page name passed to the wizard, and the id used by showPage to bring this page forward
	 * on an error.
	 */
	private static final String PAGE_ID = SshHostPage.class.getName();

	private SshHostPanel hostPanel;
	private NumberField portField;
	private JButton defaultButton;

	public SshHostPage( SshTunnelWizard wizard ) {
		super( wizard, PAGE_ID );
		initPage();
	}

	@Override
	protected String getTitle() {
		return "Configure the SSH host";
	}

	@Override
	protected void createComponents() {
		super.createComponents();

		hostPanel = new SshHostPanel();
		portField = new NumberField( 6 );
		portField.setName( PORT_FIELD_NAME );
		defaultButton = PortFields.createDefaultButton( portField, 8849 );
	}

	@Override
	protected JPanel createContentPanel() {
		JPanel contentPanel = new JPanel( new MigLayout( "insets 0", "[grow]" ) );
		contentPanel.add( new HintLabel( "ZendeNo will tunnel its connection to the profiling agent through the SSH connection configured below." ), "growx, wrap para" );
		contentPanel.add( hostPanel, "growx" );

		// The hint and the port row go into hostPanel itself, not into contentPanel, so they
		// follow the host fields in its layout.
		hostPanel.add( new HintLabel( "The profiling agent must be loaded, it is listening on a specific port that you configured with an integration wizard or with the jpenable command line tool." ), "newline para, growx, spanx" );

		hostPanel.add( new JLabel( "Profiling port:" ), "newline para" );
		hostPanel.add( portField, "split" );
		hostPanel.add( defaultButton );
		return contentPanel;
	}

	protected void loadConfig( SshTunnelSettings config ) {
		SshHostSettings entry = firstHostEntry( config );

		hostPanel.loadSettings( entry );
		// Loading sets the tunnel's host name to the loopback address before the port field is
		// filled.
		config.setHostName( "127.0.0.1" );
		portField.setText( String.valueOf( config.getPort() ) );
	}

	protected void saveConfig( SshTunnelSettings config ) {
		// make sure we have one entry
		SshHostSettings entry = firstHostEntry( config );

		hostPanel.saveSettings( entry );
		// A new entry from firstHostEntry is only added here. When the list already has entries,
		// the panel was saved into entries.get(0) directly.
		List<SshHostSettings> entries = config.getEntries();
		if ( entries.isEmpty() ) {
			entries.add( entry );
		}
		// Safe to parse only after validateInput has checked the port.
		config.setPort( Integer.parseInt( portField.getText() ) );
	}

	@Override
	public boolean validateInput() {
		boolean result = true;

		if ( result ) {
			result = testConnection();
		}

		if ( result ) {
			// The page itself is the ErrorReporter, so errors appear in a message dialog and focus
			// moves to the port field.
			result = PortFields.validatePortValue( portField, "remote host", this );
		}

		if ( result ) {
			result = super.validateInput();
		}
		return result;
	}

	/**
	 * The host panel is saved into a throwaway entry, so a failed check leaves the real tunnel
	 * settings untouched. On failure, the page is brought forward if hidden, and focus goes to the
	 * field named by the result's problem key before the message is shown.
	 */
	private boolean testConnection() {
		SshHostSettings entry = new SshHostSettings();
		hostPanel.saveSettings( entry );
		ValidationResult jSchResult = entry.check();
		if ( !jSchResult.isSuccess() ) {
			if ( !isShowing() ) {
				showPage( PAGE_ID );
			}
			hostPanel.focusField( jSchResult.getProblemKey() );
			FrontendUi.showMessage( this, jSchResult.getMessage(), null, 2 );
			return false;
		}
		return true;
	}

	/**
	 * An empty list yields a new entry with its key file detected. The entry is not added to the
	 * list here.
	 */
	private SshHostSettings firstHostEntry( SshTunnelSettings config ) {
		SshHostSettings entry;
		List<SshHostSettings> entries = config.getEntries();
		if ( entries.size() == 0 ) {
			entry = new SshHostSettings();
			entry.detectKeyFile();
		} else {
			entry = entries.get( 0 );
		}
		return entry;
	}
}
