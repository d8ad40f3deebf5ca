/*
 * Builds the agent's probes and interception bindings and keeps the static tables that map ids to
 * them. Built-in probes and bindings get fixed negative ids. Provider probes and payload-carrying
 * custom probes draw positive ids from nextPayloadId. initialize() hands the probe contexts to the
 * collector and then registers all interceptions. registerInterceptions swaps in an extended copy
 * of the registry and passes the resulting method descriptions to InterceptionCallee. reset()
 * rewinds the id counter to the value recorded after the provider probes, and forgets custom probe
 * names and ids.
 */
package com.zendeno.agent.probe;

import com.zendeno.agent.InterceptionCallee;
import com.zendeno.agent.probe.builtin.CallTreeTracker;
import com.zendeno.agent.probe.builtin.CassandraProbe;
import com.zendeno.agent.probe.builtin.ClassLoadListener;
import com.zendeno.agent.probe.builtin.ExceptionProbe;
import com.zendeno.agent.probe.builtin.ExecutorTracker;
import com.zendeno.agent.probe.builtin.FileProbe;
import com.zendeno.agent.probe.builtin.HbaseProbe;
import com.zendeno.agent.probe.builtin.JdbcProbe;
import com.zendeno.agent.probe.builtin.JmsProbe;
import com.zendeno.agent.probe.builtin.JndiProbe;
import com.zendeno.agent.probe.builtin.OperationProbe;
import com.zendeno.agent.probe.builtin.ProcessProbe;
import com.zendeno.agent.probe.builtin.ServletProbe;
import com.zendeno.agent.probe.builtin.SocketProbe;
import com.zendeno.agent.probe.builtin.persistence.FifthPersistenceInterceptor;
import com.zendeno.agent.probe.builtin.persistence.FirstPersistenceInterceptor;
import com.zendeno.agent.probe.builtin.persistence.FourthPersistenceInterceptor;
import com.zendeno.agent.probe.builtin.persistence.PersistenceProbe;
import com.zendeno.agent.probe.builtin.persistence.SecondPersistenceInterceptor;
import com.zendeno.agent.probe.builtin.persistence.ThirdPersistenceInterceptor;
import com.zendeno.agent.probe.concurrency.ConcurrencyInterceptor;
import com.zendeno.agent.probe.concurrency.FourthConcurrencyInterceptor;
import com.zendeno.agent.probe.concurrency.SecondConcurrencyInterceptor;
import com.zendeno.agent.probe.concurrency.ThirdConcurrencyInterceptor;
import com.zendeno.agent.probe.interception.BaseInterception;
import com.zendeno.agent.probe.context.EventType;
import com.zendeno.agent.probe.interception.Interception;
import com.zendeno.agent.probe.interception.InterceptorBinding;
import com.zendeno.agent.probe.context.ProbeContext2;
import com.zendeno.agent.probe.structures.MetaDataImpl;
import com.zendeno.agent.triggers.TriggerInterceptor;
import com.zendeno.agent.util.InterceptionMethodImpl;
import com.zendeno.agent.util.collections.primitive.IndexedRegistry;
import com.zendeno.agent.util.collections.primitive.IntMap;
import com.zendeno.api.agent.probe.InterceptionMethod;
import com.zendeno.api.agent.probe.Probe;
import com.zendeno.api.agent.probe.ProbeProvider;

