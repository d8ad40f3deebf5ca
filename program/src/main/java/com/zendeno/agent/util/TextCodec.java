package com.zendeno.agent.util;

import java.util.Base64;

/**
 * Decodes binary data that the configuration carries as text (Base64, line breaks allowed).
 */
public class TextCodec {

    private TextCodec() {
    }

    /**
     * @return the decoded bytes, or null if the text is not valid Base64
     */
    public static byte[] decode(String text) {
        try {
            // The MIME decoder skips line breaks and any other characters outside the Base64
            // alphabet.
            return Base64.getMimeDecoder().decode(text);
        } catch (IllegalArgumentException e) {
            // Bad padding and similar errors give null instead of an exception.
            return null;
        }
    }
}
