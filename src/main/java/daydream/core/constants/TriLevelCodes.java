/*
 * Three short constants with the values 0, 1 and 2.
 */
package daydream.core.constants;

public interface TriLevelCodes {
  short ZERO = 0x00;
  short ONE = 0x01;
  short TWO = 0x02;
}
