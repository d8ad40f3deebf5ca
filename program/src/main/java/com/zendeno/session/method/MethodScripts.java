/*
 * Groups three script options, for method entry, normal exit and exception exit. Listener
 * registration, load and save go to the base settings first and then to each option, all on the
 * same element. writeScripts asks ProbeScripts for class descriptions of the target and writes
 * each option inside its own named block on the ScriptWriter, in the order enter, exit, exception
 * exit.
 */
package com.zendeno.session.method;

import com.welneria.common.code.CodeException;
import com.zendeno.session.SessionConfigDelegate;
import com.zendeno.session.SettingsBase;
import com.zendeno.session.classdesc.ScriptOption;
import com.zendeno.session.classdesc.ScriptWriter;

import java.beans.PropertyChangeListener;
import java.io.IOException;

import org.jdom2.Element;

public class MethodScripts extends SettingsBase {

  private ScriptOption onEnterScript = new ScriptOption("enterScript", "RunScriptEnter", "On method entry");
  private ScriptOption onExitScript = new ScriptOption("exitScript", "RunScriptExit", "On method exit");
  private ScriptOption onExceptionScript = new ScriptOption("exceptionScript", "RunScriptExceptionExit", "On exception exit");

  @Override
  public void addListener(PropertyChangeListener propertyChangeListener) {
    super.addListener(propertyChangeListener);
    onEnterScript.addListener(propertyChangeListener);
    onExitScript.addListener(propertyChangeListener);
    onExceptionScript.addListener(propertyChangeListener);
  }

  @Override
  public void removeListener(String side, PropertyChangeListener propertyChangeListener) {
    super.removeListener(side, propertyChangeListener);
    onEnterScript.removeListener(propertyChangeListener);
    onExitScript.removeListener(propertyChangeListener);
    onExceptionScript.removeListener(propertyChangeListener);
  }

  public ScriptOption getOnEnterScript() {
    return onEnterScript;
  }

  public ScriptOption getOnExitScript() {
    return onExitScript;
  }

  public ScriptOption getOnExceptionScript() {
    return onExceptionScript;
  }

  @Override
  public void load(Element element) {
    super.load(element);
    onEnterScript.load(element);
    onExitScript.load(element);
    onExceptionScript.load(element);
  }

  @Override
  public void save(Element element) {
    super.save(element);
    onEnterScript.save(element);
    onExitScript.save(element);
    onExceptionScript.save(element);
  }

  public void writeScripts(String targetClassName, boolean isProbeTarget, ScriptWriter scriptWriter) throws IOException, CodeException {
    SessionConfigDelegate configDelegate = scriptWriter.getConfig();
    // The config delegate is passed twice, once as the JDK choice holder and once as the class
    // target context. When ProbeScripts falls back to its empty instance, each option below is
    // written with a null description.
    ProbeScripts probeScripts = ProbeScripts.create(targetClassName, isProbeTarget, scriptWriter.getClassPaths(), configDelegate, configDelegate);
    // Each startBlock is paired with an endBlock, so the three scripts land in separate blocks
    // named "Enter", "Exit" and "Exception Exit".
    scriptWriter.startBlock("Enter");
    onEnterScript.write(probeScripts.getEnterScript(), scriptWriter);
    scriptWriter.endBlock();
    scriptWriter.startBlock("Exit");
    onExitScript.write(probeScripts.getExitScript(), scriptWriter);
    scriptWriter.endBlock();
    scriptWriter.startBlock("Exception Exit");
    onExceptionScript.write(probeScripts.getExceptionScript(), scriptWriter);
    scriptWriter.endBlock();
  }
}
