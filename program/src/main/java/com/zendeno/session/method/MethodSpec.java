/*
 * Identifies a method by class name, method name and signature, stores the three as attributes of
 * an XML element, and counts two specs as equal only when all three match. toString builds a
 * display text once and caches it. Each setter fires a change event carrying the old and new
 * value, then stores the value and drops the cache, so the next toString rebuilds the text.
 */
package com.zendeno.session.method;

import com.zendeno.api.platform.util.SignatureParser;
import com.zendeno.core.model.MethodInfo;
import com.zendeno.session.SettingsBase;

import org.jdom2.Element;

public class MethodSpec extends SettingsBase {
  /**
   * The empty-string defaults give a spec made by the no-argument constructor non-null fields for
   * equals and toString.
   */
  private String className = "";
  private String methodName = "";
  private String signature = "";

  /**
   * Cached toString result; null means it must be rebuilt.
   */
  private String displayName;

  public MethodSpec() {
  }

  public MethodSpec(String className, String methodName, String signature) {
    this.className = className;
    this.methodName = methodName;
    this.signature = signature;
  }

  public MethodSpec(MethodInfo methodInfo) {
    className = methodInfo.getClassInfo().getName();
    methodName = methodInfo.getMethodName();
    signature = methodInfo.getMethodSignature();
  }

  public String getClassName() {
    return className;
  }

  public void setClassName(String className) {
    fireChange("className", this.className, className);
    this.className = className;
    displayName = null;
  }

  public String getMethodName() {
    return methodName;
  }

  public void setMethodName(String methodName) {
    fireChange("methodName", this.methodName, methodName);
    this.methodName = methodName;
    displayName = null;
  }

  public String getSignature() {
    return signature;
  }

  public void setSignature(String signature) {
    fireChange("signature", this.signature, signature);
    this.signature = signature;
    displayName = null;
  }

  @Override
  public void save(Element element) {
    super.save(element);
    writeAttribute(element, "className", className);
    writeAttribute(element, "methodName", methodName);
    writeAttribute(element, "signature", signature);
  }

  @Override
  public void load(Element element) {
    super.load(element);
    // The current value is the default, so a missing attribute leaves that field unchanged.
    className = readAttribute(element, "className", className);
    methodName = readAttribute(element, "methodName", methodName);
    signature = readAttribute(element, "signature", signature);
  }

  @Override
  public String toString() {
    // For class "a.B" and method "run" this yields "a.B.run" followed by the verbose arguments of
    // the signature; for method "*" it stops at "a.B.*".
    if (displayName == null) {
      StringBuilder nameBuffer = new StringBuilder(className);
      nameBuffer.append('.');
      nameBuffer.append(methodName);
      if (!methodName.equals("*")) nameBuffer.append(SignatureParser.getVerboseArguments(signature));
      displayName = nameBuffer.toString();
    }
    return displayName;
  }

  @Override
  public boolean equals(Object obj) {
    // A null argument fails the instanceof test and gives false; a subclass instance with the same
    // three fields counts as equal.
    if (!(obj instanceof MethodSpec)) return false;
    MethodSpec other = (MethodSpec) obj;
    return className.equals(other.className) && methodName.equals(other.methodName) && signature.equals(other.signature);
  }
}
