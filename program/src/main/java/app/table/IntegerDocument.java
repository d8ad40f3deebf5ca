package app.table;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/** The document of integer fields: it takes only digits and signs, any text when lenient. */
public class IntegerDocument extends PlainDocument {

    /**
     * When true, insertString takes any text, so text set from code is not filtered.
     */
    private boolean lenient;

    public void setLenient(boolean lenient) {
        this.lenient = lenient;
    }

    public void insertString(int offset, String text, AttributeSet attributes) throws BadLocationException {
        // Characters are checked one by one, not their position, so "1-2+" passes. A rejected
        // insert leaves the text unchanged and raises no error.
        if (lenient || text == null || text.chars().allMatch(this::accepts)) {
            super.insertString(offset, text, attributes);
        }
    }

    /** Whether the character may stand in the text when the document is not lenient. */
    protected boolean accepts(int c) {
        return Character.isDigit(c) || c == '-' || c == '+';
    }
}
