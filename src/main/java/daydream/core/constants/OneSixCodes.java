/*
 * Two short constants, 1 and 6, shared through an interface.
 */
package daydream.core.constants;

public interface OneSixCodes {
  short ONE = 0x01;
  short SIX = 0x06;
}
