package com.zendeno.frontend.detail;

import com.welneria.framework.gui.StyledLabelUtil;
import com.welneria.framework.gui.hyperlink.HyperlinkPart;
import com.zendeno.core.model.ClassDescriptor;
import com.zendeno.core.model.MethodInfo;
import com.zendeno.core.settings.profiling.ElementType;
import com.zendeno.frontend.base.DialogHost;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes the name of a method, class or package as the views show it: a method as
 * "package.Class.method(signature)" (the package left out without full names, the signature
 * without signatures), a class by its name, a package by the part of the class name before the
 * last dot, a line number after it where one is known, HTML-escaped where asked.
 */
public final class MethodFormat {

    /** How a name is written. */
    public static class Options {
        private ElementType kind = ElementType.METHOD;
        private boolean fullNames = true;
        private boolean signatures;
        private boolean returnType = true;
        private boolean lineNumbers;
        private boolean html;
        private String separator = ".";

        public Options kind(ElementType kind) {
            this.kind = kind;
            return this;
        }

        public Options setFullNames(boolean fullNames) {
            this.fullNames = fullNames;
            return this;
        }

        public Options setFullName(boolean fullName) {
            return setFullNames(fullName);
        }

        public Options setSignatures(boolean signatures) {
            this.signatures = signatures;
            return this;
        }

        /** The call graph's name of {@link #setSignatures}: the arguments written after the method name. */
        public Options setArguments(boolean arguments) {
            return setSignatures(arguments);
        }

        public boolean isArguments() {
            return signatures;
        }

        /** Whether the signature keeps the return type after its arguments. */
        public Options setReturnType(boolean returnType) {
            this.returnType = returnType;
            return this;
        }

        public Options setLineNumbers(boolean lineNumbers) {
            this.lineNumbers = lineNumbers;
            return this;
        }

        public Options setHtml(boolean html) {
            this.html = html;
            return this;
        }

        public Options setSeparator(String separator) {
            this.separator = separator;
            return this;
        }

        public Options separator(String separator) {
            return setSeparator(separator);
        }

        /** An independent copy, to change for one use. */
        public Options copy() {
            // Changing the copy leaves the shared options unchanged.
            Options copy = new Options();
            copy.kind = kind;
            copy.fullNames = fullNames;
            copy.signatures = signatures;
            copy.returnType = returnType;
            copy.lineNumbers = lineNumbers;
            copy.html = html;
            copy.separator = separator;
            return copy;
        }

        public ElementType getKind() {
            return kind;
        }
    }

    private MethodFormat() {
    }

    /** The class name without its package. */
    public static String simpleName(String className) {
        int dot = className.lastIndexOf('.');
        // "a.b.C" gives "C". A name without a dot is returned whole.
        return dot < 0 ? className : className.substring(dot + 1);
    }

    /** The package of a class name, "<default>" for none. */
    public static String packageName(String className) {
        int dot = className.lastIndexOf('.');
        // "a.b.C" gives "a.b". A name without a dot is in the default package.
        return dot < 0 ? "<default>" : className.substring(0, dot);
    }

