/*
 * Two one-letter String constants, "A" and "V", shared through an interface.
 */
package daydream.core.constants;

public interface AvLetters {
  String LETTER_A = "A";
  String LETTER_V = "V";
}
