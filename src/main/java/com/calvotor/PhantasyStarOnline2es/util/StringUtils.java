/*
 * Null-or-empty check, where a whitespace-only string such as " " counts as non-empty.
 */
package com.calvotor.PhantasyStarOnline2es.util;

public class StringUtils {
  public static boolean isNullOrEmpty(String str) {
    return str == null || str.length() == 0;
  }
}
