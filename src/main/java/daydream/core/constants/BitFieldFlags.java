/*
 * Short masks with each field value already shifted into its bits, for example 3 in bits 3–4 is 3
 * << 3 = 0x18; the groups do not overlap, so they can be OR-ed together.
 */
package daydream.core.constants;

public interface BitFieldFlags {
  short BIT0_CLEAR = 0x00;
  short BIT0_SET = 0x01;

  short BITS1TO2_ZERO = 0x00;
  short BITS1TO2_TWO = 0x04;
  short BITS1TO2_THREE = 0x06;

  short BITS3TO4_ZERO = 0x00;
  short BITS3TO4_ONE = 0x08;
  short BITS3TO4_TWO = 0x10;
  short BITS3TO4_THREE = 0x18;

  short BIT5_CLEAR = 0x00;
  short BIT5_SET = 0x20;

  short BIT6_CLEAR = 0x00;
  short BIT6_SET = 0x40;
}
