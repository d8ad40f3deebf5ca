/*
 * Lists the two tunnel layouts, direct or multi-hop, each with a key exposed through KeyedEnum and
 * a label returned by toString.
 */
package com.zendeno.settings.ssh;

import com.welneria.framework.util.KeyedEnum;

public enum TunnelMode implements KeyedEnum {
	DIRECT("direct", "Direct SSH connection"),
	MULTI_HOP("multi", "Arbitrary multi-hop SSH tunnel"),
	;
	
	private String key;
	private String label;
	
	/**
	 * The argument order is key then label, the reverse of AuthenticationType's constructor.
	 */
	private TunnelMode(String key, String label) {
		this.key = key;
		this.label = label;
	}
	
	@Override
	public String toString() {
		return label;
	}

	@Override
	public String getKey() {
		return key;
	}

	public TunnelMode[] getValues() {
		return TunnelMode.values();
	}

	@Override
	public Enum[] getEnumValues() {
		return getValues();
	}
}
