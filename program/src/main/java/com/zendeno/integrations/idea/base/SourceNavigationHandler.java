/*
 * Resolves a navigation request to a Java class and member in the IntelliJ PSI of the project that
 * owns the request's profiling session. navigateTo first looks up the handler registered for the
 * request id, then runs NavigationReadAction under a read lock. Class lookup tries the dotted
 * qualified name first, then resolves binary-name parts one nesting level at a time. Member lookup
 * walks the class and its superclasses, matching a static initializer, a constructor or a method
 * by name and parameter type text. The static resolveTargetClass and resolveMember helpers expose
 * the private lookups to other classes in the package.
 */
package com.zendeno.integrations.idea.base;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.JavaPsiFacade;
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

import org.jetbrains.annotations.Nullable;

class SourceNavigationHandler implements NavigationHandler {
    /**
     * Maps profiling request ids to their handlers; navigateTo needs one to learn which project to
     * search.
     */
    private final ProfilingRequestRegistry registry;
    /**
     * Filled once in the static initializer and read by index. Entry 0 is the split pattern for
     * binary names and entry 3 the pattern for numeric inner-class names. Entries 1 and 2 are
     * special method names, and entry 4 is the modifier an initializer needs for
     * findStaticInitializer to return it.
     */
    private static final String[] strings;

    // Decodes the obfuscated string table.
    static {
        String[] decoded = new String[5];
        String[] target = decoded;
        int slot = 0;
        String encoded = "";
        int next = -1;
        decode:
        while (true) {
            int current = next;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int end = length;
            char[] buffer = chars;
            int state;
            if (length <= 1) {
                state = 0;
            } else {
                state = 1;
            }
            while (true) {
                if (state == 0) {
                    char[] work = buffer;
                    int at = pos;
                    while (true) {
                        char ch = work[at];
                        int key;
                        switch (pos % 5) {
                            case 0:
                                key = 30;
                                break;
                            case 1:
                                key = 37;
                                break;
                            case 2:
                                key = 124;
                                break;
                            case 3:
                                key = 21;
                                break;
                            default:
                                key = 79;
                                break;
                        }
                        work[at] = (char) (ch ^ key);
                        pos++;
                        if (end != 0) {
                            break;
                        }
                        work = buffer;
                        at = end;
                    }
                    state = 1;
                    continue;
                }
                if (end <= pos) {
                    String value = new String(buffer).intern();
                    switch (current) {
                        case 0:
                            target[slot] = value;
                            target = decoded;
                            slot = 2;
                            encoded = "";
                            next = 1;
                            continue decode;
                        case 1:
                            target[slot] = value;
                            target = decoded;
                            slot = 3;
                            encoded = "";
                            next = 2;
                            continue decode;
                        case 2:
                            target[slot] = value;
                            target = decoded;
                            slot = 4;
                            encoded = "";
                            next = 3;
                            continue decode;
                        case 3:
                            target[slot] = value;
                            break decode;
                        default:
                            target[slot] = value;
                            target = decoded;
                            slot = 1;
                            encoded = "";
                            next = 0;
                            continue decode;
                    }
                }
                state = 0;
            }
        }
        strings = decoded;
    }

    SourceNavigationHandler(ProfilingRequestRegistry registry) {
        this.registry = registry;
    }

    boolean isApplicable() {
        return true;
    }

    @Override
    public boolean navigateTo(NavigationRequest request) {
        // An unknown request id yields false without any PSI access; otherwise the project to
        // search comes from the registered handler.
        ProfilingRequestHandler requestHandler = registry.getHandler(request.getProfilingRequestId());
        return requestHandler != null && navigateInReadAction(requestHandler.getProject(), request);
    }

    private boolean navigateInReadAction(final Project project, final NavigationRequest request) {
        // PSI may only be read under a read lock, so the lookup runs through runReadAction, which
        // hands the action's boolean result back to the caller.
        return ApplicationManager.getApplication().runReadAction(new NavigationReadAction(this, project, request));
    }

    private PsiClass findTargetClass(Project project, NavigationRequest navigationRequest) {
        String packageName;
        String className = navigationRequest.getClassName();
        // Prefixes the package when one is given, so className becomes fully qualified; with no
        // package the simple name is used as is.
        if (!StringUtil.isEmpty(navigationRequest.getPackageName())) {
            packageName = navigationRequest.getPackageName();
            className = packageName + '.' + className;
        }
        // packageName is reused for the dotted form: "com.a.Outer$Inner" becomes
        // "com.a.Outer.Inner", the form a qualified-name class lookup expects for nested classes.
        packageName = className.replace('$', '.');
        PsiClass findClassByName = findClassByName(project, null, packageName);
        // indexOf(36) tests for '$'. Only names containing it get the part-by-part search, and
        // only after the dotted lookup has failed.
        if (findClassByName == null && className.indexOf(36) >= 0) {
            findClassByName = findClassByParts(project, null, className.split(strings[0]), 0);
        }
        return findClassByName;
    }

