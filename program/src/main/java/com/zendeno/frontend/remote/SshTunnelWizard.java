/*
 * A wizard editing one SSH tunnel settings object through a mode page, a single-host or multi-hop
 * page, and an options page. loadConfig hands the settings to every page and listens for property
 * changes to track unsaved edits. The steps after the mode step exist only when not deferred, and
 * which ones depends on the tunnel mode. Hiding the wizard removes the listener.
 */
package com.zendeno.frontend.remote;

import com.welneria.framework.gui.DialogOption;
import com.welneria.framework.wizard.WizardListener;
import com.welneria.framework.wizard.WizardModel;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.settings.ssh.SshTunnelSettings;
import com.zendeno.settings.ssh.TunnelMode;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class SshTunnelWizard extends WizardModel implements WizardListener, PropertyChangeListener
{
	private static final String REMOTE_SESSION_SETTING = "zendeno.sessions.application.remote";

	public static final String TUNNEL_MODE_KEY = "tunnelMode";
	public static final String DIRECT_CONFIG_KEY = "directConfig";
	public static final String TUNNEL_CONFIG_KEY = "tunnelConfig";
	public static final String SSH_OPTIONS_KEY = "sshOptions";

	private SshTunnelSettings sshConfig;

	private boolean initialized = false;
	private boolean cancelled = false;
	private boolean modified = false;

	private TunnelModePage modeSection;
	private SshHostPage directSection;
	private TunnelConfigPage tunnelSection;
	private SshOptionsPage optionsSection;

	public SshTunnelWizard()
	{
		super(null, "Edit SSH Tunnel");
		initWizard();
	}

	@Override
	protected boolean isStandalone()
	{
		return false;
	}

	public SshTunnelSettings getSshConfig()
	{
		return sshConfig;
	}

	public boolean isCancelled()
	{
		return cancelled;
	}

	public void setModified(boolean modified)
	{
		this.modified = modified;
	}

	public void loadConfig(SshTunnelSettings sshConfig)
	{
		this.sshConfig = sshConfig;
		sshConfig.addPropertyChangeListener(this);

		modeSection.loadConfig(sshConfig);
		directSection.loadConfig(sshConfig);
		tunnelSection.loadConfig(sshConfig);
		optionsSection.loadConfig(sshConfig);

		// The flags are cleared only after every page has loaded, so nothing set during loading
		// counts as an edit.
		cancelled = modified = false;
		resetSteps();
		showStep(TUNNEL_MODE_KEY);
		// Settings with no entries defer every step after the mode step until the "defineRest"
		// command. Otherwise all steps are defined at once.
		setRestDeferred(sshConfig.hasNoEntries());
		rebuildSteps();
	}

	@Override
	protected String getStartStep()
	{
		// With all steps defined, the wizard opens on the second step (the host or tunnel page)
		// and skips the mode choice. Without settings, or while deferred, it starts where the base
		// class does.
		if (sshConfig == null || isRestDeferred())
			return super.getStartStep();
		return getStepKeys().get(1);
	}

	@Override
	public void propertyChange(PropertyChangeEvent event)
	{
		// Any property change on the loaded settings counts as an unsaved edit; pages can also set
		// this through setModified.
		modified = true;
	}

	@Override
	public void cancel()
	{
		if (modified)
		{
			// Only a NO answer keeps the wizard open; any other answer goes on to discard and
			// close.
			if (FrontendUi.askEnum(this, "Confirm cancel", "Discard all changes to the SSH configuration?", DialogOption.YES, DialogOption.NO, 3) == DialogOption.NO)
				return;
		}

		cancelled = true;
		super.cancel();
	}

	@Override
	public void setVisible(boolean visible)
	{
		if (!visible && sshConfig != null)
			sshConfig.removePropertyChangeListener(this);
		super.setVisible(visible);
	}

	@Override
	protected void defineSteps()
	{
		addStep(TUNNEL_MODE_KEY, "Tunnel mode");
		// Only one of the direct or tunnel steps is added. For example, MULTI_HOP gives the steps:
		// mode, tunnel config, options.
		if (!isRestDeferred() && sshConfig != null)
		{
			TunnelMode tunnelMode = sshConfig.getTunnelMode();
			switch (tunnelMode)
			{
				case DIRECT:
					addStep(DIRECT_CONFIG_KEY, "Configure SSH host");
					break;
				case MULTI_HOP:
					addStep(TUNNEL_CONFIG_KEY, "Configure SSH tunnel");
					break;
				default:
					throw new RuntimeException(tunnelMode.name());
			}
			addStep(SSH_OPTIONS_KEY, "SSH options");
		}

		// initialized becomes true only after createPages, so any call before that skips
		// registering pages that are not built yet.
		if (initialized)
			registerSections();
	}

	@Override
	protected boolean isHelpEnabled()
	{
		return true;
	}

	@Override
	protected void initRootPane()
	{
		super.initRootPane();
		FrontendUi.enableHelpKey(getRootPane(), REMOTE_SESSION_SETTING);
	}

	@Override
	protected void initWizard()
	{
		super.initWizard();
		createPages();
		initialized = true;
	}

	private void createPages()
	{
		modeSection = new TunnelModePage(this);
		directSection = new SshHostPage(this);
		tunnelSection = new TunnelConfigPage(this);
		optionsSection = new SshOptionsPage(this);
		registerSections();
	}

	private void registerSections()
	{
		registerPage(modeSection);
		registerPage(directSection);
		registerPage(tunnelSection);
		registerPage(optionsSection);

		bindPage(directSection, DIRECT_CONFIG_KEY);
		bindPage(tunnelSection, TUNNEL_CONFIG_KEY);
		bindPage(optionsSection, SSH_OPTIONS_KEY);
	}

	@Override
	public void onCommand(String command)
	{
		// Step keys double as commands that tell the matching page it became active. "defineRest"
		// lifts the deferral, rebuilds the steps and moves to the next one.
		switch (command)
		{
			case TUNNEL_MODE_KEY:
				modeSection.pageActivated();
				break;
			case DIRECT_CONFIG_KEY:
				directSection.pageActivated();
				break;
			case TUNNEL_CONFIG_KEY:
				tunnelSection.pageActivated();
				break;
			case SSH_OPTIONS_KEY:
				optionsSection.pageActivated();
				break;
			case "defineRest":
				setRestDeferred(false);
				rebuildSteps();
				nextStep();
				break;
		}
	}

	public void reloadOptions()
	{
		optionsSection.loadConfig(sshConfig);
	}
}
