/*
 * Five consecutive short constants running from 0 to 4.
 */
package daydream.core.constants;

public interface FiveStepCodes {
  short ZERO = 0x00;
  short ONE = 0x01;
  short TWO = 0x02;
  short THREE = 0x03;
  short FOUR = 0x04;
}
