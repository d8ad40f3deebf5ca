/*
 * Wraps an element type as a key whose equality is reference identity of the wrapped element and
 * whose hash is that element's hash, so the element must not be null.
 */
package com.zendeno.frontend.invocation.hidden;

import com.zendeno.core.settings.profiling.ElementType;

public class ElementIdentityKey
{
	private ElementType element;

	public ElementIdentityKey(ElementType element)
	{
		this.element = element;
	}

	@Override public boolean equals(Object o)
	{
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		ElementIdentityKey that = (ElementIdentityKey) o;

		if (element != that.element) return false;

		return true;
	}

	@Override public int hashCode()
	{
		return element.hashCode();
	}
}
