package graphml.io;

/**
 * Writes a name with every character other than a letter, digit, '.', '_', '-' or '$' as '%'
 * and four hex digits, so that it can stand in an attribute or an element name part;
 * decodeName is its inverse.
 */
public final class NameEncoder {

    private NameEncoder() {
    }

    public static String encodeName(String name) {
        StringBuilder sb = new StringBuilder(name.length());
        for (char c : name.toCharArray()) {
            // Character.isLetterOrDigit also keeps non-ASCII letters and digits as they are.
            if (Character.isLetterOrDigit(c) || ".-_$".indexOf(c) >= 0) {
                sb.append(c);
            } else {
                // '%' is encoded too, as %0025, so decoding is unambiguous; for example, a space
                // becomes %0020.
                sb.append('%').append(String.format("%04x", (int) c));
            }
        }
        return sb.toString();
    }

    public static String decodeName(String name) {
        StringBuilder sb = new StringBuilder(name.length());
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            // A '%' without four characters after it is copied as it is.
            if (c == '%' && i + 4 < name.length()) {
                // The four hex digits give the char code; for example, %0041 decodes to 'A'.
                sb.append((char) Integer.parseInt(name.substring(i + 1, i + 5), 16));
                i += 4;
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
