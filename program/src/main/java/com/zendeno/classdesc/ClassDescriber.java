/*
 * Turns JVM type descriptors and class names into type descriptions, loading classes through a
 * class loader built from the session's JDK and target class path plus extra configured paths. The
 * constructors collect those locations into URLs and get a loader from a static cache keyed by the
 * URL list. describeClass and describeMethod then walk a descriptor string one character at a
 * time, describing each type by loading it without initialization. Non-public, local, anonymous or
 * synthetic classes are swapped for the nearest public superclass or a widely used interface,
 * keeping array dimensions. Names that fail to load fall back to a descriptor built from the name
 * alone.
 */
package com.zendeno.classdesc;

import com.welneria.compiler.definitions.providers.DefinitionContext;
import com.welneria.compiler.definitions.providers.ChoiceHolder;
import com.welneria.framework.io.IoUtil;
import com.welneria.core.util.TypeDescriptor;
import com.welneria.framework.util.StringUtil;
import com.zendeno.api.platform.util.SignatureParser;
import com.zendeno.session.SessionConfig;
import com.zendeno.session.SessionConfigDelegate;
import com.zendeno.session.SessionConfigProvider;
import com.zendeno.session.SettingsBase;
import com.zendeno.session.types.JdkChoice;
import com.zendeno.common.environment.ClassTarget;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.gjt.jclasslib.structures.AccessFlag;

public class ClassDescriber {
	/**
	 * Static and shared by all instances; List equality compares URLs element by element and in
	 * order, so only the same locations in the same order reuse a loader.
	 */
	private static Map<List<URL>, ClassLoader> loaderCache = new HashMap<List<URL>, ClassLoader>();
	/**
	 * Configured extra paths as given, passed on to each ClassDescription.
	 */
	private List<String> classPaths;
	private ClassLoader classLoader;
	
	/**
	 * Without class paths, classes are looked up through the loader that loaded this class.
	 */
	public ClassDescriber() {
		classPaths = Collections.emptyList();
		classLoader = getClass().getClassLoader();
	}
	
	public ClassDescriber(List<String> classPaths, SessionConfigProvider sessionConfigProvider) {
		// The one delegate serves both as the JDK choice and as the class target source.
		SessionConfigDelegate	sessionConfig = new SessionConfigDelegate(sessionConfigProvider);
		
		initClassPath(classPaths, sessionConfig, sessionConfig);
	}
	
	/**
	 * Against the JDK of the session (its own or the default one).
	 */
	public ClassDescriber(List<String> classPaths, SessionConfig session) {
		SessionConfigDelegate sessionConfig = new SessionConfigDelegate(session);
		
		initClassPath(classPaths, sessionConfig, sessionConfig);
	}
	
	public ClassDescriber(List<String> classPaths, ChoiceHolder<JdkChoice> jdkChoice, DefinitionContext<ClassTarget> classTarget) {
		initClassPath(classPaths, jdkChoice, classTarget);
	}
	
	/**
	 * JDK and target locations come first, then the configured paths, which sets both the
	 * URLClassLoader search order and the cache key; locations that do not exist or give malformed
	 * URLs are silently dropped.
	 */
	private void initClassPath(List<String> classPaths, ChoiceHolder<JdkChoice> jdkChoice, DefinitionContext<ClassTarget> classTarget) {
		this.classPaths = classPaths;
		List<File> filesList = IoUtil.normalize(ClassPathCollector.collect(jdkChoice, classTarget));
		File[] files = IoUtil.toArray(IoUtil.normalize(filesList));
		List<URL> urlList = new ArrayList<URL>();
		for (File file:files) {
			if (file.exists()) {
				try {
					urlList.add(file.toURI().toURL());
				} catch (MalformedURLException exc) {
				}
			}
		}
		
		for (String classPath:classPaths) {
			// Each configured path is resolved through SettingsBase before the existence check.
			File file = new File(SettingsBase.resolvePath(classPath).getPath());
			if (file.exists()) {
				try {
					urlList.add(file.toURI().toURL());
				} catch (MalformedURLException exc) {
				}
			}
		}
		
		classLoader = createClassLoader(urlList);
	}
	
	// Loaders are shared between instances with the same URL list and have no parent loader.
	private ClassLoader createClassLoader(List<URL> urlList) {
		ClassLoader classLoader = loaderCache.get(urlList);
		if (classLoader == null) {
			classLoader = new URLClassLoader(urlList.toArray(new URL[urlList.size()]), null);
			loaderCache.put(urlList, classLoader);
		}
		
		return classLoader;
	}
	
