/*
 * Holds one SSH host's connection settings, saves and restores them as named values under an XML
 * element through SettingsBase helpers, and validates them. Each setter fires a change event with
 * the old and new value before assigning. detectKeyFile presets key authentication from the user's
 * ~/.ssh directory.
 */
package com.zendeno.settings.ssh;

import com.welneria.framework.util.ValidationError;
import com.zendeno.session.SettingsBase;

import java.io.File;

import org.jdom2.Element;

public class SshHostSettings extends SettingsBase {
	public static final int DEFAULT_PORT = 22;
	/**
	 * These names are shared by the stored value, change events and validation errors.
	 */
	public static final String USER_NAME = "userName";
	public static final String AUTHENTICATION = "authentication";
	public static final String KEY_FILE = "keyFile";
	
	private String hostName = "";
	private int port = DEFAULT_PORT;
	private String userName = "";
	private AuthenticationType authentication = AuthenticationType.PASSWORD;
	private String keyFile = "";
	
	public void detectKeyFile() {
		// id_rsa is preferred over id_dsa; if neither exists, PASSWORD is chosen and keyFile keeps
		// its current value.
		File privateKey = sshFile("id_rsa");
		if (!privateKey.exists()) {
			privateKey = sshFile("id_dsa");
		}
		if (privateKey.exists()) {
			keyFile = privateKey.getPath();
			authentication = AuthenticationType.PRIVATE_KEY;
		} else {
			authentication = AuthenticationType.PASSWORD;
		}
	}

	private File sshFile(String fileName) {
		// Resolved under the user.home system property, inside .ssh.
		return new File(System.getProperty("user.home"), ".ssh" + File.separator + fileName);
	}

	@Override
	public void writeSettings(Element parent) {
		super.writeSettings(parent);
		// Read and write must use the same names; "hostName" is spelled out as a literal here and
		// in readSettings.
		writeString(parent, "hostName", hostName);
		writeInt(parent, "port", port);
		writeString(parent, USER_NAME, userName);
		writeEnum(parent, AUTHENTICATION, authentication);
		writeString(parent, KEY_FILE, keyFile);
	}
	
	@Override
	public void readSettings(Element parent) {
		super.readSettings(parent);
		// Each read passes the current value as default, so a missing value leaves the field
		// unchanged.
		hostName = readString(parent, "hostName", hostName);
		port = readInt(parent, "port", port);
		userName = readString(parent, USER_NAME, userName);
		authentication = readEnum(parent, AUTHENTICATION, authentication);
		keyFile = readString(parent, KEY_FILE, keyFile);
	}
	
	public String getHostName() {
		return hostName;
	}
	
	public void setHostName(String hostName) {
		// Firing before assignment lets the event carry the old value still held in the field.
		fireTextChanged("hostName", this.hostName, hostName);
		this.hostName = hostName;
	}
	
	public int getPort() {
		return port;
	}
	
	public void setPort(int port) {
		fireChanged("port", this.port, port);
		this.port = port;
	}
	
	public String getUserName() {
		return userName;
	}
	
	public void setUserName(String userName) {
		fireTextChanged(USER_NAME, this.userName, userName);
		this.userName = userName;
	}
	
	public AuthenticationType getAuthentication() {
		return authentication;
	}
	
	public void setAuthentication(AuthenticationType authentication) {
		fireChanged(AUTHENTICATION, this.authentication, authentication);
		this.authentication = authentication;
	}
	
	public String getKeyFile() {
		return keyFile;
	}
	
	public void setKeyFile(String keyFile) {
		fireTextChanged(KEY_FILE, this.keyFile, keyFile);
		this.keyFile = keyFile;
	}
	
	@Override
	public ValidationError validate() {
		// Checks run in order and the first failure is returned, so an entry with neither user nor
		// host reports the user name.
		if (userName.isEmpty()) {
			return new ValidationError(("Please enter a user name"), USER_NAME);
		}
		
		if (hostName.isEmpty()) {
			return new ValidationError(("Please enter a host name"), "hostName");
		}
		
		// Accepts 1 through 65535 inclusive; 0 and 65536 are rejected.
		if (port <= 0 || port > 65535) {
			return new ValidationError(("Please enter a port value between 1 and 65535"), "port");
		}
		
		// Only PRIVATE_KEY has an extra check; PASSWORD goes straight on to the base validation.
		switch (authentication) {
			case PRIVATE_KEY:
				if (keyFile.isEmpty()) {
					return new ValidationError(("Please select a private key file"),
							KEY_FILE);
				}
		}

		return super.validate();
	}
}
