package com.zendeno.session;

/**
 * Supplies the session configuration to a delegate.
 */
public interface SessionConfigProvider
{
	/**
	 * Called again on every delegated call, so the delegate follows whatever config it currently
	 * returns.
	 */
	public SessionConfig getSessionConfig();
}
