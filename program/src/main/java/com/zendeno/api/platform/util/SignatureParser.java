package com.zendeno.api.platform.util;

/**
 * Turns JVM descriptors into Java notation: {@code (I[Ljava/lang/String;)V} into
 * {@code int, java.lang.String[]}. Class names may be written with slashes or dots.
 */
public class SignatureParser {

    private SignatureParser() {
    }

    /**
     * The parameter types of a method descriptor, separated by ", ".
     */
    public static String getVerbose(String descriptor) {
        return getVerbose(descriptor, true);
    }

    /**
     * @param method true for a method descriptor, whose parameter types are given; false for the
     *               descriptor of one type
     */
    public static String getVerbose(String descriptor, boolean method) {
        StringBuilder builder = new StringBuilder();
        // For a method, parsing starts after '('; without '(' indexOf gives -1 and parsing starts
        // at 0.
        int index = method ? descriptor.indexOf('(') + 1 : 0;
        // A type descriptor, or a method one without ')', is read to the end: "(I[J)V" stops at
        // index 4 and gives "int, long[]".
        int end = method ? descriptor.indexOf(')') : -1;
        if (end < 0) {
            end = descriptor.length();
        }
        while (index < end) {
            if (builder.length() > 0) {
                builder.append(", ");
            }
            index = appendType(builder, descriptor, index);
        }
        return builder.toString();
    }

    /**
     * The parameter types of a method descriptor in parentheses.
     */
    public static String getVerboseArguments(String descriptor) {
        // An empty parameter list gives "()".
        return "(" + getVerbose(descriptor) + ")";
    }

    private static int appendType(StringBuilder builder, String descriptor, int index) {
        int dimensions = 0;
        // Counts leading '[' and appends one "[]" per dimension after the element type: "[[I"
        // gives "int[][]".
        while (descriptor.charAt(index) == '[') {
            dimensions++;
            index++;
        }
        char tag = descriptor.charAt(index++);
        if (tag == 'L') {
            // Without a closing ';' indexOf returns -1 and substring throws
            // StringIndexOutOfBoundsException.
            int end = descriptor.indexOf(';', index);
            // Slashes become dots and dots stay, so both spellings give the same name.
            builder.append(descriptor.substring(index, end).replace('/', '.'));
            index = end + 1;
        } else {
            builder.append(primitiveName(tag, descriptor));
        }
        for (int i = 0; i < dimensions; i++) {
            builder.append("[]");
        }
        return index;
    }

    private static String primitiveName(char tag, String descriptor) {
        switch (tag) {
            case 'B': return "byte";
            case 'C': return "char";
            case 'D': return "double";
            case 'F': return "float";
            case 'I': return "int";
            case 'J': return "long";
            case 'S': return "short";
            case 'Z': return "boolean";
            // 'V' is accepted in any position, so a return type also parses when method is false.
            case 'V': return "void";
            // Any other tag throws IllegalArgumentException naming the whole descriptor.
            default: throw new IllegalArgumentException("not a descriptor: " + descriptor);
        }
    }
}
