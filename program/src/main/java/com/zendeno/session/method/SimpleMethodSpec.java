/*
 * Method spec that adds nothing of its own; each constructor hands its arguments unchanged to
 * MethodSpec.
 */
package com.zendeno.session.method;

import com.zendeno.core.model.MethodInfo;

public class SimpleMethodSpec extends MethodSpec {
  public SimpleMethodSpec() {
  }

  public SimpleMethodSpec(String className, String methodName, String signature) {
    super(className, methodName, signature);
  }

  public SimpleMethodSpec(MethodInfo methodInfo) {
    super(methodInfo);
  }
}
