/*
 * Reads tag-like text from a Tokenizer by comparing single tokens against "<", ">", "=", a double
 * quote and whitespace tokens. parseSection and parseContent move forward to a "<" followed by a
 * given name; parseTag takes the next tag's name. All three read the attributes or quoted pairs
 * that follow, until ">". Every method moves the same tokenizer forward, so the order of calls
 * decides what each one sees. Exceptions from nextToken are swallowed, and the previous token
 * value is kept.
 */
package layout.router;

import java.util.Properties;

class PropertyParser {

  static private int LOG_LEVEL = 5;

  public static Properties parseSection(Tokenizer tokenizer, String name) {
    String token = "";
    // Each outer pass skips to a "<" token and takes the next token as a candidate name. For
    // tokens <, a, >, <, b and name b, a is rejected, the scan skips to the second <, and b
    // matches.
    while (tokenizer.hasMoreTokens() && !token.equals(name)) {
      while (tokenizer.hasMoreTokens() && !token.equals("<")) {
        try {
          token = tokenizer.nextToken();
        } catch (Exception e) {
        }
      }
      try {
        token = tokenizer.nextToken();
      } catch (Exception e) {
      }
    }
    // If the tokens run out before the name is found, the result is null.
    boolean found = token.equals(name);
    if (found) {
      Properties attributes = new Properties();
      parseAttributes(tokenizer, attributes);
      return attributes;
    }
    return null;
  }

  public static String parseContent(Tokenizer tokenizer, String name) {
    String token = "";
    StringBuffer buffer = new StringBuffer();
    // Same scan as parseSection, but every skipped token except "<" and the matched name is
    // appended. For tokens x, y, <, end and name end, the text is "xy".
    while (tokenizer.hasMoreTokens() && !token.equals(name)) {
      while (tokenizer.hasMoreTokens() && !token.equals("<")) {
        try {
          token = tokenizer.nextToken();
        } catch (Exception e) {
        }
        if (!token.equals("<")) {
          buffer.append(token);
        }
      }
      try {
        token = tokenizer.nextToken();
      } catch (Exception e) {
      }
      if (!token.equals(name)) {
        buffer.append(token);
      }
    }
    boolean found = token.equals(name);
    if (!found)
      return null;
    if (found) {
      String optVal = "";
      Properties options = new Properties();
      // Reads quoted key and value pairs after the name, moving the tokenizer on; parseQuoted
      // returns null when it meets ">" before an opening quote, which ends the loop. Only the
      // buffer text is returned.
      while (optVal != null) {
        optVal = parseQuoted(tokenizer);
        if (optVal == null)
          break;
        while (tokenizer.hasMoreTokens() && !token.equals("=")) {
          try {
            token = tokenizer.nextToken();
          } catch (Exception e) {
          }
        }
        String quote = parseQuoted(tokenizer);
        options.setProperty(optVal, quote);
      }
    }
    return buffer.toString();
  }

  public static String parseTag(Tokenizer tokenizer, Properties attributes) {
    String token = "";
    String tag = "";
    while (tokenizer.hasMoreTokens() && !token.equals("<")) {
      try {
        token = tokenizer.nextToken();
      } catch (Exception e) {
      }
    }
    // A "<" with nothing after it gives null and leaves the attributes untouched.
    if (!tokenizer.hasMoreTokens())
      return null;
    try {
      tag = tokenizer.nextToken();
    } catch (Exception e) {
    }
    // Attributes go into the caller's Properties, and equal keys overwrite earlier entries.
    parseAttributes(tokenizer, attributes);
    return tag;
  }

  private static void parseAttributes(Tokenizer tokenizer, Properties attributes) {
    String token, key, value;
    token = "";
    while (tokenizer.hasMoreTokens()) {
      // Starting from a whitespace value forces the skip loop to read at least one new token.
      token = "\n";
      while (tokenizer.hasMoreTokens()) {
        boolean skipable = token.equals("\t") || token.equals("\n") || token.equals("\r") || token.equals(" ")
            || token.equals("\f");
        if (skipable) {
          try {
            token = tokenizer.nextToken();
          } catch (Exception e) {
          }
        } else
          break;
      }
      boolean isTagend = token.equals(">");
      if (isTagend)
        break;
      // For tokens space, id, =, ", n1, ", > the key is id, the scan stops at =, parseQuoted
      // returns n1, and the next pass stops at >.
      key = token;
      if (!tokenizer.hasMoreTokens())
        break;
      while (tokenizer.hasMoreTokens()) {
        boolean isEqual = token.equals("=");
        boolean isTagEnd = token.equals(">");
        if (!isEqual && !isTagEnd) {
          try {
            token = tokenizer.nextToken();
          } catch (Exception e) {
          }
        } else
          break;
      }
      // A key followed directly by ">", as in a bare flag, is dropped without a property.
      isTagend = token.equals(">");
      if (isTagend) {
        break;
      }
      value = parseQuoted(tokenizer);
      attributes.setProperty(key, value);
    }
  }

  private static String parseQuoted(Tokenizer tokenizer) {
    String token = "";
    String result = "";
    boolean quoted = false;
    while (tokenizer.hasMoreTokens()) {
      // Tests the token read on the previous pass; the first test sees "" and so always reads at
      // least one token.
      quoted |= token.equals("\"");
      if (quoted)
        break;
      try {
        token = tokenizer.nextToken();
        if (token.equals(">"))
          return null;
      } catch (Exception e) {
      }
    }
    // Collects tokens up to the closing quote and joins them with no separator. If the tokens run
    // out first, the partial text is returned.
    token = "";
    boolean loopy = true;
    while (loopy && tokenizer.hasMoreTokens()) {
      loopy = !token.equals("\"");
      if (loopy) {
        try {
          token = tokenizer.nextToken();
          boolean end = token.equals("\"");
          if (!end) {
            result = result + token;
          }
        } catch (Exception e) {
        }
      }
    }
    return result;
  }
}

/* vim:set et sts=2: */
