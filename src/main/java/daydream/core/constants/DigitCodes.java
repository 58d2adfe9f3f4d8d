/*
 * Two digit characters, "2" and "3", held as String constants.
 */
package daydream.core.constants;

public interface DigitCodes {
  String TWO = "2";
  String THREE = "3";
}
