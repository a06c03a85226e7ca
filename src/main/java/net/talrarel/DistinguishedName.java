package net.talrarel;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import javax.security.auth.x500.X500Principal;

/**
 * Reads attribute values out of a certificate's distinguished name, in its RFC 2253 string form,
 * where the most specific attribute comes first.
 */
public final class DistinguishedName {
  private final String dn;

  public DistinguishedName(X500Principal principal) {
    this.dn = principal.getName(X500Principal.RFC2253);
  }

  /**
   * The value of the first (most specific) attribute of this type, compared case-insensitively,
   * with RFC 2253 quoting and escapes undone; null when there is none. Values in '#' hex (BER)
   * form are returned as written.
   */
  public String findValue(String attributeType) {
    int pos = 0;
    final int length = dn.length();
    while (pos < length) {
      // attribute type, up to '='
      final int equals = dn.indexOf('=', pos);
      if (equals < 0) return null;
      final String type = dn.substring(pos, equals).trim();
      pos = equals + 1;

      // attribute value, up to an unescaped ',' or '+' outside quotes
      final ByteArrayOutputStream value = new ByteArrayOutputStream();
      boolean quoted = false;
      while (pos < length) {
        final char c = dn.charAt(pos);
        if (c == '"') {
          quoted = !quoted;
          pos++;
        } else if (c == '\\' && pos + 1 < length) {
          final char next = dn.charAt(pos + 1);
          if (pos + 2 < length && isHex(next) && isHex(dn.charAt(pos + 2))) {
            value.write(Integer.parseInt(dn.substring(pos + 1, pos + 3), 16));
            pos += 3;
          } else {
            writeUtf8(value, next);
            pos += 2;
          }
        } else if (!quoted && (c == ',' || c == '+')) {
          break;
        } else {
          final int end = pos + Character.charCount(dn.codePointAt(pos));
          final byte[] bytes = dn.substring(pos, end).getBytes(StandardCharsets.UTF_8);
          value.write(bytes, 0, bytes.length);
          pos = end;
        }
      }
      pos++; // past the separator

      if (type.equalsIgnoreCase(attributeType)) {
        return new String(value.toByteArray(), StandardCharsets.UTF_8);
      }
    }
    return null;
  }

  private static boolean isHex(char c) {
    return Character.digit(c, 16) >= 0;
  }

  private static void writeUtf8(ByteArrayOutputStream out, char c) {
    final byte[] bytes = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
    out.write(bytes, 0, bytes.length);
  }
}
