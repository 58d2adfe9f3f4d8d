/*
 * Two one-letter String constants, "T" and "M", shared through an interface.
 */
package daydream.core.constants;

public interface TmLetters {
  String LETTER_T = "T";
  String LETTER_M = "M";
}