    /**
     * Resolves nameParts from start onward depth-first. It joins parts start..i into a candidate,
     * looks it up under deeperClass (or project-wide when null), and recurses on the parts after
     * i. If that fails, it widens the candidate by one more part and retries. Example: parts
     * [com.a.Outer, 1] resolve com.a.Outer globally, then 1 as a numbered inner class of it. It
     * returns null when no split resolves all parts.
     */
    @Nullable
    private PsiClass findClassByParts(Project project, PsiClass deeperClass, String[] nameParts, int start) {
        String joinedName;

        int i = start;
        while (i < nameParts.length) {
            boolean enabled=ProfilingRequestHandler.enabled;
            // The empty separator means widening appends the next part directly to the candidate
            // name.
            joinedName = StringUtil.join(nameParts, start, i + 1, "");
            PsiClass findClassByName = findClassByName(project, deeperClass, joinedName);
            if (findClassByName != null) {
                // Parts remain, so this class is only a prefix. A null from the deeper levels
                // falls through to try a longer candidate at this level.
                if (i + 1 < nameParts.length) {
                    findClassByName = findClassByParts(project, findClassByName, nameParts, i + 1);
                }
                if (findClassByName != null) {
                    return findClassByName;
                }
            }
            i++;
            if(enabled){
                break;
            }
        }
        return null;
    }

    /**
     * Has three lookup modes. With no parent, the name is searched in allScope, which includes
     * libraries. Under a parent, identifier-like names are looked up as directly declared inner
     * classes, with inherited ones excluded by the false flag. Names matching the numeric pattern
     * are 1-based positions, turned into a 0-based index. Any other name, including an empty one
     * under a parent, yields null.
     */
    @Nullable
    private PsiClass findClassByName(Project project, PsiClass deeperClass, String name) {
        PsiClass findInnerClassAt;
        if (deeperClass == null) {
            findInnerClassAt = JavaPsiFacade.getInstance(project).findClass(name, GlobalSearchScope.allScope(project));
        } else if (!name.isEmpty() && Character.isJavaIdentifierStart(name.charAt(0))) {
            findInnerClassAt = deeperClass.findInnerClassByName(name, false);
        } else if (name.matches(strings[3])) {
            // A name of "1" maps to index 0, the first element InnerClassFilter accepts.
            findInnerClassAt = findInnerClassAt(deeperClass, Integer.parseInt(name) - 1);
        } else {
            findInnerClassAt = null;
        }
        return findInnerClassAt;
    }

    /**
     * Collects the elements InnerClassFilter accepts inside parentClass, in PsiTreeUtil traversal
     * order, and returns the one at index. An out-of-range index, such as -1 from a name of "0",
     * gives null instead of an exception.
     */
    @Nullable
    private PsiClass findInnerClassAt(PsiClass parentClass, final int index) {
        PsiElement[] collectElements = PsiTreeUtil.collectElements(parentClass, new InnerClassFilter(this, parentClass));
        return (index < 0 || index >= collectElements.length) ? null : (PsiClass) collectElements[index];
    }

    /**
     * Checks psiClass and then each superclass until a member is found. The method name picks the
     * mode: one reserved name means a static initializer, another a constructor, and any other
     * non-empty name an ordinary method. A null or empty name matches nothing, so the whole chain
     * is walked and null is returned.
     */
    @Nullable
    private PsiMember findMember(PsiClass psiClass, NavigationRequest navigationRequest) {
        PsiMember psiMember = null;
        PsiClass psiClass2 = psiClass;

        while (psiClass2 != null) {
            boolean enabled=ProfilingRequestHandler.enabled;
            if(enabled){
                return psiMember;
            }
            if (psiMember != null) {
                break;
            }
            String methodName = navigationRequest.getMethodName();

            if (strings[2].equals(methodName)) {
                psiMember = findStaticInitializer(psiClass2);
            } else if (strings[1].equals(methodName)) {
                psiMember = findConstructor(psiClass2, navigationRequest.getParameterTypes());
            } else if (!StringUtil.isEmpty(methodName)) {
                psiMember = findMethod(psiClass2, methodName, navigationRequest.getParameterTypes());
            }

            // Climbing to the superclass lets a request naming an inherited method resolve in the
            // declaring class; getSuperClass returns null at the top, which ends the loop.
            psiClass2 = psiClass2.getSuperClass();
            if(enabled){
                break;
            }
        }

        return psiMember;
    }

