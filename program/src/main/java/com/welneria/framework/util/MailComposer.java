package com.welneria.framework.util;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Opens a new message in the user's mail program.
 */
public class MailComposer {
    public static void compose(String address, String subject, String body) throws IOException {
        Desktop.getDesktop().mail(URI.create("mailto:" + address + "?subject=" + encode(subject) + "&body=" + encode(body)));
    }

    private static String encode(String text) {
        // URLEncoder writes a space as "+", which a mailto URI does not read as a space, so it is
        // replaced with "%20".
        return URLEncoder.encode(text, StandardCharsets.UTF_8).replace("+", "%20");
    }
}
