/*
 * Lists the two ways an SSH host can authenticate, each with a display label returned by toString
 * and a short key exposed through KeyedEnum.
 */
package com.zendeno.settings.ssh;

import com.welneria.framework.util.KeyedEnum;

public enum AuthenticationType implements KeyedEnum {
	PASSWORD("Password", "password"),
	PRIVATE_KEY("Private Key", "key");
	
	private String label;
	private String key;
	
	private AuthenticationType(String label, String key) {
		this.label = label;
		this.key = key;
	}
	
	@Override
	public String getKey() {
		return key;
	}

	public AuthenticationType[] getValues() {
		return values();
	}
	
	@Override
	public String toString() {
		return label;
	}

	@Override
	public Enum[] getEnumValues() {
		return getValues();
	}
}
