/*
 * A probe defined by an XML element whose behaviour comes from scripts. The constructor reads the
 * attributes and maps each method identifier in a method group to that group's enter, exit and
 * exception script names. On each interception while recording, the matching ScriptSet is looked
 * up for the intercepted class's loader. Its scripts are compiled lazily through TriggerManager
 * and cached per loader. Metadata and telemetry scripts load through the system class loader.
 * Every entry point catches Throwable and prints it to TriggerLog.out, so script errors never
 * reach the intercepted code.
 */
package com.zendeno.agent.probe;

import com.zendeno.agent.ScriptContexts;
import com.zendeno.agent.scripts.ProbeExceptionScript;
import com.zendeno.agent.scripts.ProbeExitScript;
import com.zendeno.agent.scripts.ProbeMetaDataScript;
import com.zendeno.agent.scripts.ProbeTelemetryScript;
import com.zendeno.agent.triggers.MethodIdentifier;
import com.zendeno.agent.triggers.TriggerLog;
import com.zendeno.agent.triggers.TriggerManager;
import com.zendeno.agent.triggers.nanoxml.XMLElement;
import com.zendeno.agent.util.Script;
import com.zendeno.agent.util.collections.WeakKeyMap;
import com.zendeno.agent.util.ProbeNames;
import com.zendeno.api.agent.probe.InterceptionMethod;
import com.zendeno.api.agent.probe.InterceptorContext;
import com.zendeno.api.agent.probe.ProbeContext;
import com.zendeno.api.agent.probe.ProbeMetaData;
import com.zendeno.api.agent.probe.TelemetryProbe;

