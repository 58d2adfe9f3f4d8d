/*
 * Two short constants, 0 and 1, shared through an interface.
 */
package daydream.core.constants;

public interface BinaryCodes {
  short ZERO = 0x00;
  short ONE = 0x01;
}
