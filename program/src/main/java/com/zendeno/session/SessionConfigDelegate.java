/*
 * Presents a SessionConfig to the script compiler as definition provider, choice holder,
 * definition context and class path source. The config is fetched from the provider anew on every
 * call. Name, label, root directory, class target, JDK choice and class paths are forwarded to
 * that config, and the repository is the JDK list of the general settings. toFile builds a class
 * target from this delegate and writes it as a definition file, which prepareLaunch's compile task
 * adds before compiling.
 */
package com.zendeno.session;

import com.welneria.compiler.definitions.providers.ChoiceHolder;
import com.welneria.compiler.definitions.providers.DefinitionContext;
import com.welneria.compiler.definitions.providers.DefinitionProvider;
import com.welneria.compiler.definitions.providers.DefinitionRepository;
import com.welneria.compiler.scripts.DefinitionWriter;
import com.zendeno.common.ScriptContext;
import com.zendeno.common.environment.ClassTarget;
import com.zendeno.classdesc.ClassPathCollector;
import com.zendeno.session.types.JdkChoice;

import java.io.File;
import java.util.List;

/**
 * Forwards the definition provider calls to the session configuration supplied by a provider.
 */
public class SessionConfigDelegate implements DefinitionProvider<ClassTarget>, ChoiceHolder, DefinitionContext<ClassTarget>, ClassPathProvider, ScriptContext
{
	private SessionConfigProvider provider;
	
	
	/**
	 * Wraps one fixed session in a provider, so this delegate always forwards to that session.
	 */
	public SessionConfigDelegate(SessionConfig owner)
	{
		this
		(
			new SessionConfigProvider()
			{
				@Override
				public SessionConfig getSessionConfig()
				{
					return owner;
				}
			}
		);
	}
	
	
	public SessionConfigDelegate(SessionConfigProvider provider)
	{
		this.provider = provider;
	}


	@Override
	public DefinitionRepository<ClassTarget> getRepository()
	{
    	return AppContext.getInstance().getGeneralSettings().getJdkList();
	}
	
	
	@Override
	public DefinitionProvider<ClassTarget> asProvider()
	{
		return this;
	}
	
	
	@Override
	public String getName()
	{
		return getOwner().getName();
	}
	
	
	@Override
	public String getLabel()
	{
		return getOwner().getLabel();
	}
	
	
	@Override
	public String getRootDirectory()
	{
		return getOwner().getRootDirectory();
	}
	
	
	public void setClassTarget(ClassTarget definition)
	{
		getOwner().setClassTarget(definition);
	}


	public ClassTarget getClassTarget()
	{
		return getOwner().getClassTarget();
	}


	public JdkChoice getSessionKind()
	{
		return getOwner().getSessionKind();
	}

	
	public void setSessionKind(JdkChoice sessionKind)
	{
		getOwner().setSessionKind(sessionKind);
	}


	@Override
	public List<String> getClassPaths()
	{
		return getOwner().getClassPaths();
	}
	
	
	/**
	 * The session's class path, resolved against the settings directory.
	 */
	@Override
	public List<String> getJarPaths()
	{
		// The session class path is built with no execution directory, from this delegate rather
		// than from the session directly.
		return new SessionClassPath(this, null).getJarPaths();
	}
	
	
	public ClassTarget buildDefinition()
	{
		return ClassPathCollector.buildClassTarget(this, this);
	}


	public File toFile()
	{
		return DefinitionWriter.write(buildDefinition());
	}
	
	
	/**
	 * Asked on every call, so a provider that changes its session is followed without rebuilding
	 * the delegate.
	 */
	private SessionConfig getOwner()
	{
		return provider.getSessionConfig();
	}


	public SessionConfigProvider getProvider()
	{
		return provider;
	}
	
	
	/**
	 * Casts to JdkChoice, so any other enum throws ClassCastException.
	 */
	@Override
	public void setSessionKindEnum(Enum sessionKind)
	{
		setSessionKind((JdkChoice)sessionKind);
	}
	

	@Override
	public Enum getSessionKindEnum()
	{
		return getSessionKind();
	}
	
}