	/**
	 * Types before the first ')' or space become parameters, resolved here before the result is
	 * built; the type after that separator becomes the described class, and DescriptionException
	 * is thrown when none follows.
	 */
	public ClassDescription describeClass(String desc) throws DescriptionException {
		List<TypeDescription> parameters = new ArrayList<TypeDescription>();
		TypeDescriptor d = parseDescriptor(desc, parameters);
		
		for (TypeDescription param:parameters) {
			param.resolve();
		}
		
		return new ClassDescription(d, parameters, classPaths);
	}
	
	public ClassTypeDescription describeClassByName(String name) {
		try {
			// Loads without running static initializers.
			Class clazz = Class.forName(name, false, classLoader);
			return describeClassObject(clazz);
		} catch (ClassNotFoundException exc) {
			// Array descriptor names are passed through SignatureParser.getVerbose before the
			// name-only fallback.
			if (name.startsWith("[")) {
				name = SignatureParser.getVerbose(name, false);
			}
			return wrapDescriptor(new TypeDescriptor(name));
		}
	}
	
	public TypeDescription describeMethod(String desc) throws DescriptionException {
		List<TypeDescription> parameters = new ArrayList<TypeDescription>();
		// Prefixing "()" makes the whole input the type after the separator, so a descriptor such
		// as Ljava/lang/String; yields the String description; the parameter list stays empty and
		// is discarded.
		TypeDescriptor d = parseDescriptor("()" + desc, parameters);
		return new TypeDescription(d);
	}
	
	// Collects the types before ')' or ' ' into the list and returns the descriptor of the type that follows.
	private TypeDescriptor parseDescriptor(String desc, List<TypeDescription> parameters) throws DescriptionException {
		char[] chars = desc.toCharArray();
		boolean classDesc = false;
		boolean end = false;
		int arrayDepth = 0;
		StringBuilder builder = new StringBuilder();
		
		for (char c:chars) {
			// The flag stays set, so the next type completed after the separator is the one
			// returned.
			if (isDescriptorEnd(c)) {
				end = true;
			}
			
			// Example: [Ljava/lang/String; appends '[' (depth 1), then 'L' because depth is
			// positive, turns slashes into dots and appends ';', giving [Ljava.lang.String; for
			// Class.forName; a plain Ljava/lang/String; gives java.lang.String without the L or ;.
			if (classDesc) {
				if (c == ';') {
					if (arrayDepth > 0) {
						builder.append(c);
					}
					TypeDescription typeDescriptor = describeClassByName(builder.toString());
					if (end) {
						return typeDescriptor.getDescriptor();
					}
					parameters.add(typeDescriptor);
					classDesc = false;
					arrayDepth = 0;
					builder.setLength(0);
				} else {
					if (c == '/') {
						c = '.';
					}
					builder.append(c);
				}
			} else {
				TypeDescription typeDescriptor;
				// Characters that match no case, such as '(', are skipped.
				switch (c) {
					case 'B':
					case 'C':
					case 'D':
					case 'F':
					case 'I':
					case 'J':
					case 'S':
					case 'V':
					case 'Z':
						Class clazz;
						switch (c) {
							case 'B':
								clazz = byte.class;
								break;
							case 'C':
								clazz = char.class;
								break;
							case 'D':
								clazz = double.class;
								break;
							case 'F':
								clazz = float.class;
								break;
							case 'I':
								clazz = int.class;
								break;
							case 'J':
								clazz = long.class;
								break;
							case 'S':
								clazz = short.class;
								break;
							case 'V':
								clazz = void.class;
								break;
							case 'Z':
								clazz = boolean.class;
								break;
							default:
								throw new RuntimeException(c+"");
						}
						if (arrayDepth > 0) {
							builder.append(c);
							typeDescriptor = describeClassByName(builder.toString());
						} else {
							typeDescriptor = describeClassObject(clazz);
						}
						if (end) {
							return typeDescriptor.getDescriptor();
						}
						parameters.add(typeDescriptor);
						// Builder and depth are reset so the next type starts fresh.
						builder.setLength(0);
						arrayDepth = 0;
						break;
					case 'L':
						classDesc = true;
						if (arrayDepth > 0) {
							builder.append(c);
						}
						break;
					case '[':
						builder.append(c);
						++arrayDepth;
						break;
				}
			}
		}
		// Reached when the input ends before any type after a separator has completed, including
		// input with no separator at all.
		throw new DescriptionException();
	}
	
