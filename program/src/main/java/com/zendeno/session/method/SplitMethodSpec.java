/*
 * Method spec that carries one split-script option whose canToggle is overridden to return false.
 * Listener registration, load and save go to the base spec first and then to the option. The
 * option's enabled state is also stored in the element's own "enabled" attribute.
 */
package com.zendeno.session.method;

import com.zendeno.core.model.MethodInfo;
import com.zendeno.session.classdesc.ScriptOption;

import java.beans.PropertyChangeListener;

import org.jdom2.Element;

public class SplitMethodSpec extends MethodSpec {
  private ScriptOption splitScript = new ScriptOption("script", "SplitScript", "Split Method", true) {
    @Override
    protected boolean canToggle() {
      return false;
    }
  };

  public SplitMethodSpec() {
  }

  public SplitMethodSpec(String className, String methodName, String signature) {
    super(className, methodName, signature);
  }

  public SplitMethodSpec(MethodInfo methodInfo) {
    super(methodInfo);
  }

  public ScriptOption getSplitScript() {
    return splitScript;
  }

  @Override
  public void addListener(PropertyChangeListener propertyChangeListener) {
    super.addListener(propertyChangeListener);
    splitScript.addListener(propertyChangeListener);
  }

  @Override
  public void removeListener(String containerName, PropertyChangeListener propertyChangeListener) {
    super.removeListener(containerName, propertyChangeListener);
    splitScript.removeListener(propertyChangeListener);
  }

  @Override
  public void save(Element element) {
    super.save(element);
    // The enabled flag is written as a separate attribute on the same element that the option
    // saves into.
    writeAttribute(element, "enabled", splitScript.isEnabled());
    splitScript.save(element);
  }

  @Override
  public void load(Element element) {
    super.load(element);
    splitScript.load(element);
    // Applying the flag after splitScript.load makes the "enabled" attribute win over whatever the
    // option's load set; a missing attribute keeps the current state.
    splitScript.setEnabled(readAttribute(element, "enabled", splitScript.isEnabled()));
  }
}
