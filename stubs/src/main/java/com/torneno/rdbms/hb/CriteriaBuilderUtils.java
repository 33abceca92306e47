// Stand-in for the host platform: only what the project calls.
package com.torneno.rdbms.hb;

/** Helpers for building criteria queries. */
public final class CriteriaBuilderUtils {
  private CriteriaBuilderUtils() {
  }

  /**
   * Escapes the LIKE wildcards ({@code %}, {@code _}) and the escape character itself with the
   * escape character, so the text matches literally in a LIKE with that ESCAPE.
   */
  public static String escapeWildcardForSqlLike(String text, char escapeChar) {
    if (text == null) {
      return null;
    }
    StringBuilder sb = new StringBuilder(text.length() + 8);
    for (char c : text.toCharArray()) {
      if (c == escapeChar || c == '%' || c == '_') {
        sb.append(escapeChar);
      }
      sb.append(c);
    }
    return sb.toString();
  }
}
