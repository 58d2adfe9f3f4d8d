/*
 * Three one-letter String constants, "K", "M" and "N".
 */
package daydream.core.constants;

public interface KmnLetters {
  String LETTER_K = "K";
  String LETTER_M = "M";
  String LETTER_N = "N";
}
