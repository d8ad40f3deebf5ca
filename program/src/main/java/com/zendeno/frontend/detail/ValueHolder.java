/*
 * Gets and sets a value of type E and supplies its display component.
 */
package com.zendeno.frontend.detail;

import javax.swing.JComponent;

public interface ValueHolder<E> {
  public E get();

  public void set(E value);

  JComponent getComponent();

}
