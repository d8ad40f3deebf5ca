/*
 * Handles a navigation request from the profiler by finding the session for the request's
 * profiling id and using that session's project. Inside a read action it resolves the class from
 * the package and class name. When the dotted name fails it retries by splitting nested parts. It
 * then searches the class and each superclass for the requested initializer, constructor or
 * method. It navigates to that member, or falls back to the class itself.
 */
package com.zendeno.integrations.idea.base;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.pom.Navigatable;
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

/**
 * The handler for {@link NavigationRequest navigation requests} from ZendeNo that uses the Java Program Structure Interface (PSI).
 */
class PsiNavigationHandler implements NavigationHandler {
  /**
   * Maps the request's profiling id to a session; without a matching session no PSI lookup is
   * done.
   */
  private final SessionManager sessionManager;

  /**
   * Filled once by the static initializer at class load, so every method below can index it.
   * Indexes 0 to 4 are used.
   */
  private static final String[] strings;

  PsiNavigationHandler(SessionManager sessionManager) {
    this.sessionManager = sessionManager;
  }

  boolean isEnabled() {
    return true;
  }

  @Override
  public boolean navigateTo(NavigationRequest navigationRequest) {
    // A null session short-circuits to false before any read action is started.
    ProfilingSession session = this.sessionManager.getSession(navigationRequest.getProfilingRequestId());
    return session != null && navigateInReadAction(session.getProject(), navigationRequest);
  }

  private boolean navigateInReadAction(final Project project, final NavigationRequest navigationRequest) {
    // PSI may only be read under read access; the Boolean computed inside is returned directly as
    // the navigation result.
    return ApplicationManager.getApplication().runReadAction(new Computable<Boolean>() {
      @Override
      public Boolean compute() {
        PsiClass psiClass = findClassForRequest(project, navigationRequest);
        if (psiClass == null) {
          return false;
        }
        // The member is null when the method name is empty or nothing matches; navigation then
        // falls back to the class.
        PsiMember psiMember = findMemberForRequest(psiClass, navigationRequest);
        if (psiMember instanceof Navigatable) {
          ((Navigatable) psiMember).navigate(true);
          return true;
        } else if ((psiMember instanceof Navigatable) || (psiClass.canNavigate())) {
          psiClass.navigate(true);
          return true;
        }
        return false;
      }
    });
  }

  private PsiClass findClassForRequest(Project project, NavigationRequest navigationRequest) {
    String className = navigationRequest.getClassName();
    // For example, package "a.b" and class "Outer$Inner" give "a.b.Outer$Inner", which is first
    // looked up as "a.b.Outer.Inner".
    if (!StringUtil.isEmpty(navigationRequest.getPackageName())) {
      className = navigationRequest.getPackageName() + '.' + className;
    }
    PsiClass psiClass = findClassByName(project, null, className.replace('$', '.'));
    // The part-by-part search is only tried for names that contain '$'. Names without it are left
    // unresolved.
    if ((psiClass == null) && (className.indexOf('$') >= 0)) {
      psiClass = findNestedClass(project, null, className.split(strings[1]), 0);
    }
    return psiClass;
  }

  @Nullable
  private PsiClass findNestedClass(Project project, PsiClass psiClass, String[] parts, int i) {
    // Joins parts i..j with no separator, widening j until a class resolves, then recurses on the
    // remaining parts under that class. If the deeper search fails, the loop keeps widening, so a
    // wrong early match is backtracked.
    for (int j = i; j < parts.length; j++) {
      PsiClass inner = findClassByName(project, psiClass, StringUtil.join(parts, i, j + 1, ""));
      if (inner != null) {
        if (j + 1 < parts.length) {
          inner = findNestedClass(project, inner, parts, j + 1);
        }
        if (inner != null) {
          return inner;
        }
      }
    }
    return null;
  }

  @Nullable
  private PsiClass findClassByName(Project project, PsiClass psiClass, String className) {
    PsiClass inner;
    if (psiClass == null) {
      // With no enclosing class the joined text is looked up as a top-level qualified name across
      // all project and library scopes.
      inner = JavaPsiFacade.getInstance(project).findClass(className, GlobalSearchScope.allScope(project));
    } else {
      // A part starting like an identifier is looked up as a directly declared inner class; the
      // false flag skips inner classes inherited from base classes.
      if (!className.isEmpty() && Character.isJavaIdentifierStart(className.charAt(0))) {
        inner = psiClass.findInnerClassByName(className, false);
      } else if (className.matches(strings[0])) {
        // Parts matching strings[0] are parsed as a one-based position, so "1" selects index 0.
        inner = findClassByIndex(psiClass, Integer.parseInt(className) - 1);
      } else inner = null;
    }
    return inner;
  }


  @Nullable
  private PsiClass findClassByIndex(PsiClass psiClass, int index) {
    // Inner classes are collected in PSI tree order through InnerClassFilter. A position of 0
    // becomes -1 and, like any index past the end, yields null.
    PsiElement[] innerClasses = PsiTreeUtil.collectElements(psiClass, new InnerClassFilter(this, psiClass));
    if ((index >= 0) && (index < innerClasses.length)) {
      return (PsiClass) innerClasses[index];
    }
    return null;
  }

