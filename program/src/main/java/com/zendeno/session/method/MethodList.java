/*
 * Concrete list whose load builds a plain MethodSpec for each stored "method" element.
 */
package com.zendeno.session.method;

import java.util.List;

public class MethodList extends AbstractMethodList<MethodSpec> {
  public MethodList() {
    super();
  }

  public MethodList(List<MethodSpec> methods) {
    super(methods);
  }

  @Override
  public MethodSpec createMethod() {
    return new MethodSpec();
  }
}
