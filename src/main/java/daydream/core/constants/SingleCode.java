/*
 * One short constant with the value 3.
 */
package daydream.core.constants;

public interface SingleCode {
  short THREE = 0x03;
}
