/*
 * Base for the SSH tunnel wizard's pages. Subclasses load from and save to the wizard's
 * SshTunnelSettings. commitPage saves into that object when the wizard has one and never blocks
 * navigation. As the ErrorReporter, the page shows errors in a message dialog and moves focus to
 * the offending component.
 */
package com.zendeno.frontend.remote;

import com.welneria.framework.wizard.WizardStep;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.config.sessionsettings.ErrorReporter;
import com.zendeno.settings.ssh.SshTunnelSettings;

import javax.swing.JComponent;

public abstract class ValidatingPage extends WizardStep
		implements ErrorReporter {
	public ValidatingPage( SshTunnelWizard wizard, String name ) {
		super( wizard, name );
	}

	protected SshTunnelWizard getParentWizard() {
		return (SshTunnelWizard) getWizard();
	}

	@Override
	public String getDescription() {
		return null;
	}

	abstract protected void loadConfig( SshTunnelSettings config );

	abstract protected void saveConfig( SshTunnelSettings config );

	@Override
	public boolean commitPage() {
		// A null config means there is nowhere to save, so the page commits without writing
		// anything.
		SshTunnelSettings config = getParentWizard().getSshConfig();
		if ( config != null ) {
			saveConfig( config );
		}
		return true;
	}

	@Override
	public void showError( String message, JComponent component ) {
		FrontendUi.showMessage( this, message, null, 2 );
		component.requestFocus();
	}
}
