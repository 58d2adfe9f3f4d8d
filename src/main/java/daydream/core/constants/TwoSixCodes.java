/*
 * Two short constants, 2 and 6, shared through an interface.
 */
package daydream.core.constants;

public interface TwoSixCodes {
  short TWO = 0x02;
  short SIX = 0x06;
}
