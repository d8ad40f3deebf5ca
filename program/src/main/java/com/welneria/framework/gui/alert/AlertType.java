/*
 * Names the four alert kinds and maps each one to its int code and back.
 */
package com.welneria.framework.gui.alert;

// The values match the JOptionPane message type constants.
public enum AlertType {
	INFORMATION(1), QUESTION(3), WARNING(2), ERROR(0);
	
	public static AlertType fromValue(int numValue) {
		for(AlertType type : values()) {
			if(type.value == numValue) {
				return type;
			}
		}
		// Codes outside 0 to 3 return null, not an exception.
		return null;
	}

	private AlertType(int value) {
		this.value = value;
	}
	
	private int value;
	
	public int getValue() { return value; }
}
