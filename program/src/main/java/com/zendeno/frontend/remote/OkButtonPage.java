/*
 * Base for a wizard's final page: Back is disabled, Next is relabelled "OK", and the page only
 * advances when validateInput accepts the input.
 */
package com.zendeno.frontend.remote;

public abstract class OkButtonPage extends ValidatingPage {
	protected OkButtonPage( SshTunnelWizard wizard, String name ) {
		super( wizard, name );
	}

	@Override
	protected void createComponents() {
		super.createComponents();
		backButton.setEnabled( false );
		nextButton.setText( "OK" );
	}

	@Override
	protected void goNext() {
		// The page stays open when validation fails; the reporting page has already shown an
		// error.
		if ( validateInput() ) {
			super.goNext();
		}
	}
}
