/*
 * Two short constants, +1 and -1; MINUS_ONE relies on short being signed.
 */
package daydream.core.constants;

public interface PlusMinusCodes {
  short PLUS_ONE = 0x01;
  short MINUS_ONE = -1;
}
