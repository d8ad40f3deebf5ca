package graphml.io;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** Base64 text for binary data in a document; decoding skips line breaks and other whitespace. */
public final class Base64Codec {

    private Base64Codec() {
    }

    public static String encode(byte[] data) {
        // The MIME encoder breaks lines every 76 characters with CRLF, which decode accepts.
        return Base64.getMimeEncoder().encodeToString(data);
    }

    public static byte[] decode(String text) {
        // The MIME decoder ignores characters outside the Base64 alphabet, such as those line
        // breaks.
        return Base64.getMimeDecoder().decode(text.getBytes(StandardCharsets.US_ASCII));
    }
}
