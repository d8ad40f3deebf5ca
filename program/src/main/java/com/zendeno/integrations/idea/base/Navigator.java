/*
 * Answers navigation requests by finding the request's profiling task in the registry and
 * resolving a class and member in that task's project inside a read action. A class name is built
 * from the package and class name and looked up with '$' turned into '.'. If that fails, the name
 * is split into parts and resolved one nesting level at a time, with backtracking, and parts that
 * name anonymous classes are picked by their order. A member is found by walking up the superclass
 * chain. Reserved method names choose a class initializer or a constructor, and parameter types
 * are matched by text or by the resolved class's qualified name.
 */
package com.zendeno.integrations.idea.base;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.JavaPsiFacade;
import com.intellij.psi.PsiAnonymousClass;
import com.intellij.psi.PsiArrayType;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiClassInitializer;
import com.intellij.psi.PsiClassType;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiMember;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiSubstitutor;
import com.intellij.psi.PsiType;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtil;
import com.zendeno.integrations.protocol.NavigationHandler;
import com.zendeno.integrations.protocol.NavigationRequest;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

class Navigator implements NavigationHandler {
    // Obfuscated literals, decoded when the class is initialized
    private static final String[] strings = {
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode("")
    };

    /**
     * Maps request ids to tasks; a request whose id is not registered fails.
     */
    private final TaskRegistry registry;

    Navigator(final TaskRegistry registry) {
        super();
        this.registry = registry;
    }