	private ClassTypeDescription describeClassObject(Class clazz) {
		return wrapDescriptor(new TypeDescriptor(toAccessibleClass(clazz)));
	}
	
	/**
	 * Strips array dimensions to find the component, replaces a non-primitive component with an
	 * accessible class and rebuilds an array of the same depth; for example, a two-dimensional
	 * array of a non-public class whose superclass is public pkg.Base becomes [[Lpkg.Base;.
	 * Primitive components are returned unchanged.
	 */
	private Class toAccessibleClass(Class clazz) {
		int dimensions = 0;
		Class componentClass = clazz;
		while (componentClass.getComponentType() != null) {
			componentClass = componentClass.getComponentType();
			++dimensions;
		}					
		
		if (componentClass.isPrimitive()) {
			return clazz;
		}
		
		Class accessibleClass = findAccessibleSuper(componentClass, new HashSet<Class>());
		
		if (dimensions > 0) {
			try {
				return Class.forName(StringUtil.repeat("[", dimensions) + "L" +  accessibleClass.getName() + ";", false, classLoader);
			} catch (Throwable t) {
				t.printStackTrace();
				return clazz;
			}
		} else {
			return accessibleClass;
		}
	}
	
	// Walks up the superclasses to the first public, non-local, non-anonymous, non-synthetic class;
	// if only Object is left, one of the collected interfaces is used instead.
	private Class findAccessibleSuper(Class clazz, Set<Class> interfaceSet) {
		if (clazz == null) {
			return Object.class;
		}
		
		if (isObjectClass(clazz)) {
			return clazz;
		}
		
		try {
			int modifiers = clazz.getModifiers();
			// Modifiers from Class.getModifiers are tested with jclasslib's AccessFlag.
			if (AccessFlag.PUBLIC.isSet(modifiers) && !clazz.isLocalClass() && !clazz.isAnonymousClass() && !clazz.isSynthetic()) {
				return clazz;
			}
			
			// Interfaces of each skipped class build up in the shared set. Example: an anonymous
			// Runnable extending Object is skipped, its superclass is Object and the set holds
			// Runnable, so Runnable is returned.
			interfaceSet.addAll(Arrays.asList(clazz.getInterfaces()));
			
			Class superClass = clazz.getSuperclass();
			if (isObjectClass(superClass) && interfaceSet.size() > 0) {
				Class iClass = pickInterface(interfaceSet);
				// The chosen interface goes through toAccessibleClass again, since it may itself
				// not be public.
				return toAccessibleClass(iClass);
			} else {
				return findAccessibleSuper(superClass, interfaceSet);
			}
		} catch (Throwable t) {
			// Any failure during the walk is printed and yields Object.
			t.printStackTrace();
			return Object.class;
		}
	}
	
	// Picks the interface with the most public methods.
	private Class pickInterface(Set<Class> interfaceSet) {
		// The first interface is taken at once, and later ones replace it only with strictly more
		// public methods, so ties keep whichever one the HashSet iteration met first; an empty set
		// returns null.
		Class result = null;
		int minMethods = 0;
		
		for (Class iClass:interfaceSet) {
			if (result == null || iClass.getMethods().length > minMethods) {
				result = iClass;
				minMethods = iClass.getMethods().length;
			}
		}
		
		return result;
	}
	
	private boolean isObjectClass(Class clazz) {
		return clazz.getName().equals("java.lang.Object");
	}
	
	private ClassTypeDescription wrapDescriptor(TypeDescriptor d) {
		return new ClassTypeDescription(d);
	}
	
	private boolean isDescriptorEnd(char c) {
		return (c == ')') || (c == ' ');
	}

	public static void main(String[] args) throws ClassNotFoundException, DescriptionException {
		// Prints what two AWT classes map to, using this class's own loader for any rebuilt array
		// type.
		System.out.println(new ClassDescriber().toAccessibleClass(Class.forName("[Ljava.awt.ImageMediaEntry;")));
		System.out.println(new ClassDescriber().toAccessibleClass(Class.forName("java.awt.SequencedEvent")));
	}
}