import java.security.AccessController;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProbeRegistry
{
	/**
	 * System property naming a ProbeProvider class whose probes are added to the built-ins.
	 */
	private static final String PROVIDER_PROPERTY = "zendeno.probeProvider";

	/**
	 * Metadata that compares equal reuses the same name and payload id on later registrations,
	 * until reset().
	 */
	private static Map<MetaDataImpl, CustomProbeInfo> customProbeInfos = new HashMap<MetaDataImpl, CustomProbeInfo>();
	/**
	 * Positive id counter; built-ins use fixed negative ids, so the two never collide.
	 */
	public static int nextPayloadId = 1;
	/**
	 * Counter value right after the provider probes were registered; reset() rewinds nextPayloadId
	 * to it.
	 */
	public static int lastPayloadId = 1;
	private static int nextCustomIndex = 1;
	/**
	 * Id-to-interception table. registerInterceptions replaces it with an extended copy, while
	 * putInterception writes into the current one.
	 */
	public static IntMap<Interception> interceptionRegistry = new IndexedRegistry<>();

	public static void initialize ()
	{
		// The collector gets the probe contexts before the interceptions are registered.
		List<ProbeContext2> probeList = new ArrayList<ProbeContext2>();
		List<Interception> interceptionList = createBuiltinProbes(probeList);

		ProbeHandler.getJavaCollector().initProbes(probeList);
		registerInterceptions(interceptionList);
	}

	/**
	 * Fills the caller's probeList and returns a longer list. That list holds every probe context,
	 * then the interceptor bindings, then any provider probes.
	 */
	public static List<Interception> createBuiltinProbes(List<ProbeContext2> probeList)
	{
		// One PersistenceProbe instance is shared by the JDBC probe and all five persistence
		// interceptors.
		PersistenceProbe persistenceProbe = new PersistenceProbe(true);
		CallTreeTracker rmiProbe = new CallTreeTracker();
		ExecutorTracker webServiceProbe = new ExecutorTracker();
		ServletProbe servletInterceptor = new ServletProbe();
		// These four instances are also passed into the tracking interceptor composite below, so
		// it shares their state.
		ConcurrencyInterceptor concurrencyInterceptor = new ConcurrencyInterceptor();

		ProbeContext2 persistenceProbeContext = new ProbeContext2("builtin.PersistenceProbe", EventType.class,
				persistenceProbe, -14);
		probeList.add(persistenceProbeContext);
		probeList.add(new ProbeContext2("builtin.JdbcProbe", EventType.class,
				new JdbcProbe(persistenceProbe), -1));
		probeList.add(new ProbeContext2("builtin.JmsProbe", EventType.class,
				new JmsProbe(), -2));
		probeList.add(new ProbeContext2("builtin.JndiProbe", EventType.class,
				new JndiProbe(), -3));
		probeList.add(new ProbeContext2("builtin.ServletProbe", EventType.class,
				servletInterceptor, -4));
		probeList.add(new ProbeContext2("builtin.RmiProbe", EventType.class,
				rmiProbe, -32));
		probeList.add(new ProbeContext2("builtin.WsProbe", EventType.class,
				webServiceProbe, -33));
		probeList.add(new ProbeContext2("builtin.FileProbe", EventType.class,
				new FileProbe(), -10));
		probeList.add(new ProbeContext2("builtin.SocketProbe", EventType.class,
				new SocketProbe(), -11));
		probeList.add(new ProbeContext2("builtin.ProcessProbe", EventType.class,
				new ProcessProbe(), -12));
		probeList.add(new ProbeContext2("builtin.ClassLoaderProbe", EventType.class,
				ClassLoadListener.getInstance(), -5));
		probeList.add(new ProbeContext2("builtin.ExceptionProbe", EventType.class,
				new ExceptionProbe(), -19));
		probeList.add(new ProbeContext2("builtin.MongoDbProbe", EventType.class,
				new OperationProbe(), -35));
		probeList.add(new ProbeContext2("builtin.CassandraProbe", EventType.class,
				new CassandraProbe(), -36));
		probeList.add(new ProbeContext2("builtin.HbaseProbe", EventType.class,
				new HbaseProbe(), -37));

		ProbeContext2 trackingInterceptorProbe = new ProbeContext2("builtin.TrackingInterceptor", EventType.class,
				com.zendeno.agent.probe.concurrency.ConcurrencyProbe.create(rmiProbe,
						webServiceProbe, servletInterceptor, concurrencyInterceptor), -9, true);
		probeList.add(trackingInterceptorProbe);

		// The copy is taken before the bindings are added, so bindings reach only the interception
		// list. Provider probes are added to both lists explicitly.
		List<Interception> interceptionList = new ArrayList<>(probeList);

		interceptionList.add(new InterceptorBinding(concurrencyInterceptor, -34));
		interceptionList.add(new InterceptorBinding(new SecondConcurrencyInterceptor(), -38));
		interceptionList.add(new InterceptorBinding(new ThirdConcurrencyInterceptor(), -6));
		interceptionList.add(new InterceptorBinding(TriggerInterceptor.getInstance(), -7));
		interceptionList.add(new InterceptorBinding(new FourthConcurrencyInterceptor(), -39));

		// Boolean.getBoolean is true only when the property equals "true", ignoring case.
		boolean mergeSqlParams = Boolean.getBoolean("zendeno.persistenceQueryMode");

		interceptionList.add(new InterceptorBinding(new FirstPersistenceInterceptor(persistenceProbe, mergeSqlParams),
				persistenceProbeContext, -14));
		interceptionList.add(new InterceptorBinding(new SecondPersistenceInterceptor(persistenceProbe, mergeSqlParams),
				persistenceProbeContext, -15));
		interceptionList.add(new InterceptorBinding(new ThirdPersistenceInterceptor(persistenceProbe, mergeSqlParams),
				persistenceProbeContext, -16));
		interceptionList.add(new InterceptorBinding(new FourthPersistenceInterceptor(persistenceProbe, mergeSqlParams),
				persistenceProbeContext, -17));
		interceptionList.add(new InterceptorBinding(new FifthPersistenceInterceptor(persistenceProbe, mergeSqlParams),
				persistenceProbeContext, -18));

		// This runs before provider probes are appended, so they are not part of this callee
		// setup.
		Interception.initCallees (interceptionList, "com.zendeno.agent.callee.");

		// probes of a provider class named by a system property
		final String providerClassName = System.getProperty(PROVIDER_PROPERTY);
		try
		{
			if (providerClassName != null)
			{
				// The class is loaded and initialized through the system class loader, and
				// newInstance needs an accessible no-argument constructor.
				Probe[] probes = AccessController.doPrivileged(new PrivilegedExceptionAction<Probe[]>()
				{
					public Probe[] run () throws Exception
					{
						Class providerClass = Class.forName(providerClassName, true, ClassLoader.getSystemClassLoader());
						ProbeProvider provider = (ProbeProvider)providerClass.newInstance();
						return provider.getProbes();
					}
				});

				for (Probe probe : probes)
				{
					System.err.println("ZendeNo> Registering probe " + probe.getClass().getName());
					// Each provider probe takes the next positive id.
					int payloadId = nextPayloadId++;
					ProbeContext2 probeContext = new ProbeContext2(
							probe.getClass().getName(), EventType.class, probe, payloadId);
					probeContext.getInfo().setProviderProbe(true);
					probeList.add(probeContext);
					interceptionList.add(probeContext);
				}
			}
		}
		catch (Throwable err)
		{
			System.err.println("ZendeNo> Error: could not register custom interceptors");
			System.err.println("ZendeNo> " + err);
			err.printStackTrace();
		}
		finally
		{
			// Runs on success and on failure alike, so reset() always has a rewind point.
			lastPayloadId = nextPayloadId;
		}

		return interceptionList;
	}

	/**
	 * Leaves interceptionRegistry untouched; only id and name allocation start over.
	 */
	public static void reset()
	{
		nextPayloadId = lastPayloadId;
		nextCustomIndex = 1;
		customProbeInfos.clear();
	}

	/**
	 * Returns null and registers nothing when the probe has no metadata. The first time a metadata
	 * is seen, it gets the name custom.N, and a payload id only if it is a payload. For example,
	 * after reset() with lastPayloadId 3, a payload probe gets id 3 and custom.1, and a later
	 * non-payload probe gets custom.2 with id 0. A new context is built on every call, even when
	 * the info is reused.
	 */
	public static ProbeContext2 registerCustomProbe (Probe probe)
	{
		ProbeContext2 probeContext = null;
		MetaDataImpl metaData = (MetaDataImpl)probe.getMetaData();
		if (metaData != null)
		{
			CustomProbeInfo customProbeInfo = customProbeInfos.get(metaData);
			if (customProbeInfo == null)
			{
				customProbeInfo = new CustomProbeInfo();
				if (metaData.isPayload())
				{
					customProbeInfo.payloadId = nextPayloadId++;
				}
				customProbeInfo.probeName = "custom." + nextCustomIndex++;
				customProbeInfos.put(metaData, customProbeInfo);
			}
			probeContext = new ProbeContext2(customProbeInfo.probeName, EventType.class, probe);
			probeContext.getInfo().setRuntimeProbe(true);
			// Id 0 means no payload, so such probes are neither entered in the registry nor given
			// an id.
			if (customProbeInfo.payloadId > 0)
			{
				putInterception (customProbeInfo.payloadId, probeContext);
				probeContext.setId (customProbeInfo.payloadId);
			}
			ProbeHandler.getJavaCollector().addProbeContext(probeContext);
			probeContext.getInfo().markRegistered();
		}
		return probeContext;
	}

	/**
	 * Registers the scripted probe of a custom probe definition; null if the probe has no metadata.
	 */
	public static ProbeContext2 createProbeContext (CustomProbeDefinition definition) throws java.io.IOException
	{
		return registerCustomProbe(new ScriptedProbe(definition.getElement()));
	}

	/**
	 * The registered context of the probe, through which its interceptions are recorded; null if
	 * the probe is not registered.
	 */
	public static com.zendeno.agent.probe.target.InstrumentationTarget createInstrumentationTarget (com.zendeno.api.agent.probe.InterceptorProbe probe)
	{
		// Linear identity search over all contexts the collector holds.
		for (ProbeContext2 context : ProbeHandler.getJavaCollector().allContexts)
		{
			if (context.getProbe() == probe)
			{
				return context;
			}
		}
		return null;
	}

	public static BaseInterception lookupInterception(int payloadId)
	{
		return interceptionRegistry.get(payloadId);
	}

	/**
	 * Works on a copy, so lookups during registration still see the old table. Methods that are
	 * not InterceptionMethodImpl are wrapped and normalized. Each method that is not skipped gets
	 * the callee class in slash form and the owning interception's id. Existing impl objects are
	 * changed in place.
	 */
	public static void registerInterceptions (Collection<Interception> interceptions)
	{
		IntMap newRegistry = new IndexedRegistry<>(interceptionRegistry);
		List<InterceptionMethodImpl> interceptionsList = new ArrayList<>();
		for (Interception interception : interceptions)
		{
			newRegistry.put(interception.getId(), interception);

			InterceptionMethod[] ims = interception.getInterceptionMethods();
			if (ims != null)
			{
				for (InterceptionMethod m : ims)
				{
					InterceptionMethodImpl treeTrackerInterceptionMethod;
					if (m instanceof InterceptionMethodImpl)
					{
						treeTrackerInterceptionMethod = (InterceptionMethodImpl)m;
					}
					else
					{
						treeTrackerInterceptionMethod = new InterceptionMethodImpl(m.getClassName(), m.getMethodName(),
								m.getMethodSignature(), 0).normalize();
					}

					if (!treeTrackerInterceptionMethod.isSkipped())
					{
						treeTrackerInterceptionMethod.setCalleeClass(interception.getCalleeClassName("com.zendeno.agent.callee.").replace('.', '/'));
						treeTrackerInterceptionMethod.setInterceptionId(interception.getId());
						// A missing signature becomes "*".
						if (treeTrackerInterceptionMethod.getMethodSignature() == null)
						{
							treeTrackerInterceptionMethod.setMethodSignature("*");
						}
						interceptionsList.add (treeTrackerInterceptionMethod);
					}
				}
			}
		}
		// The registry is swapped in before the callee learns of the new methods.
		interceptionRegistry = newRegistry;

		InterceptionCallee.registerInterceptions(interceptionsList.toArray(new InterceptionMethodImpl[interceptionsList.size()]), true);
	}

	public static void putInterception (int payloadId, Interception interception)
	{
		interceptionRegistry.put(payloadId, interception);
	}

	/**
	 * Per-metadata allocation; payloadId stays 0 when the metadata is not a payload.
	 */
	public static class CustomProbeInfo
	{
		String probeName;
		int payloadId;
	}
}
