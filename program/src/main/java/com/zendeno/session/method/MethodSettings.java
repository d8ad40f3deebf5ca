package com.zendeno.session.method;

import java.util.List;

/**
 * A session's exceptional methods: methods whose calls are kept apart in the call tree, each call
 * on a node of its own.
 */
public class MethodSettings extends AbstractMethodList<SimpleMethodSpec> {
  @Override
  public SimpleMethodSpec createMethod() {
    return new SimpleMethodSpec();
  }

  /**
   * This is the same list as getMethods, not a filtered copy.
   */
  public List<SimpleMethodSpec> getExceptionalMethods() {
    return getMethods();
  }
}
