package com.dorsavik.util;

/**
 * Encoding of text for HTML pages and file names. Every method gives null back for null.
 */
public class EncodeUtil {

   /**
    * Encodes the characters that HTML reads as markup: &amp; &lt; &gt; &quot; and '.
    */
   public static String htmlEncode(String str) {
      if (str == null) {
         return null;
      }
      // The extra 16 leaves room for a few expansions; one '"' grows to the six characters
      // "&quot;".
      StringBuilder buf = new StringBuilder(str.length() + 16);
      for (int i = 0; i < str.length(); i++) {
         appendEncoded(buf, str.charAt(i));
      }
      return buf.toString();
   }

   /**
    * Like {@link #htmlEncode(String)}, but an '&amp;' that already starts an entity (&amp;amp;,
    * &amp;#39; ...) is kept, so encoded text is not encoded twice.
    */
   public static String encodeHTMLSensitiveChar(String str) {
      if (str == null) {
         return null;
      }
      StringBuilder buf = new StringBuilder(str.length() + 16);
      for (int i = 0; i < str.length(); i++) {
         char c = str.charAt(i);
         // "a &amp; b & c" becomes "a &amp; b &amp; c": the first '&' starts an entity and is
         // kept, the second does not.
         if (c == '&' && entityEnd(str, i) > 0) {
            buf.append(c);
         } else {
            appendEncoded(buf, c);
         }
      }
      return buf.toString();
   }

   /**
    * Encodes text that came from a user before it is written into a page.
    */
   public static String encodeInput(String str) {
      return htmlEncode(str);
   }

   /**
    * Turns the named entities that {@link #htmlEncode(String)} writes, &amp;nbsp; and numeric
    * entities back into characters; anything else is kept as it is.
    */
   public static String htmlDecode(String str) {
      // With no '&' there is nothing to decode, and the same string is returned.
      if (str == null || str.indexOf('&') < 0) {
         return str;
      }
      StringBuilder buf = new StringBuilder(str.length());
      int i = 0;
      while (i < str.length()) {
         char c = str.charAt(i);
         int end = c == '&' ? entityEnd(str, i) : -1;
         // A well-formed but unknown name such as "&copy;" decodes to null, so its '&' is copied
         // and the rest follows as plain text.
         String decoded = end > 0 ? decodeEntity(str.substring(i + 1, end)) : null;
         if (decoded != null) {
            buf.append(decoded);
            // Skips past the ';'; "&lt;b" gives "<b".
            i = end + 1;
         } else {
            buf.append(c);
            i++;
         }
      }
      return buf.toString();
   }

   /**
    * Replaces each character that is neither a letter, a digit, '.', '-' nor '_' with '_', so the
    * text can serve as a file name: "a b" gives "a_b".
    */
   public static String specialcharToUnderscore(String str) {
      if (str == null) {
         return null;
      }
      StringBuilder buf = new StringBuilder(str.length());
      for (int i = 0; i < str.length(); i++) {
         char c = str.charAt(i);
         // isLetterOrDigit also accepts non-ASCII letters such as 'é', which are kept.
         buf.append(Character.isLetterOrDigit(c) || c == '.' || c == '-' || c == '_' ? c : '_');
      }
      return buf.toString();
   }

   private static void appendEncoded(StringBuilder buf, char c) {
      switch (c) {
      case '&':
         buf.append("&amp;");
         break;
      case '<':
         buf.append("&lt;");
         break;
      case '>':
         buf.append("&gt;");
         break;
      case '"':
         buf.append("&quot;");
         break;
      case '\'':
         buf.append("&#39;");
         break;
      default:
         buf.append(c);
      }
   }

   /** @return the index of the ';' that ends an entity starting at start, or -1. */
   private static int entityEnd(String str, int start) {
      int end = str.indexOf(';', start + 1);
      // The name is at most 9 characters, so a ';' far away is not taken as an entity end. This
      // also bounds numbers: "#" plus 8 digits is at most 99999999, and "#x" plus 7 hex digits at
      // most 0xFFFFFFF, so parseInt cannot overflow.
      if (end < 0 || end - start > 10) {
         return -1;
      }
      String name = str.substring(start + 1, end);
      return name.matches("#[0-9]+|#[xX][0-9a-fA-F]+|[a-zA-Z]+") ? end : -1;
   }

   private static String decodeEntity(String name) {
      if (name.equals("amp")) return "&";
      if (name.equals("lt")) return "<";
      if (name.equals("gt")) return ">";
      if (name.equals("quot")) return "\"";
      if (name.equals("apos")) return "'";
      if (name.equals("nbsp")) return "\u00a0";
      if (name.startsWith("#x") || name.startsWith("#X")) {
         // The cast keeps only the low 16 bits, so a code point above 0xFFFF does not come back as
         // its own character.
         return String.valueOf((char) Integer.parseInt(name.substring(2), 16));
      }
      if (name.startsWith("#")) {
         return String.valueOf((char) Integer.parseInt(name.substring(1)));
      }
      return null;
   }
}