    private static void text(StringBuilder sb, String text, boolean html) {
        if (html) {
            // "&" is replaced first so that the entities made for "<" and ">" are not escaped
            // again, e.g. "a<b>&" becomes "a&lt;b&gt;&amp;". Quotes are not escaped.
            sb.append(text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
        } else {
            sb.append(text);
        }
    }

    /**
     * Appends the element and returns the parts written (class, then method), which a following
     * link continues.
     */
    public static List<String> appendMethod(StringBuilder sb, ClassDescriptor cls, MethodInfo method, int lineNumber,
                                            ElementType kind, boolean fullNames, boolean signature, Object context) {
        // Line numbers are shown exactly when one is given, i.e. greater than zero.
        Options options = new Options().kind(kind).setFullNames(fullNames).setSignatures(signature).setLineNumbers(lineNumber > 0);
        return write(options, sb, cls, method, lineNumber);
    }

    /**
     * Appends the element of a node's label; returns the label's link parts so far, none: a method
     * name is no link (a following {@link #appendLink} adds one).
     */
    public static List<HyperlinkPart> appendMethod(StringBuilder sb, ClassDescriptor cls, MethodInfo method, short lineNumber,
                                            ElementType kind, boolean fullNames, boolean signature, Object context,
                                            boolean html, boolean lineNumbers, boolean packages, List<HyperlinkPart> oldParts) {
        // Full names are written only when both fullNames and packages are set.
        Options options = new Options().kind(kind).setFullNames(fullNames && packages).setSignatures(signature)
                .setHtml(html).setLineNumbers(lineNumbers);
        write(options, sb, cls, method, lineNumber);
        // The returned list is always new and empty, whatever was written.
        return new ArrayList<HyperlinkPart>();
    }

    public static List<String> appendMethodDetailed(StringBuilder sb, Object cls, MethodInfo method, int lineNumber,
                                                    ElementType kind, boolean fullNames, boolean signature, Object context,
                                                    boolean html, boolean lineNumbers, boolean packages, Object extra) {
        // The descriptor is taken from cls when it is one, else from the method. With neither, the
        // name is written as "<unknown class>".
        ClassDescriptor descriptor = cls instanceof ClassDescriptor ? (ClassDescriptor) cls : method == null ? null : method.getClassDescriptor();
        Options options = new Options().kind(kind).setFullNames(fullNames && packages).setSignatures(signature)
                .setHtml(html).setLineNumbers(lineNumbers);
        return write(options, sb, descriptor, method, lineNumber);
    }

    public static void format(Options options, StringBuilder sb, ClassDescriptor cls, MethodInfo method, int lineNumber, Object context) {
        write(options, sb, cls, method, lineNumber);
    }

    /** Writes a method under a name of its own, such as a display name. */
    public static void append(Options options, StringBuilder sb, Object name, MethodInfo method, int lineNumber, Object context) {
        if (name != null) {
            text(sb, name.toString(), options.html);
            // A given name is escaped like any other text. The line number follows it only when
            // asked for and positive.
            if (options.lineNumbers && lineNumber > 0) {
                sb.append(':').append(lineNumber);
            }
        } else {
            write(options, sb, method == null ? null : method.getClassDescriptor(), method, lineNumber);
        }
    }

    /** A class or object name, with a size in bold where sizes are shown. */
    public static void appendName(StringBuilder sb, Object name, boolean html) {
        text(sb, String.valueOf(name), html);
    }

    /**
     * A link to an execution site in a node's styled label, after the link parts written before;
     * returns the parts now written. The part of the old label at this link's place is kept where it
     * is the same link. Without html the site's name is plain text and no part.
     */
    public static List<HyperlinkPart> appendLink(StringBuilder sb, JumpToSiteAction action, List<HyperlinkPart> parts, boolean html,
                                          boolean packages, List<HyperlinkPart> oldParts) {
        // The caller's list is copied, never changed. A null list counts as empty.
        List<HyperlinkPart> result = new ArrayList<HyperlinkPart>(parts == null ? new ArrayList<HyperlinkPart>() : parts);
        if (!html) {
            // Without html the action's name is appended as is, unescaped. A null name writes
            // "null".
            sb.append(String.valueOf(action.getValue(javax.swing.Action.NAME)));
            return result;
        }
        int index = result.size();
        // Only the old part at the same index is passed on, as a one-element view of oldParts. It
        // is null when the old label had fewer parts.
        List<HyperlinkPart> previous = oldParts != null && index < oldParts.size() ? oldParts.subList(index, index + 1) : null;
        result.addAll(StyledLabelUtil.createHyperlinkParts(sb, previous, action));
        return result;
    }

    private static List<String> write(Options options, StringBuilder sb, ClassDescriptor cls, MethodInfo method, int lineNumber) {
        List<String> parts = new ArrayList<String>();
        // The descriptor's name wins over the method's class name.
        String className = cls != null ? cls.getName() : method != null ? method.getClassName() : null;
        if (className == null) {
            className = "<unknown class>";
        }
        // A null kind is written as a method.
        switch (options.kind == null ? ElementType.METHOD : options.kind) {
            case PACKAGE:
                text(sb, packageName(className), options.html);
                // The parts list gets the unescaped name even when the text is written as HTML.
                parts.add(packageName(className));
                return parts;
            case CLASS:
            case J2EE_COMPONENTS:
                // J2EE components are written like classes, by class name alone.
                String name = options.fullNames ? className : simpleName(className);
                text(sb, name, options.html);
                parts.add(name);
                return parts;
            default:
                String owner = options.fullNames ? className : simpleName(className);
                text(sb, owner, options.html);
                parts.add(owner);
                if (method != null) {
                    sb.append(options.separator);
                    text(sb, method.getMethodName(), options.html);
                    if (options.signatures && method.getMethodSignature() != null) {
                        String signature = method.getMethodSignature();
                        // The last ')' ends the arguments. With the return type off, "(I)V"
                        // becomes "(I)". A signature without ')' is written whole.
                        int end = signature.lastIndexOf(')');
                        if (!options.returnType && end >= 0) {
                            signature = signature.substring(0, end + 1);
                        }
                        text(sb, signature, options.html);
                    }
                    parts.add(method.getMethodName());
                }
                // The line number is added even without a method, e.g. "Foo:42" for a class and
                // method that are unknown. Zero and negative numbers are never written.
                if (options.lineNumbers && lineNumber > 0) {
                    sb.append(':').append(lineNumber);
                }
                return parts;
        }
    }

    /** The host-independent form: the method as a plain text. */
    public static String toText(MethodInfo method, DialogHost host) {
        StringBuilder sb = new StringBuilder();
        // Uses the default options: full names, no signature, no HTML, and "." between class and
        // method, e.g. "com.a.Foo.bar". The -1 keeps the line number out. The method must not be
        // null.
        write(new Options(), sb, method.getClassDescriptor(), method, -1);
        return sb.toString();
    }
}
