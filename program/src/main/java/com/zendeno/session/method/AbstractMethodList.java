/*
 * Holds an ordered list of method entries and stores each one as a "method" child element after
 * the base settings. load clears the list and, for each child, asks the subclass's createMethod
 * for a blank entry of type T before filling it from that child. The list passed to the
 * constructor or setter is kept as given, so load refills that same list object.
 */
package com.zendeno.session.method;

import com.zendeno.session.SettingsBase;

import java.util.ArrayList;
import java.util.List;

import org.jdom2.Element;

public abstract class AbstractMethodList<T extends MethodSpec> extends SettingsBase {
  private List<T> methods;

  /**
   * load calls this once per "method" child and adds each result, so it must return a new instance
   * every time.
   */
  public abstract T createMethod();

  public AbstractMethodList() {
    methods = new ArrayList<>();
  }

  public AbstractMethodList(List<T> methods) {
    this.methods = methods;
  }

  // Returns the signature shared by all given methods, or null if they differ.
  public static String commonClassName(List<? extends MethodSpec> methodSpecs) {
    // An empty list gives null. Signatures "(I)V" and "(I)V" give "(I)V", while "(I)V" followed by
    // "()V" gives null.
    String result = null;
    for (MethodSpec methodSpec : methodSpecs) {
      if (result == null) result = methodSpec.getSignature();
      else if (!result.equals(methodSpec.getSignature())) return null;
    }
    return result;
  }

  public List<T> getMethods() {
    return methods;
  }

  public void setMethods(List<T> methods) {
    this.methods = methods;
  }

  @Override
  public void save(Element element) {
    super.save(element);
    for (MethodSpec methodSpec : methods) {
      Element methodSpecEl = new Element("method");
      methodSpec.save(methodSpecEl);
      element.addContent(methodSpecEl);
    }
  }

  @Override
  public void load(Element element) {
    super.load(element);
    // Clearing first keeps a second load from appending duplicates.
    methods.clear();
    for (Element methodSpecEl : element.getChildren("method")) {
      T methodSpec = createMethod();
      methodSpec.load(methodSpecEl);
      methods.add(methodSpec);
    }
  }
}
