/*
 * Lists the eight Java primitive types, each with a display name, the language keyword, a numeric
 * type code and its array type; toString gives the display name.
 */
package com.zendeno.core.model;

/**
 * Primitive Java types with their wrapper names, type codes and array types.
 * 
 */

public enum PrimitiveType {

	/**
	 * The third argument is the code returned by getTypeCode. The codes are not in declaration
	 * order: BOOLEAN is 4 and INT is 10.
	 */
	BOOLEAN("Boolean", "boolean", 4, ArrayType.BOOLEAN_ARRAY),
	BYTE(	"Byte",	"byte",	8,	ArrayType.BYTE_ARRAY),
	CHAR(	"Character", "char", 5,	ArrayType.CHAR_ARRAY),
	DOUBLE(	"Double",	"double",	7,	ArrayType.DOUBLE_ARRAY),
	FLOAT(	"Float", "float",	6,	ArrayType.FLOAT_ARRAY),
	INT(	"Integer",	"int",	10,	ArrayType.INT_ARRAY),
	LONG(	"Long", "long",	11,	ArrayType.LONG_ARRAY),
	SHORT(	"Short", "short",	9,	ArrayType.SHORT_ARRAY);

	private String displayName;

	private String javaName;

	private int typeCode;

	private ArrayType arrayType;

	PrimitiveType(
			String displayName,
			String javaName,
			int typeCode,
			ArrayType arrayType) {

		this.displayName = displayName;
		this.javaName = javaName;
		this.typeCode = typeCode;
		this.arrayType = arrayType;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getJavaName() {
		return javaName;
	}

	public int getTypeCode() {
		return typeCode;
	}

	public ArrayType getArrayType() {
		return arrayType;
	}

	@Override
	public String toString() {
		return displayName;
	}
}