import java.io.IOException;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class ScriptedProbe extends BaseProbe implements TelemetryProbe
{
	/**
	 * Null means the probe supplies no metadata, and getMetaData returns null.
	 */
	private String metaDataScriptName;
	/**
	 * Null means fillTelemetryData does nothing.
	 */
	private String telemetryScriptName;
	/**
	 * Keys are held weakly by class loader, and each script map sits behind a WeakReference, so
	 * both can be collected. A map cleared by the collector is rebuilt on the next lookup. The
	 * outer map and each inner map are synchronized.
	 */
	private Map<ClassLoader, Reference<Map<MethodIdentifier,ScriptSet>>> loaderScriptCache
			= Collections.synchronizedMap(new WeakKeyMap<ClassLoader, Reference<Map<MethodIdentifier, ScriptSet>>>());
	/**
	 * Loaded once. telemetryLoaded records the attempt, so a failed load is not retried.
	 */
	ProbeTelemetryScript telemetryScript;
	private boolean telemetryLoaded = false;
	/**
	 * Filled in the constructor; only read afterwards in this class.
	 */
	private Map<MethodIdentifier,MethodGroupScripts> methodGroups = new HashMap<MethodIdentifier,MethodGroupScripts>();
	private boolean ignoreRecursiveCalls;
	private String probeName;
	private String probeDescription;
	/**
	 * One MethodIdentifier per thread, re-initialized on each interception instead of allocating a
	 * new one.
	 */
	private ThreadLocal<MethodIdentifier> identifierHolder = new ThreadLocal()
	{
		protected MethodIdentifier createIdentifier()
		{
			return new MethodIdentifier();
		}

		@Override
		protected Object initialValue ()
		{
			return createIdentifier();
		}
	};

	public ScriptedProbe(XMLElement xmlElement) throws IOException
	{
		// Attribute defaults: recursion is not ignored, the name is "Unknown", and a placeholder
		// description is used.
		ignoreRecursiveCalls = xmlElement.getBooleanAttribute("ignoreRecursiveCalls", false);
		metaDataScriptName = ProbeNames.getScriptAttribute(xmlElement, "metaDataScript");
		telemetryScriptName = ProbeNames.getScriptAttribute(xmlElement, "telemetryDataScript");
		probeName = xmlElement.getStringAttribute("name", "Unknown");
		probeDescription = xmlElement.getStringAttribute("description", "[No description set]");
        Vector children = xmlElement.getChildren();
		for (int i = 0; i < children.size(); i++)
		{
            XMLElement method = (XMLElement)children.get(i);
			// Only children named methodGroup, in any case, are read. An identifier listed in two
			// groups keeps the later group's scripts.
			if (method.getName().equalsIgnoreCase("methodGroup"))
			{
				MethodGroupScripts scripts = new MethodGroupScripts(ProbeNames.getScriptAttribute(method, "enterScript"),
						ProbeNames.getScriptAttribute(method, "exitScript"),
						ProbeNames.getScriptAttribute(method, "exceptionScript"));
				XMLElement methodsElement = ProbeNames.getChildElement(method, "methods");
				Vector methodChildren = methodsElement.getChildren();
				for (int j = 0; j < methodChildren.size(); j++)
				{
					MethodIdentifier methodIdentifier = new MethodIdentifier((XMLElement) methodChildren.get(j));
					methodGroups.put (methodIdentifier, scripts);
				}
			}
		}
	}

	@Override
	public void interceptionEnter (InterceptorContext context, Object obj, Class cls, String owner,
								   String name, String desc, Object[] params)
	{
		try
		{
			// When not recording, no lookup or script compilation happens.
			if (!context.isRecording())
			{
				return;
			}
			MethodIdentifier methodIdentifier = identifierHolder.get();
			methodIdentifier.init(owner, name, desc);
			ScriptSet sc = findScriptSet (cls, methodIdentifier);
			if (sc != null && sc.enterScript != null)
			{
				// Layout: [0] script context, [1] interceptor context, [2] target object, then the
				// method arguments from index 3. Two arguments give an array of 5.
				Object[] scriptParams = new Object[3 + (params != null ? params.length : 0)];
				scriptParams[0] = ScriptContexts.current();
				scriptParams[1] = context;
				scriptParams[2] = obj;
				if (params != null)
				{
					System.arraycopy(params, 0, scriptParams, 3, params.length);
				}
				sc.enterScript.evaluate(scriptParams);
			}
		}
		catch (Throwable err)
		{
			err.printStackTrace(TriggerLog.out);
		}
	}

	@Override
	public void interceptionExit (InterceptorContext context, Class cls, String owner, String name,
								  String desc, Object value)
	{
		try
		{
			if (!context.isRecording())
			{
				return;
			}
			MethodIdentifier methodIdentifier = identifierHolder.get();
			methodIdentifier.init(owner, name, desc);
			ScriptSet sc = findScriptSet (cls, methodIdentifier);
			if (sc != null && sc.exitScript != null)
			{
				sc.exitScript.handleExit(ScriptContexts.current(), context, value);
			}
		}
		catch (Throwable err)
		{
			err.printStackTrace(TriggerLog.out);
		}
	}

	@Override
	public void interceptionExceptionExit (InterceptorContext context, Class cls, String owner,
										   String name, String desc, Throwable exception)
	{
		try
		{
			if (!context.isRecording())
			{
				return;
			}
			MethodIdentifier methodIdentifier = identifierHolder.get();
			methodIdentifier.init(owner, name, desc);
			ScriptSet sc = findScriptSet (cls, methodIdentifier);
			if (sc != null && sc.exceptionScript != null)
			{
				sc.exceptionScript.handleException(ScriptContexts.current(), context, exception);
			}
		}
		catch (Throwable err)
		{
			err.printStackTrace(TriggerLog.out);
		}
	}

	@Override
	public ProbeMetaData getMetaData ()
	{
		try
		{
			if (metaDataScriptName == null)
			{
				return null;
			}

			// Loaded on every call, not cached here.
			ProbeMetaDataScript script = (ProbeMetaDataScript)loadScript(metaDataScriptName, ClassLoader.getSystemClassLoader());
			if (script == null)
			{
				return null;
			}

			ProbeMetaData metaData = ProbeMetaData.create (probeName);
			// A blank description is not set; the trim is only used for this test.
			if (probeDescription.trim().length() > 0)
			{
				metaData.description(probeDescription);
			}
			script.fill(ScriptContexts.current(), metaData);
			return metaData;
		}
		catch (Throwable err)
		{
			err.printStackTrace(TriggerLog.out);
			return null;
		}
	}

	public void fillTelemetryData (ProbeContext context, int[] payloadIds)
	{
		try
		{
			if (telemetryScriptName == null)
			{
				return;
			}

			if (!telemetryLoaded)
			{
				telemetryScript = (ProbeTelemetryScript)loadScript(telemetryScriptName, ClassLoader.getSystemClassLoader());
				telemetryLoaded = true;
			}
			if (telemetryScript != null)
			{
				telemetryScript.fill(ScriptContexts.current(), context,  payloadIds);
			}
		}
		catch (Throwable err)
		{
			err.printStackTrace(TriggerLog.out);
		}
	}

	public InterceptionMethod[] getInterceptionMethods ()
	{
		return null;
	}

	/**
	 * Uses the class's loader, or the system loader when cls is null or has the bootstrap loader.
	 * The get-then-put on the outer map runs under its lock, so each loader gets one inner map at
	 * a time. Two threads may still build the same ScriptSet at once, and the later put wins.
	 * Methods not in any group return null and are not cached, so they are looked up again each
	 * time.
	 */
	private ScriptSet findScriptSet(Class cls, MethodIdentifier methodIdentifier)
	{
		ClassLoader loader = null;
		if (cls != null)
		{
			loader = cls.getClassLoader();
		}

		if (loader == null)
		{
			loader = ClassLoader.getSystemClassLoader();
		}
		Map scriptCache = null;
		synchronized (loaderScriptCache)
		{
			Reference cacheRef = loaderScriptCache.get (loader);
			if (cacheRef != null)
			{
				scriptCache = (Map)cacheRef.get();
			}
			if (scriptCache == null)
			{
				scriptCache = Collections.synchronizedMap(new HashMap());
				loaderScriptCache.put(loader, new WeakReference(scriptCache));
			}
		}
		ScriptSet sc = (ScriptSet)scriptCache.get(methodIdentifier);
		if (sc == null)
		{
			MethodGroupScripts mgsc = methodGroups.get(methodIdentifier);
			if (mgsc != null)
			{
				// The enter script stays a plain Script. A wrong exit or exception script type
				// throws ClassCastException, which the calling interception method catches.
				sc = new ScriptSet(loadScript(mgsc.enterScript, loader),
						(ProbeExitScript)loadScript(mgsc.exitScript, loader),
						(ProbeExceptionScript)loadScript(mgsc.exceptionScript, loader));
				scriptCache.put (methodIdentifier, sc);
			}
		}
		return sc;
	}

	/**
	 * A null or empty name yields null, and load failures are logged and also yield null. Callers
	 * therefore treat null as "no script".
	 */
	private Script loadScript(String script, ClassLoader loader)
	{
		if (script == null || script.length() == 0)
		{
			return null;
		}
		try
		{
			return TriggerManager.getAgentScript(script, loader);
		}
		catch (Throwable ex)
		{
			TriggerLog.out.println("Could not load script " + script);
			ex.printStackTrace(TriggerLog.out);
			return null;
		}
	}

	public Collection<MethodIdentifier> getMethodIdentifiers()
	{
		return methodGroups.keySet();
	}

	public boolean isIgnoreRecursiveCalls()
	{
		return ignoreRecursiveCalls;
	}

	/**
	 * Any of the three scripts may be null; each caller checks the one it needs.
	 */
	static class ScriptSet
	{
		Script enterScript;
		ProbeExitScript exitScript;
		ProbeExceptionScript exceptionScript;

		private ScriptSet(Script enterScript, ProbeExitScript exitScript, ProbeExceptionScript exceptionScript)
		{
			this.enterScript = enterScript;
			this.exitScript = exitScript;
			this.exceptionScript = exceptionScript;
		}
	}

	/**
	 * Script names for one method group, shared by all its method identifiers.
	 */
	static class MethodGroupScripts
	{
		String enterScript;
		String exitScript;
		String exceptionScript;

		private MethodGroupScripts(String enterScript, String exitScript, String exceptionScript)
		{
			this.enterScript = enterScript;
			this.exitScript = exitScript;
			this.exceptionScript = exceptionScript;
		}
	}
}