    /**
     * XORs each character with a key that cycles through five values by position, then interns the
     * result.
     */
    private static String decode(final String encoded) {
        final char[] chars = encoded.toCharArray();
        int i = 0;
        do {
            final int key;
            switch (i % 5) {
                case 0:
                    key = 58;
                    break;
                case 1:
                    key = 76;
                    break;
                case 2:
                    key = 36;
                    break;
                case 3:
                    key = 127;
                    break;
                default:
                    key = 72;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }

    boolean isEnabled() {
        return true;
    }

    @Override
    public boolean navigateTo(final NavigationRequest navigationRequest) {
        // An unknown request id returns false without touching the PSI; a known task supplies the
        // project to search.
        final ProfilingTask task = this.registry.find(navigationRequest.getProfilingRequestId());
        return task != null && this.runNavigation(task.getProject(), navigationRequest);
    }

    private boolean runNavigation(final Project project, final NavigationRequest navigationRequest) {
        // PSI lookups need read access, so resolution runs inside a read action; the result says
        // whether a target was found and the jump was scheduled.
        return ApplicationManager.getApplication().runReadAction(new NavigateComputable(this, project, navigationRequest));
    }

    private PsiClass resolveClass(final Project project, final NavigationRequest navigationRequest) {
        String className = navigationRequest.getClassName();
        // Example: package "a.b" and class "Outer$Inner" give "a.b.Outer$Inner"; with an empty
        // package the class name is used as it stands.
        if (!StringUtil.isEmpty(navigationRequest.getPackageName())) {
            final StringBuilder append = new StringBuilder().append(navigationRequest.getPackageName()).append('.');
            className = append.append(className).toString();
        }
        final char c = '$';
        final char c2 = '.';
        // First tries the name with every '$' turned into '.', for example "a.b.Outer.Inner", the
        // form in which nested classes are looked up by qualified name.
        PsiClass nestedClass = this.findClassNamed(project, null, className.replace(c, c2));
        // The fallback runs only when the name contains '$': the name is split with a pattern held
        // in strings and the parts are resolved one by one.
        if (nestedClass == null && className.indexOf(c) >= 0) {
            final String regex = strings[3];
            final String[] split = className.split(regex);
            nestedClass = this.resolveNestedClass(project, null, split, 0);
        }
        return nestedClass;
    }

    // Tries ever longer joined name parts as one class name, then resolves the rest inside it
    @Nullable
    private PsiClass resolveNestedClass(final Project project, final PsiClass outerClass, final String[] parts, final int start) {
        for (int i = start; i < parts.length; ++i) {
            // Joins parts start through i with no separator. With no outer class, the joined text
            // is looked up as a fully qualified name.
            final String join = StringUtil.join(parts, start, i + 1, "");
            // Example: for parts {"p.Outer", "Inner"}, "p.Outer" is found globally, and the
            // recursive call then finds "Inner" as an inner class of it.
            PsiClass resolvedClass = this.findClassNamed(project, outerClass, join);
            if (resolvedClass != null) {
                if (i + 1 < parts.length) {
                    // If the remaining parts cannot be resolved inside this candidate, the result
                    // is null and the loop goes on to try a longer join.
                    resolvedClass = this.resolveNestedClass(project, resolvedClass, parts, i + 1);
                }
                if (resolvedClass != null) {
                    return resolvedClass;
                }
            }
        }
        return null;
    }

    @Nullable
    private PsiClass findClassNamed(final Project project, final PsiClass psiClass, final String name) {
        PsiClass psiClass2 = null;
        // With no outer class the name is fully qualified and is searched in the project and its
        // libraries.
        if (psiClass == null) {
            final JavaPsiFacade instance = JavaPsiFacade.getInstance(project);
            final GlobalSearchScope allScope = GlobalSearchScope.allScope(project);
            psiClass2 = instance.findClass(name, allScope);
        } else if (!name.isEmpty() && Character.isJavaIdentifierStart(name.charAt(0))) {
            psiClass2 = psiClass.findInnerClassByName(name, false);
        } else if (name.matches(strings[4])) {
            // Anonymous classes are numbered from 1
            psiClass2 = this.getNthInnerClass(psiClass, Integer.parseInt(name) - 1);
        }
        return psiClass2;
    }

    @Nullable
    private PsiClass getNthInnerClass(final PsiClass psiClass, final int index) {
        // Collects, in tree order, the anonymous classes whose nearest enclosing class is
        // psiClass, so anonymous classes nested inside other classes are not counted.
        final PsiElement[] collectElements = PsiTreeUtil.collectElements(psiClass, psiElement -> isAnonymousChildOf(psiClass, psiElement));
        // An index outside the list, including -1 from a number 0, gives null.
        if (index >= 0 && index < collectElements.length) {
            return (PsiClass) collectElements[index];
        }
        return null;
    }

    @Nullable
    private PsiMember resolveMember(PsiClass psiClass, final NavigationRequest navigationRequest) {
        PsiMember psiMember = null;
        // Walks up the superclasses until a matching member is found
        while (psiClass != null && psiMember == null) {
            final String methodName = navigationRequest.getMethodName();
            // Two reserved method names held in strings choose the initializer or constructor
            // lookup instead of a search by name. An empty name finds nothing and simply walks to
            // the top of the chain.
            if (strings[1].equals(methodName)) {
                psiMember = this.findInitializer(psiClass);
            } else if (strings[2].equals(methodName)) {
                psiMember = this.findConstructor(psiClass, navigationRequest.getParameterTypes());
            } else if (!StringUtil.isEmpty(methodName)) {
                psiMember = this.findMethod(psiClass, methodName, navigationRequest.getParameterTypes());
            }
            // Steps to the superclass even after a match, but the loop stops at the next check.
            // Passing the root of the chain ends the loop with null.
            psiClass = psiClass.getSuperClass();
        }
        return psiMember;
    }

    @Nullable
    private PsiMember findInitializer(final PsiClass psiClass) {
        final PsiClassInitializer[] initializers = psiClass.getInitializers();
        int i = 0;
        while (i < initializers.length) {
            final PsiClassInitializer psiClassInitializer = initializers[i];
            // Returns the first initializer that carries the modifier held in strings[0]; other
            // initializers are skipped.
            if (psiClassInitializer.hasModifierProperty(strings[0])) {
                return psiClassInitializer;
            }
            ++i;
        }
        return null;
    }

    @Nullable
    private PsiMember findConstructor(final PsiClass psiClass, final String... parameterTypes) {
        final PsiMethod[] constructors = psiClass.getConstructors();
        int i = 0;
        while (i < constructors.length) {
            final PsiMethod psiMethod = constructors[i];
            final PsiSubstitutor empty = PsiSubstitutor.EMPTY;
            final PsiType[] types = psiMethod.getSignature(empty).getParameterTypes();
            // For an inner, non-static class the request's first type name is skipped, because the
            // compiled constructor takes the enclosing instance as an extra leading parameter that
            // the source signature lacks.
            final boolean innerClass = PsiUtil.isInnerClass(psiClass);
            if (this.parameterTypesMatch(types, parameterTypes, innerClass)) {
                return psiMethod;
            }
            ++i;
        }
        return null;
    }

    @Nullable
    private PsiMember findMethod(final PsiClass psiClass, final String name, final String... parameterTypes) {
        // false limits the search to methods declared in this class; resolveMember handles the
        // superclasses.
        final PsiMethod[] methodsByName = psiClass.findMethodsByName(name, false);
        int i = 0;
        while (i < methodsByName.length) {
            final PsiMethod psiMethod = methodsByName[i];
            // Constructors are left out here, since they are looked up only through the reserved
            // name.
            if (!psiMethod.isConstructor()) {
                final PsiSubstitutor empty = PsiSubstitutor.EMPTY;
                if (this.parameterTypesMatch(psiMethod.getSignature(empty).getParameterTypes(), parameterTypes, false)) {
                    return psiMethod;
                }
            }
            ++i;
        }
        return null;
    }

    // With skipFirst set, the first type name is left out of the comparison
    private boolean parameterTypesMatch(final PsiType[] types, final String[] typeNames, final boolean skipFirst) {
        final int offset = skipFirst ? 1 : 0;
        // The counts must agree after the skip. Example: 2 source types against 3 names with
        // skipFirst gives 2 == 3 - 1, so the comparison goes on.
        boolean matches = types.length == typeNames.length - offset;
        int i = 0;
        int nameIndex = offset;
        while (matches && i < types.length) {
            // Request names may use '$' for nesting while PSI text uses '.', so the name is
            // converted before each comparison.
            matches = this.typeMatches(types[i], typeNames[nameIndex].replace('$', '.'));
            ++i;
            ++nameIndex;
        }
        return matches;
    }

    private boolean typeMatches(PsiType type, String typeName) {
        // Exact text is tried first, for example "int" or "java.lang.String".
        final boolean equalsToText = type.equalsToText(typeName);
        if (!equalsToText) {
            // Strips matching array dimensions ("[]") before comparing the class names
            while (type instanceof PsiArrayType && typeName.length() > 2) {
                // Example: type String[] and the name "java.lang.String[]" reduce to String and
                // "java.lang.String" before the class names are compared.
                type = ((PsiArrayType) type).getComponentType();
                typeName = typeName.substring(0, typeName.length() - 2);
            }
            if (type instanceof PsiClassType) {
                // Resolving to the class drops generic arguments, so List<String> matches
                // "java.util.List". An unresolved class falls through and returns false.
                final PsiClass element = ((PsiClassType) type).resolveGenerics().getElement();
                if (element != null) {
                    final String qualifiedName = element.getQualifiedName();
                    return Objects.equals(qualifiedName, typeName);
                }
            }
        }
        return equalsToText;
    }

    private static boolean isAnonymousChildOf(final PsiClass psiClass, final PsiElement psiElement) {
        // getParentOfType skips the element itself, so this compares the anonymous class's nearest
        // enclosing class.
        return psiElement instanceof PsiAnonymousClass
                && psiClass.equals(PsiTreeUtil.getParentOfType(psiElement, PsiClass.class));
    }

    /**
     * Static bridges let NavigateComputable call the private resolution methods.
     */
    static PsiClass resolveClassFor(final Navigator navigator, final Project project, final NavigationRequest navigationRequest) {
        return navigator.resolveClass(project, navigationRequest);
    }

    static PsiMember resolveMemberFor(final Navigator navigator, final PsiClass psiClass, final NavigationRequest navigationRequest) {
        return navigator.resolveMember(psiClass, navigationRequest);
    }
}
