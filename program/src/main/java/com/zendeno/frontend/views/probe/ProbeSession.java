package com.zendeno.frontend.views.probe;

import com.welneria.compiler.definitions.providers.ChoiceHolder;
import com.welneria.compiler.definitions.providers.DefinitionContext;
import com.zendeno.common.ScriptContext;
import com.zendeno.common.environment.ClassTarget;
import com.zendeno.frontend.views.probe.config.ProbeSettingsSource;
import com.zendeno.session.types.JdkChoice;

import java.util.List;

/**
 * The probe whose configuration the probe settings panels edit, as its scripts need it: the class
 * path its script classes are resolved against, the JDK choice and the class targets of the
 * session the scripts are compiled for, and where the probe's definition comes from. It is the
 * script context of the scripts' editors. The members keep the names the panels call them by
 * (see ProbeScripts.create, which takes them in this order).
 */
public interface ProbeSession extends ScriptContext {

    /** The resolved class path of the probe's script classes. */
    List<String> getProbeDescriptor();

    /** The JDK the scripts are compiled with. */
    ChoiceHolder<JdkChoice> getProjectSettings();

    /** The classes the scripts can refer to. */
    DefinitionContext<ClassTarget> getScriptEnvironment();

    /** Where the probe's definition comes from, null for none. */
    ProbeSettingsSource getSettingsSource();
}
