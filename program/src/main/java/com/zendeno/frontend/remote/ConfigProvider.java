/*
 * Declares a single accessor that hands out a set of SSH tunnel settings.
 */
package com.zendeno.frontend.remote;

import com.zendeno.settings.ssh.SshTunnelSettings;

public interface ConfigProvider {
	SshTunnelSettings getSettings();
}
