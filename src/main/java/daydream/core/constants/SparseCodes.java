/*
 * Named short codes with gaps: 5–8, 16 and 25–254 have no constant. CODE_255 is 0xFF, and this
 * still fits in a short as the positive value 255.
 */
package daydream.core.constants;

public interface SparseCodes {
  short CODE_0 = 0x00;
  short CODE_1 = 0x01;
  short CODE_2 = 0x02;

  short CODE_3 = 0x03;
  short CODE_4 = 0x04;

  short CODE_9 = 0x09;
  short CODE_10 = 0x0A;
  short CODE_11 = 0x0B;
  short CODE_12 = 0x0C;
  short CODE_13 = 0x0D;
  short CODE_14 = 0x0E;

  short CODE_15 = 0x0F;

  short CODE_17 = 0x11;
  short CODE_18 = 0x12;
  short CODE_19 = 0x13;
  short CODE_20 = 0x14;
  short CODE_21 = 0x15;
  short CODE_22 = 0x16;
  short CODE_23 = 0x17;

  short CODE_24 = 0x18;

  short CODE_255 = 0xFF;
}
