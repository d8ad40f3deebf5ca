/*
 * Holds an SSH tunnel configuration: the mode, a target host and port, known-hosts verification
 * and an ordered list of SshHostSettings hops. Writing stores the tunnel's own values, then one
 * "entry" child element per hop; reading restores the values and rebuilds the hop list from the
 * child elements. describe builds a summary string from the hops, and validate requires at least
 * one hop and checks each in turn.
 */
package com.zendeno.settings.ssh;

import com.welneria.framework.util.SettingsContext;
import com.welneria.framework.util.ValidationError;
import com.zendeno.session.SettingsBase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jdom2.Element;

public class SshTunnelSettings extends SettingsBase {
	private static final String ENTRY_ELEMENT = "entry";

	public static final String TUNNEL_MODE = "tunnelMode";
	public static final String HOST_NAME = "hostName";
	public static final String PORT = "port";
	
	private static final String VERIFY_HOSTS = "verifyHosts";
	private static final String KNOWN_HOSTS = "knownHosts";

	/**
	 * Hops in order; DIRECT mode uses only the first.
	 */
	private List<SshHostSettings> entries = new ArrayList<SshHostSettings>();

	private TunnelMode tunnelMode = TunnelMode.DIRECT;
	private String hostName = "127.0.0.1";
	/**
	 * In DIRECT mode describe pairs this port with the first hop's host; in MULTI_HOP mode
	 * hostName and port form the last stop after all hops.
	 */
	private int port = 8849;
	private boolean verifyHosts = false;
	private String knownHosts = "";
	
	public void detectKnownHosts() {
		// When known_hosts exists its path is stored and verification is turned on only in DIRECT
		// mode; otherwise verification is turned off and the stored path is left as it was.
		File knownHostsFile = sshFile("known_hosts");
		if (knownHostsFile.exists()) {
			knownHosts = knownHostsFile.getPath();
			verifyHosts = tunnelMode == TunnelMode.DIRECT;
		} else {
			verifyHosts = false;
		}
	}

	private File sshFile(String fileName) {
		return new File(System.getProperty("user.home"), ".ssh" + File.separator + fileName);
	}

	@Override
	public void writeSettings(Element parent) {
		super.writeSettings(parent);
		writeEnum(parent, TUNNEL_MODE, tunnelMode);
		writeString(parent, HOST_NAME, hostName);
		writeInt(parent, PORT, port);
		writeBoolean(parent, VERIFY_HOSTS, verifyHosts);
		writeString(parent, KNOWN_HOSTS, knownHosts);

		// Each hop is written into its own element, appended after the tunnel's scalar values.
		for (SshHostSettings entry:entries) {
			Element entryElement = new Element(ENTRY_ELEMENT);
			entry.writeSettings(entryElement);
			parent.addContent(entryElement);
		}
	}
	
	@Override
	public void readSettings(Element parent) {
		super.readSettings(parent);
		tunnelMode = readEnum(parent, TUNNEL_MODE, tunnelMode);
		hostName = readString(parent, HOST_NAME, hostName);
		port = readInt(parent, PORT, port);
		verifyHosts = readBoolean(parent, VERIFY_HOSTS, verifyHosts);
		knownHosts = readString(parent, KNOWN_HOSTS, knownHosts);
		
		// every child element is read as a hop entry
		entries.clear();
		// The list was emptied just above, so reading the same element twice yields the same hops
		// rather than doubled ones.
		List<Element> children = parent.getChildren();
		for (Element element:children) {
			SshHostSettings entry = new SshHostSettings();
			entry.readSettings(element);
			entries.add(entry);
		}
	}
	
	public List<SshHostSettings> getEntries() {
		// Returns the live list, so changes made through it change these settings directly.
		return entries;
	}

	public void setEntries(List<SshHostSettings> entries) {
		// The given list is stored as is.
		this.entries = entries;
	}

	public TunnelMode getTunnelMode() {
		return tunnelMode;
	}

	public void setTunnelMode(TunnelMode tunnelMode) {
		fireChanged(TUNNEL_MODE, this.tunnelMode, tunnelMode);
		this.tunnelMode = tunnelMode;
	}

	public String getHostName() {
		return hostName;
	}
	
	public void setHostName(String hostName) {
		fireTextChanged(HOST_NAME, this.hostName, hostName);
		this.hostName = hostName;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		fireChanged(PORT, this.port, port);
		this.port = port;
	}

	public boolean isVerifyHosts() {
		return verifyHosts;
	}

	public void setVerifyHosts(boolean verifyHosts) {
		fireChanged(VERIFY_HOSTS, this.verifyHosts, verifyHosts);
		this.verifyHosts = verifyHosts;
	}

	public String getKnownHosts() {
		return knownHosts;
	}

	public void setKnownHosts(String knownHosts) {
		fireTextChanged(KNOWN_HOSTS, this.knownHosts, knownHosts);
		this.knownHosts = knownHosts;
	}
	
	public String describe() {
		if (hasNoEntries()) {
			return "{[not configured]:f:(128,128,128)}";
		}
		switch (tunnelMode) {
			case DIRECT:
				SshHostSettings entry = entries.get(0);
				return "Direct SSH to {" + entry.getHostName() + "\\:" + port + ":b}";
			case MULTI_HOP:
				StringBuilder builder = new StringBuilder();
				builder.append("Multi-hop {");
				for (SshHostSettings hostEntry:entries) {
					builder.append(hostEntry.getHostName()).append("\\:").append(hostEntry.getPort()).append(" -> ");
				}
				builder.append(hostName).append("\\:").append(port);
				builder.append(":b}");
				return builder.toString();
		}
		// Reached only by a TunnelMode constant that has no case above.
		throw new RuntimeException(tunnelMode.name());
	}

	/**
	 * A tunnel needs at least one hop, and each hop must be valid; the first problem is reported.
	 */
	@Override
	public ValidationError validate() {
		if (hasNoEntries()) {
			return new ValidationError("Please configure the SSH tunnel", "entries");
		}
		for (SshHostSettings entry:entries) {
			// A hop error is returned as the hop's own ValidationError, so its field name refers
			// to a field of the hop.
			ValidationError error = entry.validate();
			if (error != null) {
				return error;
			}
		}
		return super.validate();
	}

	public boolean hasNoEntries() {
		return entries.isEmpty();
	}
	
	public SshTunnelSettings asTunnelSettings() {
		// Calls super.asBase rather than asBase, because asBase is overridden below to call back
		// here and would recurse without end.
		return (SshTunnelSettings) super.asBase();
	}
	
	@Override
	public SettingsBase asBase() {
		return asTunnelSettings();
	}
	
	@Override
	public SettingsContext asContext() {
		// Returns this same object, viewed as a SettingsContext.
		return asTunnelSettings();
	}
}
