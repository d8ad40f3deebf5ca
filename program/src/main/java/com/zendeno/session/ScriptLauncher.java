/*
 * Keeps a list of split method specs and turns each into a generated script. For each spec,
 * buildScript describes the class of the spec's signature and builds an eval definition whose
 * first three arguments are the script context, the class and the target object, followed by that
 * class's method arguments. The spec's split script then generates from that definition into the
 * compile context. The nested builder writes two enter methods that forward to eval: one takes the
 * extra arguments as an array, the other as five fixed Object parameters.
 */
package com.zendeno.session;

import com.welneria.compiler.definitions.providers.ChoiceHolder;
import com.welneria.compiler.definitions.providers.DefinitionContext;
import com.welneria.compiler.scripts.CompileException;
import com.welneria.compiler.scripts.ScriptBuilder;
import com.welneria.compiler.scripts.ScriptCode;
import com.welneria.common.code.JavaType;
import com.zendeno.agent.scripts.SplitScript;
import com.zendeno.common.environment.ClassTarget;
import com.zendeno.session.method.AbstractMethodList;
import com.zendeno.session.method.MethodSpec;
import com.zendeno.session.method.SplitMethodSpec;
import com.zendeno.classdesc.ClassDescriber;
import com.zendeno.classdesc.ClassDescription;
import com.zendeno.session.scripting.CompileContext;
import com.zendeno.classdesc.DescriptionException;
import com.zendeno.classdesc.MethodDescription;
import com.zendeno.classdesc.TypeDescription;
import com.zendeno.session.types.JdkChoice;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Generates split scripts for a list of split method specifications.
 */
public class ScriptLauncher extends AbstractMethodList<SplitMethodSpec>
{
	public ScriptLauncher()
	{
		// Use default constructor.
	}
	
	
	public ScriptLauncher(List methods)
	{
		super(methods);
	}
	

	/**
	 * Each call returns a new, empty spec, and createMethod delegates here, so both give fresh
	 * instances.
	 */
	public SplitMethodSpec createScriptBuilder()
	{
		return new SplitMethodSpec();
	}
	
	
	public void generateScripts(CompileContext taskBuilder) throws IOException, CompileException
	{
		// The same session delegate serves buildScript both as the JDK choice holder and as the
		// class target source.
		SessionConfigDelegate definition = taskBuilder.getSessionDelegate();
		ClassDescription description;
		
		for (SplitMethodSpec methodSpec : getMethods())
		{
			// A null description, from a spec without signature or a failed description, is handed
			// to the split script as it is.
			description = buildScript(methodSpec, taskBuilder.getClassPath(), definition, definition);
			methodSpec.getSplitScript().generate(description, taskBuilder);
		}
	}


