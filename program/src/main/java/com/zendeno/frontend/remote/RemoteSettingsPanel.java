/*
 * Edits how a session reaches its remote agent. A combo box picks the connection type, and a
 * CardLayout shows the matching sub-panel, keyed by the enum constant's name. Below it, an
 * optional SOCKS proxy host and port are tied to a check box. loadSettings fills every sub-panel
 * from a SessionConfig. checkInput validates the SOCKS fields, when enabled, and then the selected
 * sub-panel. saveSettings writes back the selected type, only that type's sub-panel, and the SOCKS
 * values. checkInput must pass before saveSettings, because saving parses port text with
 * Integer.parseInt.
 */
package com.zendeno.frontend.remote;

import com.welneria.framework.gui.TypedComboBox;
import com.welneria.framework.gui.CustomDialog;
import com.welneria.framework.gui.HintLabel;
import com.welneria.framework.gui.NumberField;
import com.welneria.framework.gui.SwingStyles;
import com.welneria.framework.gui.text.TextInputField;
import com.zendeno.frontend.config.sessionsettings.ErrorReporter;
import com.zendeno.session.SessionConfig;
import com.zendeno.session.types.ConnectionType;
import com.zendeno.settings.ssh.SshTunnelSettings;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EnumMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class RemoteSettingsPanel extends JPanel {

	/**
	 * Component names given to the type selector and the SSH edit button.
	 */
	public static final String REMOTE_TYPE_KEY = "remoteType";
	public static final String EDIT_KEY = "edit";

	private TypedComboBox<ConnectionType> remoteTypeSelector;
	/**
	 * Holds one sub-panel per connection type. The key's name() is also the card name in
	 * cardPanel.
	 */
	private EnumMap<ConnectionType, RemoteTypePanel> panels;
	private JPanel cardPanel;
	private CardLayout cardLayout;
	private JCheckBox socksCheckBox;
	private JTextField socksHostField;
	private NumberField socksPortField;
	private JButton socksDefaultButton;

	private ErrorReporter messenger;

	public RemoteSettingsPanel( ErrorReporter messenger ) {
		this.messenger = messenger;
		remoteTypeSelector = new TypedComboBox<ConnectionType>(
				ConnectionType.values() );
		remoteTypeSelector.setName( REMOTE_TYPE_KEY );
		// The listener reads cardLayout and cardPanel when an event fires, not when it is
		// registered, so assigning them a few lines later is enough.
		remoteTypeSelector.addSelectionListener( new ActionListener() {
			public void actionPerformed( ActionEvent e ) {
				cardLayout.show( cardPanel,
						remoteTypeSelector.getSelectedValue().name() );
			}
		} );
		cardPanel = new JPanel();
		cardLayout = new CardLayout();
		cardPanel.setLayout( cardLayout );
		panels = new EnumMap<ConnectionType, RemoteTypePanel>(
				ConnectionType.class );
		panels.put( ConnectionType.DIRECT, new DirectPanel() );
		panels.put( ConnectionType.SSH, new SshPanel() );
		// Card names must match the name() lookup in the selector listener, or show() finds no
		// card.
		for ( Map.Entry<ConnectionType, RemoteTypePanel> entry : panels.entrySet() ) {
			cardPanel.add( entry.getValue(), entry.getKey().name() );
		}
		socksCheckBox = SwingStyles.addColonOnSelect(
				new JCheckBox( "Use SOCKS proxy" ) );
		socksHostField = new TextInputField();
		socksPortField = new NumberField( 6 );
		socksDefaultButton = PortFields.createDefaultButton( socksPortField, 1080 );
		// Two columns with a wrap after each pair: the selector and cards share the first row, and
		// the SOCKS check box starts the second. There the host field is split with the port
		// label, field and button.
		setLayout( new MigLayout( "insets 0, wrap", "[][grow]" ) );
		add( remoteTypeSelector );
		add( cardPanel, "growx" );
		add( socksCheckBox );
		add( enableWithSocks( socksHostField ), "split, growx" );
		// The SOCKS port label gets the same width as "Profiling port:" so the port fields line
		// up.
		add( enableWithSocks( alignLabelWidth( new JLabel( "Socks port:" ) ) ) );
		add( enableWithSocks( socksPortField ) );
		add( enableWithSocks( socksDefaultButton ) );
	}

	/**
	 * Keeps the label's own preferred height but takes the width of a fresh "Profiling port:"
	 * label.
	 */
	private JComponent alignLabelWidth( JLabel label ) {
		Dimension dim = label.getPreferredSize();
		dim.width = createPortLabel().getPreferredSize().width;
		label.setPreferredSize( dim );
		return label;
	}

	/**
	 * Binds the component to the SOCKS check box's selection through SwingStyles and returns it
	 * for adding.
	 */
	private Component enableWithSocks( JComponent component ) {
		return SwingStyles.bindToggleVisibility( component, socksCheckBox );
	}

	/**
	 * Contract for each connection-type card: load from and save to a SessionConfig, and check its
	 * own input before saving.
	 */
	private abstract class RemoteTypePanel extends JPanel {

		protected abstract void load( SessionConfig config );

		protected abstract void save( SessionConfig config );

		protected abstract boolean checkInput();
	}

	private class DirectPanel extends RemoteTypePanel {

		private JTextField hostField;
		private NumberField portField;
		private JButton defaultButton;

		public DirectPanel() {
			hostField = new TextInputField();
			portField = new NumberField( 6 );
			defaultButton = PortFields.createDefaultButton( portField, 8849 );
			setLayout( new MigLayout( "insets 0", "[grow][][][]" ) );
			add( hostField, "growx" );
			add( createPortLabel() );
			add( portField );
			add( defaultButton );
		}

		/**
		 * A stored port of zero or less counts as unset and shows an empty field instead of "0".
		 */
		protected void load( SessionConfig config ) {
			hostField.setText( config.getHost() );
			int port = config.getPort();
			if ( port > 0 ) {
				portField.setText( String.valueOf( port ) );
			} else {
				portField.setText( "" );
			}
		}

		/**
		 * Integer.parseInt throws on empty or non-numeric text, so checkInput must have passed
		 * first.
		 */
		protected void save( SessionConfig config ) {
			config.setHost( hostField.getText() );
			config.setPort( Integer.parseInt( portField.getText() ) );
		}

		protected boolean checkInput() {
			return validateField( hostField, portField, "remote host" );
		}
	}

	private JLabel createPortLabel() {
		return new JLabel( "Profiling port:" );
	}

	private class SshPanel extends RemoteTypePanel {

		private HintLabel statusLabel;
		private JButton editButton;
		/**
		 * Set by load(). openTunnelEditor and checkInput dereference it, so load() must run before
		 * either.
		 */
		private SshTunnelSettings tunnelConfig;
		private SshTunnelWizard editorWizard;

		public SshPanel() {
			statusLabel = new HintLabel();
			editButton = new JButton( "Edit" );
			editButton.setName( EDIT_KEY );
			editButton.addActionListener( new ActionListener() {
				public void actionPerformed( ActionEvent e ) {
					openTunnelEditor();
				}
			} );
			setLayout( new MigLayout( "insets 0", "[grow][]" ) );
			add( statusLabel, "growx" );
			add( editButton );
		}

		/**
		 * The wizard is created once and reused. The string snapshot taken before showing lets a
		 * cancel undo any changes the wizard made to tunnelConfig. The cancel check runs right
		 * after showWizard, so the code relies on showWizard returning once the dialog is closed.
		 */
		private void openTunnelEditor() {
			if ( editorWizard == null ) {
				editorWizard = new SshTunnelWizard();
			}
			String savedState = tunnelConfig.saveState();
			editorWizard.loadConfig( tunnelConfig );
			editorWizard.showWizard( CustomDialog.getActiveDialog() );
			if ( editorWizard.isCancelled() ) {
				tunnelConfig.restoreState( savedState );
			} else {
				loadStatus();
			}
		}

		/**
		 * Uses the tunnel view of the session's SSH config. save() hands this same object back to
		 * the session.
		 */
		protected void load( SessionConfig config ) {
			tunnelConfig = config.getSshConfig().asTunnelSettings();
			loadStatus();
		}

		private void loadStatus() {
			statusLabel.setInfo( tunnelConfig.describe() );
		}

		protected void save( SessionConfig config ) {
			config.setSshConfig( tunnelConfig );
		}

		/**
		 * A tunnel with no host entries is rejected, and focus goes to the Edit button.
		 */
		protected boolean checkInput() {
			if ( tunnelConfig.getEntries().isEmpty() ) {
				messenger.showError( "Please configure the SSH tunnel", editButton );
				return false;
			}
			return true;
		}
	}

	/**
	 * Every sub-panel is loaded, not just the selected one, so switching the type in the combo box
	 * shows the stored values of the other type.
	 */
	public void loadSettings( SessionConfig config ) {
		for ( RemoteTypePanel panel : panels.values() ) {
			panel.load( config );
		}
		remoteTypeSelector.setSelectedValue( config.getRemoteType() );
		socksCheckBox.setSelected( config.isUseSocks() );
		socksHostField.setText( config.getSocksHost() );
		// The port is always written as text, even when SOCKS is off.
		socksPortField.setText( String.valueOf( config.getSocksPort() ) );
	}

	/**
	 * Only the selected type's sub-panel is saved; values typed into the hidden card are
	 * discarded.
	 */
	public void saveSettings( SessionConfig config ) {
		ConnectionType connectionType = remoteTypeSelector.getSelectedValue();
		config.setRemoteType( connectionType );
		panels.get( connectionType ).save( config );
		config.setUseSocks( socksCheckBox.isSelected() );
		config.setSocksHost( socksHostField.getText() );
		// Parsed only when SOCKS is on, after checkInput has validated the port field.
		if ( socksCheckBox.isSelected() ) {
			config.setSocksPort( Integer.parseInt( socksPortField.getText() ) );
		}
	}

	/**
	 * The SOCKS fields are checked first, so their error wins over an error in the connection
	 * sub-panel.
	 */
	public boolean checkInput() {
		if ( socksCheckBox.isSelected() &&
				!validateField( socksHostField, socksPortField, "socks proxy" ) ) {
			return false;
		}
		return panels.get( remoteTypeSelector.getSelectedValue() ).checkInput();
	}

	private boolean validateField( JTextField textField, NumberField portField, String name ) {
		return PortFields.validateFieldInput( textField, portField, name, messenger );
	}
}
