package layout.router;

import java.util.StringTokenizer;

/**
 * Splits the text of a modules file for the {@link PropertyParser}: the tag characters
 * {@code < > = "} and each white-space character come as tokens of their own, between them the
 * words.
 */
public class Tokenizer extends StringTokenizer {

    public static final String DELIMITERS = "<>=\" \t\n\r\f";

    public Tokenizer(String text) {
        // Passing true returns the delimiters as tokens, so the parser sees tag marks, quotes and
        // blanks.
        super(text, DELIMITERS, true);
    }
}
