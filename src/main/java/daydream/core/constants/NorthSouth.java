/*
 * Two one-letter String constants, "N" and "S", shared through an interface.
 */
package daydream.core.constants;

public interface NorthSouth {
  String NORTH = "N";
  String SOUTH = "S";
}
