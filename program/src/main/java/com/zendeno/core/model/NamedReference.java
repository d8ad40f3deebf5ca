/*
 * Value object that pairs a ReferenceKind with an optional holder id and name; each field is set
 * only through the constructors.
 */
package com.zendeno.core.model;

/**
 * Reference of a given kind, optionally with a holder id and a name.
 */
public class NamedReference {

	private ReferenceKind referenceType;
	private Long holderId;
	private String name;

	public NamedReference() {
	}

	public NamedReference(ReferenceKind referenceType) {
		this.referenceType = referenceType;
	}

	public NamedReference(ReferenceKind referenceType, Long holderId) {
		this.referenceType = referenceType;
		this.holderId = holderId;
	}

	public NamedReference(ReferenceKind referenceType, Long holderId, String name) {
		this.referenceType = referenceType;
		this.holderId = holderId;
		this.name = name;
	}

	public ReferenceKind getReferenceType() {
		return referenceType;
	}
	
	public Long getHolderId() {
		return holderId;
	}

	/**
	 * A missing name is returned as an empty string, while toString still prints null.
	 */
	public String getName() {
		return name == null ? "" : name;
	}

	@Override
	public String toString() {
		return "NamedReferenceClass{" +
				"referenceType=" + referenceType +
				", holderId=" + holderId +
				", name='" + name + '\'' +
				'}';
	}
}
