/*
 * Builds class descriptions for entry, normal exit and exception-exit scripts from a description
 * of the target class. Each argument list starts with CONTEXT, followed by PROBE_ID when
 * isProbeTarget is set. The entry list then adds ENTRY_VALUE as an argument and the target's
 * parameter types, the exit list adds the return type unless it is void, and the exception list
 * adds EXCEPTION_VALUE. The exit and exception descriptions also get a script class chosen by
 * isProbeTarget. A null class name or a failed description returns the shared EMPTY instance.
 */
package com.zendeno.session.method;

import com.welneria.common.code.JavaType;
import com.welneria.compiler.definitions.providers.ChoiceHolder;
import com.welneria.compiler.definitions.providers.DefinitionContext;
import com.zendeno.agent.scripts.InterceptorActionExceptionScript;
import com.zendeno.agent.scripts.InterceptorActionExitScript;
import com.zendeno.agent.scripts.ProbeExceptionScript;
import com.zendeno.agent.scripts.ProbeExitScript;
import com.zendeno.classdesc.ClassDescriber;
import com.zendeno.classdesc.ClassDescription;
import com.zendeno.classdesc.DescriptionException;
import com.zendeno.classdesc.MethodDescription;
import com.zendeno.common.environment.ClassTarget;
import com.zendeno.session.types.JdkChoice;

import java.util.ArrayList;
import java.util.List;

public class ProbeScripts {
  /**
   * All three getters return null on this shared instance, so callers must accept null
   * descriptions.
   */
  public static final ProbeScripts EMPTY = new ProbeScripts(null, null, null);

  private ClassDescription enterScript;
  private ClassDescription exitScript;
  private ClassDescription exceptionScript;

  public ProbeScripts(ClassDescription enterScript, ClassDescription exitScript, ClassDescription exceptionScript) {
    this.enterScript = enterScript;
    this.exitScript = exitScript;
    this.exceptionScript = exceptionScript;
  }

  public static ProbeScripts create(String targetClassName, boolean isProbeTarget, List<String> resolvedClassPaths, ChoiceHolder<JdkChoice> jdkChoice, DefinitionContext<ClassTarget> classTarget) {
    if (targetClassName != null) {
      ClassDescriber describer = new ClassDescriber(resolvedClassPaths, jdkChoice, classTarget);
      try {
        ClassDescription targetDescription = describer.describeClass(targetClassName);

        List<Object> enterArguments = new ArrayList<>();
        enterArguments.add(MethodDescription.CONTEXT);
        if (isProbeTarget) enterArguments.add(MethodDescription.PROBE_ID);
        enterArguments.add(MethodDescription.ENTRY_VALUE.toArgument());
        enterArguments.addAll(targetDescription.getParameterTypes());
        // Unlike the exit and exception descriptions, the entry description gets no
        // withScriptClass call.
        ClassDescription enterDescription = new ClassDescription(JavaType.DEFAULT, enterArguments, resolvedClassPaths);

        List<Object> exitArguments = new ArrayList<>();
        exitArguments.add(MethodDescription.CONTEXT);
        if (isProbeTarget) exitArguments.add(MethodDescription.PROBE_ID);
        JavaType returnJavaType = targetDescription.getReturnType();
        // A target returning int gets CONTEXT, PROBE_ID when probing, and a description of int. A
        // void target ends after CONTEXT and the optional PROBE_ID.
        if (returnJavaType.getTypeClass() != void.class) exitArguments.add(new MethodDescription(returnJavaType));
        ClassDescription exitDescription = new ClassDescription(JavaType.DEFAULT, exitArguments, resolvedClassPaths).withScriptClass(isProbeTarget ? ProbeExitScript.class : InterceptorActionExitScript.class);

        List<Object> exceptionArguments = new ArrayList<>();
        exceptionArguments.add(MethodDescription.CONTEXT);
        if (isProbeTarget) exceptionArguments.add(MethodDescription.PROBE_ID);
        exceptionArguments.add(MethodDescription.EXCEPTION_VALUE);
        ClassDescription exceptionDescription = new ClassDescription(JavaType.DEFAULT, exceptionArguments, resolvedClassPaths).withScriptClass(isProbeTarget ? ProbeExceptionScript.class : InterceptorActionExceptionScript.class);

        return new ProbeScripts(enterDescription.build(), exitDescription.build(), exceptionDescription.build());
      } catch (DescriptionException e) {
        // The trace is printed and control falls through to return EMPTY, so callers see the same
        // result as for a null class name. Other exception types are not caught here.
        e.printStackTrace();
      }
    }
    return EMPTY;
  }

  public ClassDescription getEnterScript() {
    return enterScript;
  }

  public ClassDescription getExitScript() {
    return exitScript;
  }

  public ClassDescription getExceptionScript() {
    return exceptionScript;
  }
}