	/**
	 * Returns null for a missing spec or signature, and after printing a DescriptionException;
	 * otherwise the eval definition returns a String and takes, in order, a copy of the script
	 * context description, the class parameter, the spec's class as the nullable object parameter,
	 * then every method description of the signature's class.
	 */
	static public ClassDescription buildScript(SplitMethodSpec spec, List<String> classPaths, ChoiceHolder<JdkChoice> choiceProvider, DefinitionContext<ClassTarget> classTargetProvider)
	{
		if ((spec == null) || (spec.getSignature() == null))
		{
			return null;
		}

		ClassDescriber describer = new ClassDescriber(classPaths, choiceProvider, classTargetProvider);
		try
		{
			ClassDescription eondFinderDescription = describer.describeClass(spec.getSignature());

			List evalMethodDescriptions = new ArrayList<>();
			// These first three entries are what FIXED_ARG_COUNT counts, and appendEvalHeader
			// reads the third, so reordering them breaks the generated enter methods.
			evalMethodDescriptions.add(MethodDescription.SCRIPT_CONTEXT.copy());
			evalMethodDescriptions.add(MethodDescription.CLASS_PARAMETER);

			TypeDescription engineType = describer.describeClassByName(spec.getClassName());
			// Renamed to the object parameter's name and marked nullable, so the engine type takes
			// the object slot of the eval signature.
			engineType.setName(MethodDescription.OBJECT_PARAMETER.getName());
			engineType.setNullable(true);

			evalMethodDescriptions.add(engineType.toDescription());
			
			evalMethodDescriptions.addAll(eondFinderDescription.getMethodDescriptions());

			ClassDescription scriptDefinition = new ClassDescription(JavaType.STRING, evalMethodDescriptions, classPaths);
			
			return scriptDefinition.setScriptBuilder(new EvalScriptBuilder()).build();
		}
		catch (DescriptionException e)
		{
			e.printStackTrace();
		}
		
		return null;
	}

	
	/**
	 * Generates two enter overloads around eval; both close the call that appendEvalHeader opens.
	 */
	private static class EvalScriptBuilder implements ScriptBuilder
	{
		/**
		 * MAX_ARG_COUNT is the three fixed arguments plus the five parameters p0 to p4 of the
		 * second overload, so at most five extra arguments fit it.
		 */
		static private final int FIXED_ARG_COUNT = 3;
		static private final int MAX_ARG_COUNT = 8;
		
		
		@Override
		public void appendEnterMethods(StringBuilder builder, String targetPackage, JavaType engineType, List<JavaType> argumentTypes)
		{
			builder.append("  public String enter(ScriptContext scriptContext, Class clazz, Object object, Object[] parameters) throws Exception {\n");
			
			appendEvalHeader(builder, argumentTypes);
			
			// The comma is only written when arguments follow the object: four argument types give
			// one extra argument and a comma, while three give none.
			if (argumentTypes.size() - FIXED_ARG_COUNT > 0)
			{
				builder.append(", ");
			}
			ScriptCode.appendArguments(builder, argumentTypes.subList(FIXED_ARG_COUNT, argumentTypes.size()));
			builder.append(");\n");
			
			builder.append("  }\n");
			builder.append("\n");
			
			builder.append("  public String enter(ScriptContext scriptContext, Class clazz, Object object, Object p0, Object p1, Object p2, Object p3, Object p4) throws Exception {\n");
			
			// The number of arguments might be larger than the fixed number of parameters available in the Java interface.
			if (argumentTypes.size() > MAX_ARG_COUNT)
			{
				// Ten argument types, for example, leave seven extras for five parameters, so this
				// overload's body only throws.
				builder.append("    throw new UnsupportedOperationException();\n");
			}
			else
			{
				appendEvalHeader(builder, argumentTypes);
				
				// Extra argument i maps to parameter p(i-3): with six argument types, indices 3, 4
				// and 5 use p0, p1 and p2, and p3 and p4 stay unused.
				for (int i = FIXED_ARG_COUNT; i < argumentTypes.size(); i++)
				{
					builder.append(", ");
					ScriptCode.appendArgument(builder, argumentTypes.get(i), "p" + (i - FIXED_ARG_COUNT));
				}
				builder.append(");\n");
			}
			
			builder.append("  }\n");
		}
		
		
		/**
		 * Opens the eval call and appends the object argument with the type at index 2, the third
		 * fixed entry, so at least three argument types must be present.
		 */
		private void appendEvalHeader(StringBuilder builder, List<JavaType> argumentTypes)
		{
			builder.append("    return eval(scriptContext, clazz, ");
			ScriptCode.appendArgument(builder, argumentTypes.get(2), "object");
		}
		

		@Override
		public Class[] getScriptClasses()
		{
			return new Class[] { SplitScript.class };
		}
	
	
		@Override
		public boolean isEnabled()
		{
			return true;
		}

	}

	
	/**
	 * Each call yields a new empty SplitMethodSpec through createScriptBuilder.
	 */
	@Override
	public SplitMethodSpec createMethod()
	{
		return createScriptBuilder();
	}


}
