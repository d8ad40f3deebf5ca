/*
 * Static helpers for port input. One builds a "Default" button that fills a NumberField with a
 * fixed port. The others validate a host-and-port pair and report the first problem through an
 * ErrorReporter, which also receives the component that should get focus. The helpers keep no
 * state and return false as soon as a check fails.
 */
package com.zendeno.frontend.remote;

import com.welneria.framework.gui.NumberField;
import com.zendeno.frontend.config.sessionsettings.ErrorReporter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JTextField;

public class PortFields {

	public static JButton createDefaultButton( final NumberField portField, final int port ) {
		JButton button = new JButton( "Default" );
		button.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent e ) {
				portField.setText( String.valueOf( port ) );
			}
		} );
		return button;
	}

	/**
	 * A host text that is blank after trimming fails before the port is parsed, so the error
	 * points at the host field rather than the port.
	 */
	public static boolean validateFieldInput( JTextField textField, NumberField portField, String name, ErrorReporter messenger ) {
		String text = textField.getText();
		if ( text.trim().length() == 0 ) {
			messenger.showError( "Please enter the " + name, textField );
			return false;
		}
		return validatePortValue( portField, name, messenger );
	}

	/**
	 * Example: " 8080 " trims to 8080 and passes. "0" parses but fails the 1–65535 range check. ""
	 * throws NumberFormatException and gets the "numerical value" message.
	 */
	public static boolean validatePortValue( NumberField portField, String name, ErrorReporter messenger ) {
		boolean result = true;
		try {
			int value = Integer.parseInt( portField.getText().trim() );
			if ( result ) {
				result = value >= 1 && value <= 65535;
				if ( !result ) {
					messenger.showError( "Please enter a value between 1 and 65535 for the\nport of the " + name, portField );
				}
			}
		} catch ( NumberFormatException ex ) {
			result = false;
			messenger.showError( "Please enter a numerical value for the\nport of the " + name, portField );
		}
		return result;
	}

	private PortFields() {
	}
}
