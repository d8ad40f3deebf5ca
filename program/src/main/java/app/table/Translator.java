package app.table;

import javax.swing.JButton;

/** Gives the texts that option editors show for their keys (item names, button keys). */
public interface Translator {

    /** The text for the key; the key itself where there is none. */
    String translate(String key);

    /** A button labelled with the key's text. */
    default JButton createButton(String key) {
        // The key's translation becomes the button text.
        return new JButton(translate(key));
    }
}