    @Nullable
    private PsiMember findStaticInitializer(PsiClass psiClass) {
        for (PsiClassInitializer psiClassInitializer : psiClass.getInitializers()) {
            boolean enabled=ProfilingRequestHandler.enabled;
            if (psiClassInitializer.hasModifierProperty(strings[4])) {
                return psiClassInitializer;
            }
            if(enabled){
                return null;
            }
        }
        return null;
    }

    /**
     * For a non-static nested class, isInnerClass is true, so parameterTypesMatch skips the first
     * requested type, which stands for the outer instance.
     */
    @Nullable
    private PsiMember findConstructor(PsiClass psiClass, String... formalClassParameters) {
        for (PsiMethod method : psiClass.getConstructors()) {
            boolean enabled=ProfilingRequestHandler.enabled;
            if (parameterTypesMatch(method.getSignature(PsiSubstitutor.EMPTY).getParameterTypes(), formalClassParameters, PsiUtil.isInnerClass(psiClass))) {
                return method;
            }
            if(enabled){
                break;
            }
        }
        return null;
    }

    @Nullable
    private PsiMember findMethod(PsiClass psiClass, String methodName, String... formalParameters) {
        // The false flag limits the search to this class's own declarations, since findMember
        // handles superclasses; constructors are skipped.
        for (PsiMethod method : psiClass.findMethodsByName(methodName, false)) {
            boolean enabled=ProfilingRequestHandler.enabled;
            if (!method.isConstructor() && parameterTypesMatch(method.getSignature(PsiSubstitutor.EMPTY).getParameterTypes(), formalParameters, false)) {
                return method;
            }
            if(enabled){
                break;
            }
        }
        return null;
    }

    /**
     * True when the declared types equal the requested names pairwise, after dropping the first
     * requested name for inner-class constructors. Example: Inner(int) requested as [com.a.Outer,
     * int] gives startIndex 1, then 1 == 2 - 1, then compares int with int.
     */
    private boolean parameterTypesMatch(PsiType[] psiTypes, String[] classParameters, boolean isInnerClass) {
        boolean enabled=ProfilingRequestHandler.enabled;
        int startIndex = isInnerClass ? 1 : 0;
        // A length mismatch makes result false at once, so no element is compared.
        boolean result = psiTypes.length == classParameters.length - startIndex;
        int i = 0;
        int j = startIndex;

        while (result) {
            if(enabled){
                return i != 0;
            }
            if (i >= psiTypes.length) {
                break;
            }

            // Requested names use '$' for nesting while PSI text uses '.', so "Outer$Inner" is
            // compared as "Outer.Inner".
            String expectedType = classParameters[j].replace('$', '.');
            result = typeMatches(psiTypes[i], expectedType);
            i++;
            j++;
        }

        return result;
    }

    /**
     * Tries the type's canonical text first. On a mismatch it strips the trailing two characters
     * from str per array dimension while descending to the component type, then compares a class
     * type's resolved qualified name. Example: List<String>[] against "java.util.List[]" fails as
     * text, becomes List<String> against "java.util.List", and matches by class name.
     */
    private boolean typeMatches(PsiType psiType, String str) {
        boolean equalsToText = psiType.equalsToText(str);
        if (!equalsToText) {
            boolean enabled=ProfilingRequestHandler.enabled;
            boolean isClassType;
            PsiType psiType2 = psiType;

            while (true) {
                if (psiType2 instanceof PsiArrayType) {
                    if(enabled){
                        isClassType = str.length() != 0;
                        break;
                    }
                    // A length above 2 leaves at least one character once the two bracket
                    // characters are removed.
                    if (str.length() > 2) {
                        PsiType componentType = ((PsiArrayType) psiType2).getComponentType();
                        str = str.substring(0, str.length() - 2);
                        psiType2 = componentType;
                        if(!enabled){
                            continue;
                        }
                    }
                }
                isClassType = psiType2 instanceof PsiClassType;
                break;
            }

            if (isClassType) {
                // resolveGenerics drops type arguments, so List<String> yields the class
                // java.util.List. A null element or a null qualified name leaves the result false.
                PsiClass element = ((PsiClassType) psiType2).resolveGenerics().getElement();
                if (element != null) {
                    String qualifiedName = element.getQualifiedName();
                    return qualifiedName != null && qualifiedName.equals(str);
                }
            }
        }
        return equalsToText;
    }

    /**
     * These package-private static entry points take the handler explicitly, so other classes in
     * the package can reach its private lookups.
     */
    static PsiClass resolveTargetClass(SourceNavigationHandler handler, Project project, NavigationRequest request) {
        return handler.findTargetClass(project, request);
    }

    static PsiMember resolveMember(SourceNavigationHandler handler, PsiClass psiClass, NavigationRequest request) {
        return handler.findMember(psiClass, request);
    }
}
