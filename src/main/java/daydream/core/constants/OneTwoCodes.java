/*
 * Two short constants, 1 and 2, shared through an interface.
 */
package daydream.core.constants;

public interface OneTwoCodes {
  short ONE = 0x01;
  short TWO = 0x02;
}