  @Nullable
  private PsiMember findMemberForRequest(PsiClass psiClass, NavigationRequest navigationRequest) {
    PsiMember member = null;

    PsiClass current = psiClass;
    // Walks up the superclass chain and stops at the first level that yields a member, or when
    // getSuperClass returns null at the root.
    while (current != null) {
      if (member != null) break;
      String methodName = navigationRequest.getMethodName();
      // strings[3] selects the initializer and strings[4] a constructor. Any other non-empty name
      // is treated as a method. An empty name matches nothing at any level.
      if (strings[3].equals(methodName)) {
        member = findInitializer(current);
      } else if (strings[4].equals(methodName)) {
        member = findConstructor(current, navigationRequest.getParameterTypes());
      } else if (!StringUtil.isEmpty(methodName)) {
        member = findMethod(current, methodName, navigationRequest.getParameterTypes());
      }

      current = current.getSuperClass();
    }

    return member;
  }

  @Nullable
  private PsiMember findInitializer(PsiClass psiClass) {
    for (PsiClassInitializer initializer : psiClass.getInitializers()) {
      // Returns the first initializer carrying the modifier named by strings[2], in declaration
      // order.
      if (initializer.hasModifierProperty(strings[2])) {
        return initializer;
      }
    }
    return null;
  }

  @Nullable
  private PsiMember findConstructor(PsiClass psiClass, String... parameterTypes) {
    for (PsiMethod constructor : psiClass.getConstructors()) {
      PsiType[] parameterPsiTypes = constructor.getSignature(PsiSubstitutor.EMPTY).getParameterTypes();
      // Inner classes are flagged so the leading outer-instance entry in the request's type list
      // is skipped.
      if (parameterTypesMatch(parameterPsiTypes, parameterTypes, PsiUtil.isInnerClass(psiClass))) {
        return constructor;
      }
    }
    return null;
  }

  @Nullable
  private PsiMember findMethod(PsiClass psiClass, String methodName, String... parameterTypes) {
    // Only methods declared in this class are searched, because the caller's loop handles
    // superclasses.
    for (PsiMethod method : psiClass.findMethodsByName(methodName, false)) {
      if (!method.isConstructor()) {
        PsiType[] parameterPsiTypes = method.getSignature(PsiSubstitutor.EMPTY).getParameterTypes();
        if (parameterTypesMatch(parameterPsiTypes, parameterTypes, false)) {
          return method;
        }
      }
    }
    return null;
  }


  private boolean parameterTypesMatch(PsiType[] parameterPsiTypes, String[] parameterTypes, boolean innerClass) {
    boolean typesMatch = true;
    // constructors of inner classes carry the outer instance as an extra first parameter
    int shift = innerClass ? 1 : 0;
    // For example, an inner-class constructor declaring one parameter matches a request listing
    // two types: 1 equals 2 - 1, and the declared parameter is compared with request entry 1.
    if (parameterPsiTypes.length != parameterTypes.length - shift) {
      typesMatch = false;
    } else {
      for (int i = 0; (typesMatch) && (i < parameterPsiTypes.length); i++) {
        // '$' becomes '.' so that nested class names line up with PSI's canonical text.
        typesMatch = typeMatches(parameterPsiTypes[i], parameterTypes[(i + shift)].replace('$', '.'));
      }
    }
    return typesMatch;
  }

  private boolean typeMatches(PsiType psiType, String className) {
    PsiType resolved = psiType;
    String canonicalText = className;
    // A direct textual match is tried first; the array and qualified-name checks run only when it
    // fails.
    boolean matches = psiType.equalsToText(className);
    if (!matches) {
      // strip one array dimension from both the type and the text per iteration
      while ((resolved instanceof PsiArrayType) && (canonicalText.length() > 2)) {
        resolved = ((PsiArrayType) resolved).getComponentType();
        canonicalText = canonicalText.substring(0, canonicalText.length() - 2);
      }
      if (resolved instanceof PsiClassType) {
        // The comparison uses the resolved class's qualified name. Classes without one, such as
        // anonymous or local classes, never match here.
        PsiClass psiClass = ((PsiClassType) resolved).resolveGenerics().getElement();
        if (psiClass != null) {
          String qualifiedName = psiClass.getQualifiedName();
          matches = (qualifiedName != null) && (qualifiedName.equals(canonicalText));
        }
      }
    }
    return matches;
  }

  // Decodes an obfuscated string constant.
  private static String decode(String encoded) {
    char[] chars = encoded.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      // The key cycles with the character position modulo 5, so positions 0, 5, 10 and so on share
      // a key. Applying XOR with the same key sequence again restores the input.
      switch (i % 5) {
        case 0:
          key = 107;
          break;
        case 1:
          key = 56;
          break;
        case 2:
          key = 115;
          break;
        case 3:
          key = 33;
          break;
        default:
          key = 22;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    // Interning makes equal results share one String instance.
    return new String(chars).intern();
  }

  static {
    strings = new String[] {decode(""), decode(""), decode(""), decode(""), decode("")};
  }
}
